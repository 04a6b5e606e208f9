package com.meldatia.sahara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.FeedServer;

/**
 * The start command (README): runs the app under Robolectric as Android starts it, against the feed in
 * stubs/feed served by the stand-in server; prints the home title and the cards, and writes
 * target/home.png. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaharaApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        FeedServer.start(new File("stubs/feed"));
        FeedServer.trustSelf();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        ListView list = LaunchTest.waitForRows(home, 1);

        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.txt_title);
        System.out.println("Home title: " + title.getText());
        for (int i = 0; i < LaunchTest.rowsOf(list); i++) {
            System.out.println("Card " + (i + 1) + ": " + LaunchTest.headerOf(list, i));
        }

        View screen = home.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // lets the rows' entry animations finish before drawing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
