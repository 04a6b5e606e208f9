package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.SERVER;
import static com.meldatia.sahara.HomeScreens.entry;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.rowView;
import static com.meldatia.sahara.HomeScreens.setOffline;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.HomeFeedTest.IMG;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.KalturaActivity;
import com.meldatia.sahara.activity.NetworkErrorActivity;
import com.meldatia.sahara.activity.VideoContainerActivity;
import com.meldatia.sahara.fragments.FragmentVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: a Video card opens the Kaltura player for its entry; VideoContainerActivity plays its "url". */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void videoCardOpensTheKalturaPlayerForItsEntry() throws Exception {
        serveHomeFeed(feed(group(entry("Video", "v1", "Clip", "\"summary\":\"Watch\",\"thumbUrl\":\"" + IMG
                + "v.png\",\"videos\":[{\"kalId\":\"0_abc\"}]"))));
        HomeActivity home = startHome();
        View row = rowView(waitForRows(home, 1), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivVideoThumb).getVisibility());

        row.findViewById(R.id.thumb).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(KalturaActivity.class.getName(), play.getComponent().getClassName());

        KalturaActivity player = Robolectric.buildActivity(KalturaActivity.class, play).setup().get();
        WebView web = (WebView) player.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        assertEquals(SERVER + "kaltura/p/1000001/sp/100000100/embedIframeJs/uiconf_id/2000002/partner_id/1000001"
                + "?iframeembed=true&playerId=kaltura_player&entry_id=0_abc", shadowOf(web).getLastLoadedUrl());

        // Offline the player callback opens the network error screen instead.
        setOffline();
        home.navigateToVideoPlayer("0_abc");
        assertEquals(NetworkErrorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoContainerPlaysItsUrlWithTheController() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoContainerActivity.class)
                .putExtra("url", SERVER + "video/clip.mp4");
        VideoContainerActivity screen = Robolectric.buildActivity(VideoContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentVideo fragment = (FragmentVideo) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        VideoView video = fragment.getView().findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(SERVER + "video/clip.mp4", shadow.getVideoPath());

        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isPlaying());
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        assertTrue(controller.isShowing());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.video_progress_bar).getVisibility());
    }
}
