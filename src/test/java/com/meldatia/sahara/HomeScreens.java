package com.meldatia.sahara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.fragments.HomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Shared steps of the home feed tests: feeds written for the run, Home started as the splash starts it. */
final class HomeScreens {

    static final String SERVER = "http://127.0.0.1:8089/";
    static final String IMG = SERVER + "img/";

    private HomeScreens() {
    }

    /** A feed of the given groups. */
    static String feed(String... groups) {
        return "{\"groups\":[" + String.join(",", groups) + "]}";
    }

    /** A group of the given content entries. */
    static String group(String... entries) {
        return "{\"title\":\"Group\",\"content\":[" + String.join(",", entries) + "]}";
    }

    /** An Article with a summary and a link to SERVER/page/<id>.html. */
    static String article(String id, String title) {
        return entry("Article", id, title, "\"summary\":\"About " + title + "\",\"url\":\"" + SERVER + "page/" + id + ".html\"");
    }

    /** An entry of the given type; fields are further JSON members (may be empty). */
    static String entry(String type, String id, String title, String fields) {
        return "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"" + title + "\""
                + (fields.isEmpty() ? "" : "," + fields) + "}";
    }

    /** A Twitter group with no search terms, so it fetches nothing and shows its loading row. */
    static String twitterGroup() {
        return "{\"title\":\"Tweets\",\"content\":[{\"type\":\"Twitter\",\"usernames\":[],\"searchTerms\":[],\"lists\":[]}]}";
    }

    /** A card date the given minutes ago, in the feed's form. */
    static String minutesAgo(long minutes) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    static ActivityController<HomeActivity> homeController() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("Source", "Normal Route");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    static HomeActivity startHome() {
        return homeController().get();
    }

    static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("reachgen");
    }

    /** Pulls to refresh as the swipe layout does, and runs the looper until the spinner stops. */
    static void pullToRefresh(HomeActivity home) throws Exception {
        final SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        homeFragment(home).onRefresh();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    static void setOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, or 10 s pass; returns the last answer. */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The row view the list shows at the position (the list is laid out by then). */
    static View rowView(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
