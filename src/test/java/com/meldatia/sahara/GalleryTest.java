package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.entry;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.HomeFeedTest.IMG;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.ImageDetailActivity;
import com.meldatia.sahara.customviews.GalleryPageIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the gallery row pages through its images; a tap opens ImageDetailActivity on that image. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryPagesAndTapOpensTheImageFullScreen() throws Exception {
        // The row resizes its pager before every draw, which asks for another layout: frames must
        // come with the clock, not one after another at once.
        ShadowChoreographer.setPaused(true);
        serveHomeFeed(feed(group(entry("Gallery", "g1", "Pictures", "\"summary\":\"Three\",\"images\":[{\"url\":\""
                + IMG + "g1.png\"},{\"url\":\"" + IMG + "g2.png\"},{\"url\":\"" + IMG + "g3.png\"}]"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 1);
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            frames();
        }
        View row = list.getChildAt(0);
        ViewPager pager = row.findViewById(1);
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout indicators = row.findViewById(R.id.indicator_container);
        assertTrue(indicators.getChildAt(0) instanceof GalleryPageIndicatorView);

        pager.setCurrentItem(1, false);
        frames();
        NetworkImageView second = imageShowing(pager, IMG + "g2.png");
        second.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(IMG + "g2.png", detail.getSerializableExtra("GALLERY_IMAGE_URL"));
        assertEquals(1, detail.getIntExtra("GALLERY_IMAGE_POSITION", -1));
        assertEquals(Arrays.asList(IMG + "g1.png", IMG + "g2.png", IMG + "g3.png"),
                detail.getSerializableExtra("GALLERY_IMAGES_LIST"));

        ImageDetailActivity images = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
        frames();
        ViewPager full = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, full.getCurrentItem());
        imageShowing(full, IMG + "g2.png");
        full.setCurrentItem(2, false);
        frames();
        imageShowing(full, IMG + "g3.png");
    }

    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The image of the pager's current page, which must show the url. */
    static NetworkImageView imageShowing(ViewPager pager, String url) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            NetworkImageView image = page instanceof NetworkImageView ? (NetworkImageView) page
                    : (NetworkImageView) page.findViewById(R.id.slider_image);
            urls.add(image.getImageURL());
            if (url.equals(image.getImageURL()) && page.getLeft() == pager.getScrollX()) {
                return image;
            }
        }
        throw new AssertionError("no page at x " + pager.getScrollX() + " shows " + url + ", pages " + urls);
    }
}
