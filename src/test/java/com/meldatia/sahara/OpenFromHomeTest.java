/*
 * Opens each kind of screen reachable from Home's feed rows, with the HomeScreens helpers building
 * feed JSON, serving it and starting Home. An article tap pushes a WebViewFragment onto Home's
 * back stack, and back pops it to show the list again. A gallery row pages through its images and
 * starts ImageDetailActivity with the URL, position and full list. A video card starts
 * KalturaActivity, whose WebView loads an embed URL under SERVER, and VideoContainerActivity plays
 * its URL in FragmentVideo. Offline cases expect a toast or the network error screen instead.
 * frames and imageShowing advance the main looper's clock and find the page currently on screen.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.HomeScreens.IMG;
import static com.meldatia.sahara.HomeScreens.SERVER;
import static com.meldatia.sahara.HomeScreens.article;
import static com.meldatia.sahara.HomeScreens.entry;
import static com.meldatia.sahara.HomeScreens.feed;
import static com.meldatia.sahara.HomeScreens.group;
import static com.meldatia.sahara.HomeScreens.rowView;
import static com.meldatia.sahara.HomeScreens.setOffline;
import static com.meldatia.sahara.HomeScreens.startHome;
import static com.meldatia.sahara.LaunchTest.serveHomeFeed;
import static com.meldatia.sahara.LaunchTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.ImageDetailActivity;
import com.meldatia.sahara.activity.KalturaActivity;
import com.meldatia.sahara.activity.NetworkErrorActivity;
import com.meldatia.sahara.activity.VideoContainerActivity;
import com.meldatia.sahara.customviews.GalleryPageIndicatorView;
import com.meldatia.sahara.fragments.FragmentVideo;
import com.meldatia.sahara.fragments.GallerySlidePageFragment;
import com.meldatia.sahara.fragments.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 5-7, opened from Home: a card or its read-more opens the article in WebViewFragment; the gallery
 * row pages and opens ImageDetailActivity; a Video card opens the Kaltura player; VideoContainerActivity
 * plays its "url".
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFromHomeTest {

    @Test
    public void cardAndReadMoreOpenTheArticleAndBackReturns() throws Exception {
        // One group holding one article, so row 0 is that card.
        serveHomeFeed(feed(group(article("a1", "Story"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 1);
        // The back button sits in the action bar's custom view and is visible only while the
        // article fragment is on top.
        View backButton = home.getSupportActionBar().getCustomView().findViewById(R.id.back_button);

        // Both the whole card and its read-more must open the same article; each pass backs out to
        // the list, so the second pass starts from the same state.
        for (int target : new int[]{R.id.baselayout, R.id.read_more}) {
            rowView(list, 0).findViewById(target).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentByTag("webView");
            assertTrue(shown instanceof WebViewFragment && shown.isVisible());
            WebView web = shown.getView().findViewById(R.id.webViewSierra);
            // The fragment loads the card's page under SERVER.
            assertEquals(SERVER + "page/a1.html", shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, backButton.getVisibility());

            // Back pops the article fragment off the back stack rather than closing Home.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(home.getSupportFragmentManager().findFragmentByTag("webView"));
            assertEquals(View.GONE, backButton.getVisibility());
            assertTrue(list.isShown());
        }

        // A secure address stays secure; only its spaces go.
        home.loadWebview("https://127.0.0.1:8443/page/a 1.html", "Secure");
        shadowOf(Looper.getMainLooper()).idle();
        // loadWebview adds its fragment under the tag "WebView", not the card tap's "webView";
        // tags are case-sensitive, so these are two different tags.
        WebView secure = home.getSupportFragmentManager().findFragmentByTag("WebView").getView().findViewById(R.id.webViewSierra);
        // "a 1" becomes "a1" and the https scheme is kept.
        assertEquals("https://127.0.0.1:8443/page/a1.html", shadowOf(secure).getLastLoadedUrl());

        setOffline();
        rowView(list, 0).findViewById(R.id.read_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, read-more shows the cant_connect toast and adds no article fragment.
        assertEquals(home.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("webView"));

        // Back with nothing left on the back stack closes Home.
        FragmentManager fragments = home.getSupportFragmentManager();
        // Popping inclusively from the first entry empties the whole back stack, including the
        // fragment loadWebview pushed.
        fragments.popBackStackImmediate(fragments.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        frames();
        // With the back stack empty, back reaches the activity and finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void galleryPagesAndTapOpensTheImageFullScreen() throws Exception {
        // The row resizes its pager before every draw, which asks for another layout: frames must
        // come with the clock, not one after another at once.
        ShadowChoreographer.setPaused(true);
        // A Gallery entry with three images, g1 to g3, in that order.
        serveHomeFeed(feed(group(entry("Gallery", "g1", "Pictures", "\"summary\":\"Three\",\"images\":[{\"url\":\""
                + IMG + "g1.png\"},{\"url\":\"" + IMG + "g2.png\"},{\"url\":\"" + IMG + "g3.png\"}]"))));
        HomeActivity home = startHome();
        ListView list = waitForRows(home, 1);
        // Up to 50 frames (5 s of looper clock) for the list to lay out its first row, because
        // with the choreographer paused nothing draws until the clock moves.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            frames();
        }
        View row = list.getChildAt(0);
        ViewPager pager = row.findViewById(1);
        // The pager is found by view id 1 and must hold one page per image.
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout indicators = row.findViewById(R.id.indicator_container);
        assertTrue(indicators.getChildAt(0) instanceof GalleryPageIndicatorView);
        // The dots get a height inside the list row (which measures its rows unbounded).
        assertTrue(indicators.getChildAt(0).getHeight() > 0);

        // Jumps to page 1 without smooth scrolling, so one frame settles the scroll.
        pager.setCurrentItem(1, false);
        frames();
        NetworkImageView second = imageShowing(pager, IMG + "g2.png");
        second.performClick();
        // The tap on the second page starts the detail screen with that image's URL, its index 1
        // and all three URLs in feed order.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(IMG + "g2.png", detail.getSerializableExtra("GALLERY_IMAGE_URL"));
        assertEquals(1, detail.getIntExtra("GALLERY_IMAGE_POSITION", -1));
        assertEquals(Arrays.asList(IMG + "g1.png", IMG + "g2.png", IMG + "g3.png"),
                detail.getSerializableExtra("GALLERY_IMAGES_LIST"));

        // A page the framework makes again from its arguments shows and opens its image too.
        Fragment again = Fragment.instantiate(home, GallerySlidePageFragment.class.getName(),
                ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getArguments());
        // commitNow adds the page at once, so its view exists on the next line.
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, again).commitNow();
        NetworkImageView restored = again.getView().findViewById(R.id.slider_image);
        assertEquals(IMG + "g2.png", restored.getImageURL());
        restored.performClick();
        assertEquals(IMG + "g2.png", shadowOf(home).getNextStartedActivity().getSerializableExtra("GALLERY_IMAGE_URL"));

        // Built from the same intent the gallery tap started, so it must open at index 1.
        ImageDetailActivity images = Robolectric.buildActivity(ImageDetailActivity.class, detail).setup().get();
        frames();
        // The full-screen pager is the first child of the activity's content view.
        ViewPager full = (ViewPager) ((ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, full.getCurrentItem());
        imageShowing(full, IMG + "g2.png");
        // Paging to 2 must bring the third image on screen.
        full.setCurrentItem(2, false);
        frames();
        imageShowing(full, IMG + "g3.png");
    }

    @Test
    public void videoCardOpensTheKalturaPlayerForItsEntry() throws Exception {
        // A Video entry with a thumbnail and one video whose kalId is "0_abc".
        serveHomeFeed(feed(group(entry("Video", "v1", "Clip", "\"summary\":\"Watch\",\"thumbUrl\":\"" + IMG
                + "v.png\",\"videos\":[{\"kalId\":\"0_abc\"}]"))));
        HomeActivity home = startHome();
        View row = rowView(waitForRows(home, 1), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivVideoThumb).getVisibility());

        // Tapping the thumbnail starts the player activity.
        row.findViewById(R.id.thumb).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(KalturaActivity.class.getName(), play.getComponent().getClassName());

        KalturaActivity player = Robolectric.buildActivity(KalturaActivity.class, play).setup().get();
        // The player uses the platform fragment manager, and its fragment's root view is the
        // WebView itself.
        WebView web = (WebView) player.getFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The entry's kalId appears as entry_id at the end of the embed URL under SERVER.
        assertEquals(SERVER + "kaltura/p/1000001/sp/100000100/embedIframeJs/uiconf_id/2000002/partner_id/1000001"
                + "?iframeembed=true&playerId=kaltura_player&entry_id=0_abc", shadowOf(web).getLastLoadedUrl());

        // Offline the player callback opens the network error screen instead.
        setOffline();
        // Calling the player callback directly while offline must start the error screen instead
        // of the player.
        home.navigateToVideoPlayer("0_abc");
        assertEquals(NetworkErrorActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoContainerPlaysItsUrlWithTheController() throws Exception {
        // The activity reads only the "url" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoContainerActivity.class)
                .putExtra("url", SERVER + "video/clip.mp4");
        VideoContainerActivity screen = Robolectric.buildActivity(VideoContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentVideo fragment = (FragmentVideo) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
        VideoView video = fragment.getView().findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        // The VideoView is given the "url" extra as its path.
        assertEquals(SERVER + "video/clip.mp4", shadow.getVideoPath());

        // The shadow never prepares media by itself, so the prepared callback is fired by hand.
        shadow.getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isPlaying());
        // The media controller is read from the VideoView's private field, because VideoView
        // offers no getter for it.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        assertTrue(controller.isShowing());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.video_progress_bar).getVisibility());

        // Hosted where no action bar is, the fragment leaves without one too.
        ActivityController<FragmentActivity> bare = Robolectric.buildActivity(FragmentActivity.class).setup();
        // A plain FragmentActivity has no support action bar; adding the fragment and destroying
        // the host must not throw.
        bare.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FragmentVideo.newInstance(Uri.parse(SERVER + "video/clip.mp4"))).commitNow();
        bare.destroy();
    }

    static void frames() {
        // Advances the main looper's clock by 100 ms and runs everything that falls due, including
        // paused frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The image of the pager's current page, which must show the url. */
    static NetworkImageView imageShowing(ViewPager pager, String url) {
        // Collected only for the failure message.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is either the image view itself or a layout that holds slider_image.
            NetworkImageView image = page instanceof NetworkImageView ? (NetworkImageView) page
                    : (NetworkImageView) page.findViewById(R.id.slider_image);
            urls.add(image.getImageURL());
            // The current page is the one whose left edge equals the pager's scroll offset;
            // neighbour pages the pager keeps laid out off screen do not count.
            if (url.equals(image.getImageURL()) && page.getLeft() == pager.getScrollX()) {
                return image;
            }
        }
        throw new AssertionError("no page at x " + pager.getScrollX() + " shows " + url + ", pages " + urls);
    }
}
