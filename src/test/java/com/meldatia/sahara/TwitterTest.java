/*
 * Runs Robolectric tests of the app's Twitter features against a local TwitterServer. Each test
 * seeds tweets before it starts, builds the Splash and then Home activities through startHome, and
 * polls with await, which advances the paused main looper in small steps until a Check passes.
 * Several pieces of static state are shared across a test: the activities list, which
 * closeActivities closes afterwards; accessToken, which signIn sets and get sends on every REST
 * call; and SaharaConstants.tweetBoxesByPosition, which is cleared before each test. Every
 * controller must go through started so that it is closed, and signIn must run before any get call
 * that needs the user's token.
 */
package com.meldatia.sahara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.SplashActivity;
import com.meldatia.sahara.activity.TwitterDetailActivity;
import com.meldatia.sahara.activity.TwitterLoginActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.TwitterAPI;
import com.meldatia.sahara.controllers.TwitterFeedInteractorImp;
import com.meldatia.sahara.customviews.GalleryPageIndicatorView;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.fragments.HomeFragment;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.views.OnSierraResponse;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import standin.TwitterServer;

/** Jobs 25-29: the Twitter rotator, detail, tweet actions, sign-in and compose against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * The photo attached to alice's tweet; the image test checks that the detail activity's
     * NetworkImageView is given exactly this URL.
     */
    static final String IMAGE = "http://127.0.0.1:8089/img/goal.png";

    /**
     * A condition that await polls; an exception thrown from done ends the test at once.
     */
    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Ids that TwitterServer.addTweet returned, used to check a favorite, retweet or reply against
     * the server's state.
     */
    long alice;
    long bob;
    long club;
    long frank;

    @Before
    public void pointAtStandIn() {
        // Frames run only when a test advances the clock (await), as on a device, never in an
        // endless idle().
        ShadowChoreographer.setPaused(true);
        // The server is reset after it is started and twitter4j is pointed at it, so each test
        // begins with only the tweets added below.
        TwitterServer.start();
        TwitterServer.pointTwitter4jHere();
        TwitterServer.reset();
        // The static map outlives a test; without clearing it, a check on position 0 could pass on
        // the previous test's tweets.
        SaharaConstants.tweetBoxesByPosition.clear();
        alice = TwitterServer.addTweet("alice", "Alice warms up", IMAGE);
        bob = TwitterServer.addTweet("bob", "Bob on the bench");
        TwitterServer.addTweet("dave", "Derby day #derby");
        club = TwitterServer.addTweet("erin", "Erin in the club list");
        // Erin's tweet is put in carol's "club" list, so among the default terms only a list entry
        // such as "carol/lists/club" reaches it.
        TwitterServer.addToList("carol", "club", club);
        // Frank's tweet matches none of the terms the tests use, so any group that shows it has
        // read more than it was asked for.
        frank = TwitterServer.addTweet("frank", "Not asked for");
    }

    /** Activities this test started; closed afterwards so that no window of theirs asks for frames. */
    static final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    /**
     * The controller is recorded before setup runs, so closeActivities still closes it if setup
     * throws partway.
     */
    static <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup();
    }

    @After
    public void closeActivities() {
        // The rotator stop is a static field on HomeFragment and stays null when no rotator was
        // built, hence the check; it is stopped before the activities close.
        if (HomeFragment.mTwitterRotatorStop != null) {
            HomeFragment.mTwitterRotatorStop.closeTwitterRotate();
        }
        for (ActivityController<?> controller : activities) {
            controller.close();
        }
        activities.clear();
        // The paused choreographer is global Robolectric state, so it is unpaused here; the next
        // test's setup pauses it again.
        ShadowChoreographer.setPaused(false);
    }

    static String groupJson(String title, String usernames, String searchTerms, String lists) {
        return "{\"title\":\"" + title + "\",\"content\":[{\"type\":\"Twitter\",\"usernames\":[" + usernames
                + "],\"searchTerms\":[" + searchTerms + "],\"lists\":[" + lists + "]}]}";
    }

    /** A group as the feed parser makes it. */
    static TwitterFeedGroup group(String title, String usernames, String searchTerms, String lists) {
        // Gson fills only the title and content from the JSON; the type is set afterwards, since a
        // group from the parser carries "Twitter" as its type.
        TwitterFeedGroup group = new Gson().fromJson(groupJson(title, usernames, searchTerms, lists),
                TwitterFeedGroup.class);
        group.setType("Twitter");
        return group;
    }

    /** Serves the home feed and goes from the splash to Home, which lists the feed's rows. */
    static HomeActivity startHome(String feed) throws Exception {
        // The splash starts the next activity on a delay; advancing the looper by 1600 ms lets it
        // do so before its intent is read from the shadow.
        LaunchTest.serveHomeFeed(feed);
        SplashActivity splash = started(Robolectric.buildActivity(SplashActivity.class)).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Home is built from the splash's own intent, so it receives whatever extras the splash
        // passed.
        final HomeActivity home = started(Robolectric.buildActivity(HomeActivity.class, next)).get();
        // Rows only appear once Home has fetched and parsed the served feed, which happens off the
        // main thread.
        await(new Check() {
            public boolean done() {
                ListView list = home.findViewById(R.id.home_list);
                return list.getAdapter() != null && LaunchTest.rowsOf(list) > 0;
            }
        });
        return home;
    }

    /** Runs the main looper (and a few frames) until the check passes, or 10 s pass. */
    static void await(Check check) throws Exception {
        await(10, check);
    }

    static void await(int seconds, Check check) throws Exception {
        // The deadline is in wall-clock time: with 10 seconds, end is now + 10000 ms, so there are
        // at most about 100 rounds of 50 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!check.done() && System.currentTimeMillis() < end) {
            // Each round advances the looper so posted work and frames run, then sleeps so that
            // network threads get real time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The check runs once more after the loop, so a condition that became true in the final
        // round still passes.
        assertTrue("timed out", check.done());
    }

    /** The pager of the rotator in this row of Home, once it shows tweets: its id is the position + 1. */
    static ViewPager pagerOf(ListView home, int position) {
        // getChildAt counts on-screen children, which match adapter positions only while the list
        // is unscrolled, as in these tests. Row 0's pager has id 1. The result is null until the
        // row or its pager exists.
        View row = home.getChildAt(position);
        return row == null ? null : (ViewPager) row.findViewById(position + 1);
    }

    static ListView detailList(HomeActivity home) {
        // The fragment tagged "twitterDetail" and its view are both null until Home has added the
        // detail, so either case gives null.
        Fragment detail = home.getSupportFragmentManager().findFragmentByTag("twitterDetail");
        return detail == null || detail.getView() == null ? null
                : (ListView) detail.getView().findViewById(R.id.eventList);
    }

    /** Waits until the Twitter detail shows a list adapter other than the given one. */
    static ListView awaitDetail(final HomeActivity home, final Object before) throws Exception {
        // Comparing with the previous adapter lets a test wait for a rebuilt detail after
        // reopening it; passing null accepts the first adapter. Requiring children means the rows
        // have been laid out.
        await(new Check() {
            public boolean done() {
                ListView list = detailList(home);
                return list != null && list.getAdapter() != null && list.getAdapter() != before
                        && list.getChildCount() > 0;
            }
        });
        return detailList(home);
    }

    /** The tweet texts the detail rows show. */
    static List<String> detailTexts(ListView list) {
        // Each row is built through the adapter with no recycled view, so rows that are off screen
        // are read too, in adapter order.
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tweetTextView)).getText().toString());
        }
        return texts;
    }

    /** The detail row the adapter makes for the tweet with the given text. */
    static View rowOf(ListView list, String text) {
        // Builds rows the same way as detailTexts and fails the test with the missing text when no
        // row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.tweetTextView)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * getDrawable returns a new instance each time, so the objects never compare equal; equal
     * constant states show both come from the same resource.
     */
    static boolean showsDrawable(ImageView view, int drawable) {
        return view.getDrawable().getConstantState()
                .equals(view.getResources().getDrawable(drawable).getConstantState());
    }

    /** The access token the stand-in issued to signIn; the test's own REST calls go with it. */
    static String accessToken;

    /** Stores an access token that the stand-in issued, as the sign-in does. */
    static void signIn() throws Exception {
        // The regex keeps the oauth_token value of the form-encoded reply:
        // "oauth_token=X&oauth_token_secret=Y" gives X. Without a match, replaceFirst leaves the
        // whole body. The pair is stored under the app's own keys, and commit writes it before the
        // app reads it.
        accessToken = get("oauth/access_token").replaceFirst(".*oauth_token=([^&]*).*", "$1");
        RuntimeEnvironment.getApplication().getSharedPreferences(SaharaConfiguration.SHARED_PREF_NAME,
                Context.MODE_PRIVATE).edit()
                .putString(SaharaConfiguration.SHARED_PREF_KEY_TOKEN, accessToken)
                .putString(SaharaConfiguration.SHARED_PREF_KEY_SECRET, "standin-access-secret").commit();
    }

    /**
     * Only the newest toast counts, so a later toast with different text hides an earlier match.
     */
    static void awaitToast(final String text) throws Exception {
        await(new Check() {
            public boolean done() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Types the text into the latest dialog's tweet field and presses its positive button. */
    static void answerDialog(String text) {
        // The newest alert dialog is taken to be the one the last click opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.tweet_msg)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A frame must run: a pending layout holds back the dialog's messages until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String get(String path) throws Exception {
        // The URL is the server's base URL plus the path, and the Authorization header carries
        // only the token that signIn stored.
        HttpURLConnection connection = (HttpURLConnection) new URL(TwitterServer.baseUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "OAuth oauth_token=\"" + accessToken + "\"");
        InputStream in = connection.getInputStream();
        try {
            // The \A delimiter makes the whole body one token. An empty body makes next throw, and
            // an error status makes getInputStream throw; either fails the test.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /**
     * Keeps the tweets' order, so comparing with a List checks order; tests that compare HashSets
     * ignore order and duplicates.
     */
    static List<String> textsOf(List<TweetBox> tweets) {
        List<String> texts = new ArrayList<String>();
        for (TweetBox tweet : tweets) {
            texts.add(tweet.getText());
        }
        return texts;
    }

    /** Runs TwitterFeedInteractorImp for the group and returns the tweets it reports. */
    static List<TweetBox> fetch(TwitterFeedGroup group) throws Exception {
        // Returns the list from the single run.
        return fetch(group, 1).get(0);
    }

    /** Runs one TwitterFeedInteractorImp for the group the given times; returns the tweets of each run. */
    static List<List<TweetBox>> fetch(TwitterFeedGroup group, int times) throws Exception {
        // Only the Twitter callback records anything; each report adds one list.
        final List<List<TweetBox>> got = new ArrayList<List<TweetBox>>();
        TwitterFeedInteractorImp interactor = new TwitterFeedInteractorImp(new OnSierraResponse() {
            public void onTroveResponseReceived(List<BaseModel> troveList) {
            }

            public void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title) {
                got.add(tweetBoxes);
            }

            public void onWeatherResponseReceived(CurrentCondition currentCondition) {
            }
        });
        for (int run = 1; run <= times; run++) {
            final int reported = run;
            // Position 0 is passed to every run. The next run starts only after this run's report
            // has arrived, so runs never overlap; with times 2, got ends with two lists.
            interactor.fetchResponse(group, 0);
            await(new Check() {
                public boolean done() {
                    return got.size() == reported;
                }
            });
        }
        return got;
    }

    /**
     * Covers both forms of a username, with and without the leading @.
     */
    static final String ALL_TERMS = "\"@alice\",\"bob\"";

    @Test
    public void rotatorFetchesEveryTermStoresPagesAndOpensDetailAndImage() throws Exception {
        // A single group uses every kind of term: usernames, a hashtag search and a list.
        final HomeActivity home = startHome("{\"groups\":[" + groupJson("Sunfield Tweets", ALL_TERMS,
                "\"#derby\"", "\"carol/lists/club\"") + "]}");
        final ListView list = home.findViewById(R.id.home_list);
        await(new Check() {
            public boolean done() {
                return pagerOf(list, 0) != null;
            }
        });
        List<String> expected = Arrays.asList("Alice warms up", "Bob on the bench", "Derby day #derby",
                "Erin in the club list");
        // The tweets appear both in the shared map at key 0 and in the database rows for the
        // group; sets are compared, so the order is not checked here.
        assertEquals(new HashSet<String>(expected), new HashSet<String>(textsOf(SaharaConstants.tweetBoxesByPosition.get(0))));
        TwitterFeedGroup group = (TwitterFeedGroup) list.getAdapter().getItem(0);
        assertEquals(new HashSet<String>(expected), new HashSet<String>(textsOf(DatabaseManager.getTweetBoxListFromDb(group))));

        // The pager holds one page per tweet; the indicator makes room for four dots, and has a height.
        View row = list.getChildAt(0);
        ViewPager pager = pagerOf(list, 0);
        // One page per matching tweet: four, with frank's excluded.
        assertEquals(4, pager.getAdapter().getCount());
        LinearLayout indicators = row.findViewById(R.id.indicator_container);
        GalleryPageIndicatorView indicator = (GalleryPageIndicatorView) indicators.getChildAt(0);
        // Each dot takes a tenth of the horizontal_indicator width, divided as integers first: a
        // width of 205 gives 20 per dot, so 80 in all.
        assertEquals(4 * (row.findViewById(R.id.horizontal_indicator).getLayoutParams().width / 10),
                indicator.getLayoutParams().width);
        assertTrue(indicator.getHeight() > 0);
        // The pager's height is set before the first draw only: a later draw sets it no more.
        ViewGroup.LayoutParams height = pager.getLayoutParams();
        list.getViewTreeObserver().dispatchOnPreDraw();
        // assertSame checks identity: a second pre-draw pass that installed new LayoutParams would
        // fail it.
        assertSame(height, pager.getLayoutParams());

        // The tweet with a photo shows it; a tap on it opens TwitterDetailActivity with that image.
        View main = null;
        // The pager keeps only a few pages as children, so each page is made current and laid out
        // before its children are searched, stopping at the first visible main image; only alice's
        // tweet has one.
        for (int page = 0; page < 4 && main == null; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < pager.getChildCount(); i++) {
                View candidate = pager.getChildAt(i).findViewById(R.id.imageViewMain);
                if (candidate.getVisibility() == View.VISIBLE) {
                    main = candidate;
                }
            }
        }
        assertNotNull(main);
        main.performClick();
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(TwitterDetailActivity.class.getName(), image.getComponent().getClassName());
        Activity detailActivity = started(Robolectric.buildActivity(TwitterDetailActivity.class, image)).get();
        // The detail activity's content holds the NetworkImageView as its first child.
        NetworkImageView shown = (NetworkImageView) ((ViewGroup) detailActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(IMAGE, shown.getImageURL());

        // A tap on the name opens the Twitter detail in Home, listing the stored tweets.
        pager.getChildAt(0).findViewById(R.id.textViewName).performClick();
        ListView detail = awaitDetail(home, null);
        assertEquals(new HashSet<String>(expected), new HashSet<String>(detailTexts(detail)));
    }

    @Test
    public void twoGroupsEachShowTheirOwnTweetsInTheirOwnRotator() throws Exception {
        HomeActivity home = startHome("{\"groups\":[" + groupJson("First", "\"@alice\"", "", "") + ","
                + groupJson("Second", "\"bob\"", "", "") + "]}");
        final ListView list = home.findViewById(R.id.home_list);
        await(new Check() {
            public boolean done() {
                return pagerOf(list, 0) != null && pagerOf(list, 1) != null;
            }
        });
        // The extra 200 ms lets both pagers lay out their pages before the children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] texts = {"Alice warms up", "Bob on the bench"};
        for (int position = 0; position < 2; position++) {
            ViewPager pager = pagerOf(list, position);
            // Each group matches exactly one tweet, so its pager has one page, and that page shows
            // its own group's tweet.
            assertEquals(1, pager.getChildCount());
            assertEquals(texts[position], ((TextView) pager.getChildAt(0).findViewById(R.id.textViewContent)).getText().toString());
        }
    }

    @Test
    public void aGroupWithoutTweetsShowsItsLoadingRowAlsoWithNoViewToReuse() throws Exception {
        // "nobody" has no tweets, so the fetch reports an empty result for position 0.
        HomeActivity home = startHome("{\"groups\":[" + groupJson("Quiet", "\"nobody\"", "", "") + "]}");
        await(new Check() {
            public boolean done() {
                return SaharaConstants.tweetBoxesByPosition.get(0) != null;
            }
        });
        ListView list = home.findViewById(R.id.home_list);
        // Passing no convertView exercises the path where the adapter has no view to reuse; the
        // loading row still leads with a ProgressBar.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((ViewGroup) row).getChildAt(0) instanceof ProgressBar);
    }

    @Test
    public void detailListsAppKeyTweetsWhenNoneStoredAndUserTweetsWhenSignedIn() throws Exception {
        HomeActivity home = startHome(LaunchTest.TWO_CARDS);
        TwitterFeedGroup group = group("Detail group", ALL_TERMS, "\"#derby\"", "\"carol/lists/club\"");
        List<String> expected = Arrays.asList("Alice warms up", "Bob on the bench", "Derby day #derby",
                "Erin in the club list");

        // This group is not part of the served feed and has no stored tweets, so the detail
        // fetches them itself; signed out, the favorite icon starts inactive.
        home.openTwitterDetailClick(group);
        ListView detail = awaitDetail(home, null);
        assertEquals(new HashSet<String>(expected), new HashSet<String>(detailTexts(detail)));
        assertTrue(showsDrawable((ImageView) rowOf(detail, "Alice warms up").findViewById(R.id.favButton),
                R.drawable.favorite_inactive));

        // Signed in, twitter4j fetches with the user's token: the user's favorite shows as such.
        signIn();
        get("1.1/favorites/create.json?id=" + alice);
        home.openTwitterDetailClick(group);
        // Waiting for a different adapter ensures the reopened detail is checked, not the first
        // one.
        detail = awaitDetail(home, detail.getAdapter());
        assertEquals(new HashSet<String>(expected), new HashSet<String>(detailTexts(detail)));
        assertTrue(showsDrawable((ImageView) rowOf(detail, "Alice warms up").findViewById(R.id.favButton),
                R.drawable.favorite_active));
    }

    @Test
    public void tweetActionsReachTheStandInWhenSignedInAndAskForSignInOtherwise() throws Exception {
        HomeActivity home = startHome(LaunchTest.TWO_CARDS);
        signIn();
        home.openTwitterDetailClick(group("Actions", "\"bob\"", "", ""));
        final ListView detail = awaitDetail(home, null);
        final ImageView fav = detail.getChildAt(0).findViewById(R.id.favButton);

        // The icon switches on the click itself, before the toast confirms the server's reply.
        fav.performClick();
        assertTrue(showsDrawable(fav, R.drawable.favorite_active));
        awaitToast("Favourited!");
        assertTrue(TwitterServer.isFavorited(bob));
        detail.getChildAt(0).findViewById(R.id.favButton).performClick();
        awaitToast("Favourite Removed!");
        assertFalse(TwitterServer.isFavorited(bob));
        // The adapter-built row for bob shows inactive again, so the row's data changed and not
        // only the clicked view.
        assertTrue(showsDrawable((ImageView) rowOf(detail, "Bob on the bench").findViewById(R.id.favButton),
                R.drawable.favorite_inactive));

        detail.getChildAt(0).findViewById(R.id.retweetButton).performClick();
        awaitToast("Retweeted Successfully!");
        assertTrue(TwitterServer.isRetweeted(bob));

        detail.getChildAt(0).findViewById(R.id.replyButton).performClick();
        answerDialog("Keep warm, Bob");
        awaitToast("Replied Successfully!");
        // The reply is the signed-in user's only tweet, so index 0 is the reply; it points back at
        // bob's tweet.
        JSONArray timeline = new JSONArray(get("1.1/statuses/user_timeline.json?screen_name="
                + TwitterServer.SIGNED_IN_USER));
        assertEquals("Keep warm, Bob", timeline.getJSONObject(0).getString("text"));
        assertEquals(bob, timeline.getJSONObject(0).getLong("in_reply_to_status_id"));

        // Signed out, each action opens the sign-in for Home's request code first.
        RuntimeEnvironment.getApplication().getSharedPreferences(SaharaConfiguration.SHARED_PREF_NAME,
                Context.MODE_PRIVATE).edit().clear().commit();
        View compose = home.getSupportActionBar().getCustomView().findViewById(R.id.twitter_compose_button);
        // getNextStartedActivityForResult consumes one started activity, so each of the four
        // clicks is checked on its own.
        for (View button : new View[]{detail.getChildAt(0).findViewById(R.id.favButton),
                detail.getChildAt(0).findViewById(R.id.retweetButton),
                detail.getChildAt(0).findViewById(R.id.replyButton), compose}) {
            button.performClick();
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(TwitterLoginActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1111, started.requestCode);
        }
    }

    @Test
    public void signInStoresTheAccessTokenAndHomeRefreshesTheDetail() throws Exception {
        HomeActivity home = startHome(LaunchTest.TWO_CARDS);
        home.openTwitterDetailClick(group("Sign-in", "\"bob\"", "", ""));
        ListView detail = awaitDetail(home, null);
        // Signed out at first; the retweet tap below starts the sign-in for a result.
        assertFalse(TwitterLoginActivity.isActive(home));
        detail.getChildAt(0).findViewById(R.id.retweetButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();

        ActivityController<TwitterLoginActivity> controller =
                started(Robolectric.buildActivity(TwitterLoginActivity.class, started.intent));
        // The login WebView is the content's first child; a URL is loaded into it only after the
        // request token has been fetched.
        final WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        await(new Check() {
            public boolean done() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        String authorize = shadowOf(webView).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith(TwitterServer.baseUrl() + "oauth/authorize?oauth_token="));
        // Under Robolectric the WebView loads nothing: follow the page's link as the WebView would.
        String page = get(authorize.substring(TwitterServer.baseUrl().length()));
        String link = page.replaceFirst("(?s).*id=\"allow\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        assertTrue(link, link.startsWith(SaharaConfiguration.TWITTER_CALLBACK_URL));
        // True means the client handled the callback URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        final TwitterLoginActivity login = controller.get();
        await(new Check() {
            public boolean done() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(TwitterLoginActivity.isActive(home));
        // The token and secret read through TwitterLoginActivity are the ones the server issued
        // during this sign-in.
        assertTrue(TwitterLoginActivity.getAccessToken(home).endsWith("-standin-access"));
        assertEquals("standin-access-secret", TwitterLoginActivity.getAccessTokenSecret(home));

        // Back in Home, the detail is built again, now with the user's token.
        TwitterServer.addTweet("bob", "Bob comes on");
        // Delivers the login's result to Home as if the login activity had returned.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        detail = awaitDetail(home, detail.getAdapter());
        assertEquals(new HashSet<String>(Arrays.asList("Bob on the bench", "Bob comes on")),
                new HashSet<String>(detailTexts(detail)));
    }

    @Test
    public void composePostsTheTextAndRefusesEmptyTextAndOffline() throws Exception {
        HomeActivity home = startHome(LaunchTest.TWO_CARDS);
        View compose = home.getSupportActionBar().getCustomView().findViewById(R.id.twitter_compose_button);
        signIn();
        home.openTwitterDetailClick(group("Compose", "\"bob\"", "", ""));
        awaitDetail(home, null);
        // The compose button is visible once the user is signed in and the detail is shown.
        assertEquals(View.VISIBLE, compose.getVisibility());

        compose.performClick();
        answerDialog("Matchday at Sunfield!");
        awaitToast("Composed Successfully");
        // SIGNED_IN_USER has no seeded tweets, so the composed text is the only one.
        assertEquals("Matchday at Sunfield!", TwitterServer.textsOf(TwitterServer.SIGNED_IN_USER).get(0));

        compose.performClick();
        answerDialog("");
        // The empty-text toast is checked without waiting, so it appears while the dialog's click
        // is handled.
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());

        // The network is removed from both the activity's and the application's
        // ConnectivityManager, since the app may ask either context.
        for (Context context : new Context[]{home, RuntimeEnvironment.getApplication()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        compose.performClick();
        assertEquals(home.getString(R.string.cant_connect), ShadowToast.getTextOfLatestToast());
        // Still one tweet: neither the empty nor the offline attempt posted anything.
        assertEquals(1, TwitterServer.textsOf(TwitterServer.SIGNED_IN_USER).size());
    }

    @Test
    public void autoAdvanceRotatesAndWrapsFromTheLastTweetToTheFirst() throws Exception {
        // replaceFirst inserts the AUTO_ADVANCE key into the group object, whose brace comes
        // first. Bob's tweet and the derby tweet make two pages, so page 1 is the last one.
        HomeActivity home = startHome("{\"groups\":[" + groupJson("Rotating", "\"bob\"", "\"#derby\"", "")
                .replaceFirst("\\{", "{\"AUTO_ADVANCE\":\"true\",") + "]}");
        final ListView list = home.findViewById(R.id.home_list);
        // One-element arrays carry state between polls, since the anonymous Check can only capture
        // final variables.
        final ViewPager[] seen = new ViewPager[1];
        final boolean[] atLast = new boolean[1];
        // The app's timer advances after 6 s, then every 4 s. A relayout of Home builds the
        // rotator anew and starts its timer again: the wait then starts over.
        await(30, new Check() {
            public boolean done() {
                ViewPager pager = pagerOf(list, 0);
                // A new pager instance means the rotator was rebuilt, so any progress seen on the
                // old one is forgotten.
                if (pager != seen[0]) {
                    seen[0] = pager;
                    atLast[0] = false;
                }
                atLast[0] |= pager != null && pager.getCurrentItem() == 1;
                // Passes only after page 1 has been seen and the current page is back at 0.
                return atLast[0] && pager.getCurrentItem() == 0;
            }
        });
    }

    @Test
    public void aDeclinedSignInStoresNothingAndATokenWithoutSecretIsNotASignIn() throws Exception {
        // Started with no intent from Home; the WebView still loads the authorize page.
        final TwitterLoginActivity login = started(Robolectric.buildActivity(TwitterLoginActivity.class)).get();
        final WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        await(new Check() {
            public boolean done() {
                return shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        // A callback URL carrying "denied" is handled by the client and finishes the login, with
        // no token stored.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                SaharaConfiguration.TWITTER_CALLBACK_URL + "?denied=request-token"));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(TwitterLoginActivity.isActive(login));
        assertNull(TwitterLoginActivity.getAccessToken(login));

        // A token stored without a secret is still not counted as a sign-in.
        login.getSharedPreferences(SaharaConfiguration.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(SaharaConfiguration.SHARED_PREF_KEY_TOKEN, "1000-standin-access").commit();
        assertFalse(TwitterLoginActivity.isActive(login));
    }

    @Test
    public void termsRunInOrderSkippingBlanksAndFailuresWithOneBearerToken() throws Exception {
        startHome(LaunchTest.TWO_CARDS);
        // The group mixes blank, unknown and failing entries: a user with no tweets, a list that
        // does not exist, and a list path with no "lists" part.
        TwitterFeedGroup group = group("Rules", "\"@alice\",\"\",\"nobody\",\"bob\"", "\"#derby\",\"\"",
                "\"nobody/lists/none\",\"carol/club\",\"carol/lists/club\"");
        List<String> inTurn = Arrays.asList("Alice warms up", "Bob on the bench", "Derby day #derby",
                "Erin in the club list");
        // The order is exact: usernames first in their order, then search terms, then lists, each
        // contributing once.
        assertEquals(inTurn, textsOf(fetch(group)));
        int tokens = TwitterServer.tokenRequests();
        assertEquals(inTurn, textsOf(fetch(group)));
        // The second fetch asks for no new bearer token, so the first token is reused.
        assertEquals(tokens, TwitterServer.tokenRequests());

        // Only the first entry of a kind is checked for blank: a blank first username skips them all.
        assertEquals(Arrays.asList("Derby day #derby"),
                textsOf(fetch(group("Rules", "\"\",\"bob\"", "\"#derby\"", ""))));

        // A second run on the same interactor, or on the same TwitterAPI, reads every term again.
        List<String> both = Arrays.asList("Alice warms up", "Bob on the bench");
        // Both runs on the same interactor report the full list, so results neither accumulate nor
        // vanish between runs.
        for (List<TweetBox> run : fetch(group("Again", "\"@alice\",\"bob\"", "", ""), 2)) {
            assertEquals(both, textsOf(run));
        }
        final List<List<TweetBox>> got = new ArrayList<List<TweetBox>>();
        TwitterAPI.setTwitterCallback(new TwitterAPI.TwitterFeedCallback() {
            public void setData(ArrayList<TweetBox> tweets) {
                // Copied so that each entry keeps the tweets exactly as they were reported at that
                // moment.
                got.add(new ArrayList<TweetBox>(tweets));
            }
        });
        TwitterAPI api = new TwitterAPI(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(),
                SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());
        for (int run = 1; run <= 2; run++) {
            final int reported = run;
            // Fresh lists are passed each run; the await before the next run keeps the two reports
            // apart.
            api.getTwitterFeeds(new ArrayList<String>(Arrays.asList("alice", "bob")), new ArrayList<String>(),
                    new ArrayList<String>());
            await(new Check() {
                public boolean done() {
                    return got.size() == reported;
                }
            });
            assertEquals(both, textsOf(got.get(run - 1)));
        }
    }

    @Test
    public void signedInDetailReadsListsAsOwnerSlashAnySlashSlugAndStopsAtAShortEntry() throws Exception {
        HomeActivity home = startHome(LaunchTest.TWO_CARDS);
        signIn();
        // Frank's tweet is put in carol's "stars" list, so the detail would show it only if it
        // read the last list entry.
        TwitterServer.addToList("carol", "stars", frank);
        // "carol/any/club" reads carol's club list; "carol/club", being too short, ends the list
        // entries, so "carol/lists/stars" is never read.
        home.openTwitterDetailClick(group("Lists", "\"bob\"", "", "\"carol/any/club\",\"carol/club\",\"carol/lists/stars\""));
        ListView detail = awaitDetail(home, null);
        assertEquals(new HashSet<String>(Arrays.asList("Bob on the bench", "Erin in the club list")),
                new HashSet<String>(detailTexts(detail)));

        // A detail left before its fetch reports shows nothing of it (the report comes within 2 s).
        home.openTwitterDetailClick(group("Left", "\"nobody\"", "", ""));
        // The detail for "nobody" is made current and then popped at once, before its fetch
        // reports.
        home.getSupportFragmentManager().executePendingTransactions();
        home.getSupportFragmentManager().popBackStackImmediate();
        // This loop runs 2 s of looper time and at least 2 s of wall time, which covers the late
        // report.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // ListView does not override equals, so this checks that the earlier detail's list is
        // still the one shown.
        assertEquals(detail, detailList(home));
    }
}
