/*
 * Hosts the app's main screen. It builds a custom action bar and a bottom banner ad, then swaps
 * home, detail, settings, map and web fragments into the single fragment_holder container as
 * listeners and callers ask. Every incoming intent, at creation and in onNewIntent, goes through
 * routeComponents, which reloads the home list and may then present a push notification as a modal
 * or an in-app web page. Back navigation depends on the name of the top back-stack entry: webView
 * and twitterDetail entries are popped one at a time, while other entries go to the listener of
 * the last loaded list or detail fragment. The tweet flow sends the user to a login activity when
 * needed, refreshes the detail fragment on return and posts on a background task, while lifecycle
 * callbacks keep an alive flag in the shared application object current.
 */
package com.meldatia.sahara.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.adapters.HomeFragmentCardItem;
import com.meldatia.sahara.adapters.TwitterDetailAdapter;
import com.meldatia.sahara.adapters.TwitterSlidingFragment;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.fragments.AppSettingsFragment;
import com.meldatia.sahara.fragments.DetailFragment;
import com.meldatia.sahara.fragments.FragmentVideo;
import com.meldatia.sahara.fragments.HomeFragment;
import com.meldatia.sahara.fragments.NotificationDialogFragment;
import com.meldatia.sahara.fragments.TwitterDetailFragment;
import com.meldatia.sahara.fragments.WSIMapFragment;
import com.meldatia.sahara.fragments.WebViewFragment;
import com.meldatia.sahara.interfaces.GlobalBackPressedListener;
import com.meldatia.sahara.interfaces.OnHomeItemClickListener;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.menu.MaxMap;
import com.meldatia.sahara.model.menu.SaharaMenu;
import com.meldatia.sahara.model.reach.ReachItem;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.util.NetworkReachability;
import com.meldatia.sahara.util.Utils;
import com.belnotra.appconfig.main.AppConfiguration;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/*
	Primary Activity which holds most of the fragments and lists in app.
 */
public class HomeActivity extends AppCompatActivity implements OnHomeItemClickListener, FragmentManager.OnBackStackChangedListener,
        Utils.LocalDialogListener, TwitterSlidingFragment.TwittereCallback, HomeFragmentCardItem.CardThumbCallback, TwitterDetailAdapter.TwittereAuthCallback {

    //region Variables
    private GlobalBackPressedListener fragmentInUsersView;
    /**
     * Shared application singleton that holds the action bar, fonts, tracker and notification
     * flags; it must be assigned before buildActionBar runs, because that method reads fonts from
     * it.
     */
    private SaharaApplication mSaharaApp;
    private RelativeLayout mBackButtonLayout;
    private ProgressDialog mProfileProgressDialog;
    /**
     * Last tweet detail fragment added by openTwitterDetailClick; refreshTwitterDetailsFragment
     * detaches and reattaches this same instance.
     */
    private TwitterDetailFragment fragment;
    /**
     * These two fields are reassigned at the start of each transaction, so they only ever hold the
     * most recent manager and transaction.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set only by showTrafficMapScreen, so the menu button can hide the map's snackbar before
     * leaving for the menu.
     */
    private WSIMapFragment wsiMapFragment;
    private ImageButton composeButton;
    /**
     * Feed of the open detail page, kept so the refresh after the login activity returns has a
     * feed to use.
     */
    private TwitterFeedGroup currentFeed;
    //endregion
    //region ActionBarContents
    private RelativeLayout mActionBarLayout;

    /**
     * Found in the custom action bar view; it is hidden for pages that show the back button
     * instead.
     */
    private ImageButton menuButton;


    //endregion
    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes first,
        // even ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        SaharaApplication.getInstance().setBaseActivity(this);
        AppConfiguration.getInstance(this).download();
        setContentView(R.layout.activity_home);
        // Assigned here, before buildActionBar and the ad setup, because both use it.
        mSaharaApp = SaharaApplication.getInstance();

        // Create ad object
        RelativeLayout mAdRelativeLayout = (RelativeLayout) this.findViewById(R.id.parent);
        // The banner is created in code rather than in the layout and is pinned bottom-centre of
        // the parent layout through the rules below.
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adView.setLayoutParams(params);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // When no banner arrives, the fragment holder's padding is set to zero on all four
                // sides.
                HomeActivity.this.findViewById(R.id.fragment_holder).setPadding(0, 0, 0, 0);
            }
        });
        mAdRelativeLayout.addView(adView); //below is the unique unit ID generated for our app from Admob
        // The unit id is set before loadAd, since the ads library needs an id before a request can
        // be made.
        adView.setAdUnitId(SaharaConfiguration.getInstance().getAD_UNIT_ID());
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        //To change Status Bar Color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The system bar background flag is needed for setStatusBarColor to take effect; the
            // colour is a darkened form of the nav header background.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Utils.convertActionBarColorToDark(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderBackground())));
        }

        buildActionBar();
        getSupportActionBar().getCustomView().findViewById(R.id.back_button).setVisibility(View.GONE);
        // The toolbar keeps default start and end insets around a custom view; zeroing them lets
        // the custom bar span the full width.
        Toolbar parent = (Toolbar) mActionBarLayout.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // Must precede routeComponents: loadHomeFragment calls setHeader, which finds the title
        // view through the action bar stored here.
        mSaharaApp.setActionBar(getSupportActionBar());
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        routeComponents(getIntent());
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline shows a toast; with a stored login the reply dialog opens; otherwise the
                // login activity starts, and its result refreshes the detail fragment.
                if (!AppConfiguration.isNetworkAvailable()) {
                    Toast.makeText(HomeActivity.this, R.string.cant_connect, Toast.LENGTH_SHORT).show();
                } else {
                    if (TwitterLoginActivity.isActive(HomeActivity.this)) {
                        openDialogForReply();
                    } else {
                        openTwitterAuthActivity();
                    }
                }

            }
        });
        //Log the View
        if (mSaharaApp.getGaTracker() != null) {
            mSaharaApp.getGaTracker().logEvent("View", "Home", "", 0L);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the false set in onPause and onDestroy, so the shared flag is true only
        // while this activity is between start and pause.
        mSaharaApp.setAppAlive(true);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, each new intent is routed again, which also reloads the
        // home fragment.
        routeComponents(intent);
    }

    /**
     * The home fragment is always loaded first, and a notification is handled on top of it only
     * when the Source extra is not Normal Route and the application has flagged a received
     * notification.
     */
    private void routeComponents(Intent intent) {
        if (intent != null) {
            //This handles the main view root component on main navigation
            loadHomeFragment(null, 0, SaharaConfiguration.getInstance().getHOME_TITLE());
            // Expects every intent to carry a Source extra, because equalsIgnoreCase is called on
            // it directly.
            if (!intent.getStringExtra("Source").equalsIgnoreCase("Normal Route") && mSaharaApp.isNotificationReceived()) {
                // In popup mode the received flag is cleared after the modal is shown. In the
                // other mode the flag is left set and false is passed as isAppAlive, so a valid
                // URL opens straight away with no confirmation.
                if (SaharaConfiguration.getInstance().isPopUpNotification()) {
                    showNotificationDialog(intent.getStringExtra("notificationTitle"), intent.getStringExtra("notificationSche"), intent.getStringExtra("notificationImageUrl"), intent.getStringExtra("notificationDesc"), mSaharaApp.isIdMatched());
                    mSaharaApp.setNotificationReceived(false);
                } else {
                    showInAppDialog(intent.getStringExtra("notificationTitle"), intent.getStringExtra("notificationSche"), false);
                }
            }

        }
    }

    /**
     * Three outcomes. When isAppAlive is true and the URL is valid, the user is asked before the
     * page opens with PNPage true. An invalid URL shows the not-found dialog. A valid URL with
     * isAppAlive false opens at once with PNPage false.
     */
    public void showInAppDialog(String notificationTitle, final String schemeData, boolean isAppAlive) {
        if (isAppAlive && URLUtil.isValidUrl(schemeData)) {
            Utils.showDialog(HomeActivity.this, "Alert", notificationTitle, "Show", "Cancel", new Utils.LocalDialogListener() {
                @Override
                public void onPositive() {
                    loadWebviewInApp(schemeData, SaharaConfiguration.getInstance().getHOME_TITLE(), "", true);
                }

                @Override
                public void onNegative() {

                }
            });
        } else {
            if (!URLUtil.isValidUrl(schemeData)) {
                showContentNotFoundDialog();
            } else {
                loadWebviewInApp(schemeData, SaharaConfiguration.getInstance().getHOME_TITLE(), "", false);
            }
        }
    }

    public void showNotificationDialog(String title, String url, String imageUrl, String descriptionText, boolean isIdMatched) {
        // A false isIdMatched never builds the modal and shows the not-found alert instead.
        if (isIdMatched) {
            android.app.FragmentManager fm = getFragmentManager();
            NotificationDialogFragment dialogFragment = new NotificationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("descriptionText", descriptionText);
            dialogFragment.setArguments(bundle);
            // Any modal already showing under the same tag is dismissed first, so a second
            // notification replaces the first rather than stacking on it.
            removePreviousDialog();
            dialogFragment.show(fm, "FRAGMENT_NOTIFICATION_MODAL");
        } else {
            showContentNotFoundDialog();
        }

    }

    private void removePreviousDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        Fragment prev = getFragmentManager().findFragmentByTag("FRAGMENT_NOTIFICATION_MODAL");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
    }


    public void showContentNotFoundDialog() {
        // The notification modal is dismissed first, so the alert does not open over a stale
        // notification.
        removePreviousDialog();
        new AlertDialog.Builder(this)
                .setTitle(SaharaConfiguration.getInstance().getHOME_TITLE())
                .setMessage(getString(R.string.no_longer))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.var_launcher_icon)
                .show();
    }


    @Override
    protected void onResume() {
        // Both click listeners are set again on every resume; the back button layout is the same
        // view that setActionBarForArticleDetail also wires.
        mSaharaApp.setAppAlive(true);
        mBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the map shown most recently is referenced, and it is null until a map has
                // been opened.
                if (wsiMapFragment != null) {
                    wsiMapFragment.hideSnackBar();
                }
                Intent menuIntent = new Intent().setClass(HomeActivity.this, MenuActivity.class);
                startActivity(menuIntent);
            }
        });
        super.onResume();
    }

    //region Override Methods
    @Override
    public void onHomeItemClick(int position, int adapterToUse, List<BaseModel> troveList, List<ReachItem> reachItemList, View view) {
        try {
            // Only position and reachItemList are used; an out-of-range position or a null list
            // throws, and the exception is printed and ignored, so the click does nothing.
            loadDetailFragment(reachItemList.get(position).getLink(), view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Methods
    public void loadDetailFragment(String troveItemUrl, View view) {
        // The clicked view is put in a shared static field before the detail fragment is created.
        SaharaConstants.DETAIL_FRAGMENT_VIEW = view;
        android.support.v4.app.Fragment detailFragment = DetailFragment.newInstance(troveItemUrl);
        // The cast needs DetailFragment to implement GlobalBackPressedListener; onBackPressed
        // later calls this listener.
        fragmentInUsersView = (GlobalBackPressedListener) detailFragment;
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), detailFragment, R.id.fragment_holder, DetailFragment.class.getSimpleName());
    }

    public void loadHomeFragment(String inputId, int adapterUsed, String title) {
        android.support.v4.app.Fragment homeFragment = HomeFragment.newInstance(inputId, adapterUsed);
        fragmentInUsersView = (GlobalBackPressedListener) homeFragment;
        // The reachgen tag is the name that removeEntriesInclusive later compares with the top
        // back-stack entry.
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), homeFragment,
                R.id.fragment_holder, "reachgen");
        // Adapter 0 means the main list and always shows the configured home title. For example,
        // loadHomeFragment(id, 2, "News") shows News, but (id, 0, "News") shows the home title.
        if (adapterUsed == 0) {
            setHeader(SaharaConfiguration.getInstance().getHOME_TITLE());
        } else {
            setHeader(title);
        }
        if (mSaharaApp.getGaTracker() != null) {
            mSaharaApp.getGaTracker().logScreen(SaharaConfiguration.getInstance().getHOME_TITLE());
        }
    }

    public void loadSettingsFragment(String webUrl) {
        android.support.v4.app.Fragment settingsFragment = new AppSettingsFragment();
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), settingsFragment,
                R.id.fragment_holder, "Settings");
        // The class's simple name is passed on purpose; setHeader maps it to the Settings title.
        setHeader(AppSettingsFragment.class.getSimpleName());
    }

    public void loadWebview(String url, String title) {

        // Uses source WEB_SOURCE_APP with PNPage false, unlike loadWebviewInApp, which pushes a
        // webView back-stack entry instead.
        android.support.v4.app.Fragment webViewFragment = WebViewFragment.newInstance(url, "WEB_SOURCE_APP", false);
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), webViewFragment, R.id.fragment_holder, "WebView");
        setHeader(title);
        // Only WEB_SOURCE_PUSH_MORE changes the bar, so with this source the menu button stays and
        // the back button stays hidden.
        setActionBarForArticleDetail("WEB_SOURCE_APP");
        if (mSaharaApp.getGaTracker() != null) mSaharaApp.getGaTracker().logScreen(title);
    }

    public void showTrafficMapScreen(SaharaMenu saharaMenu, MaxMap maxMap) {
        // The reference is kept in a field for the menu button's snackbar hide.
        wsiMapFragment = WSIMapFragment.newInstance(saharaMenu.getTrafficMap(), maxMap);
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), wsiMapFragment, R.id.fragment_holder, "Settings");
        setHeader(saharaMenu.getTitle());
    }

    public void startSlack(String uri) {
        try {
            // Opens the given URI in whatever app handles it. When no activity can handle it, the
            // catch opens the store page for the app instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            String url = "https://play.google.com/store/apps/details?id=com.Slack";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // With an empty back stack, getBackStackEntryAt(-1) throws; the empty catch lets the
            // method go on to the holder check below.
            performFragmentPop();
        } catch (Exception e) {

        }
        // popBackStack() is asynchronous, so the pop requested just above has not run yet and this
        // reads the same top entry that performFragmentPop() saw. The current fragment's listener
        // is told only when there is such an entry and it is neither "webView" nor "twitterDetail".
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("webView") && !getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("twitterDetail"))
            fragmentInUsersView.onBackPressedListener();

        // Checks the holder as it is now; if no fragment is in fragment_holder, the activity
        // finishes.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_holder) == null)
            finish();
    }

    /**
     * Reads only the top entry. Any name other than webView or twitterDetail goes to
     * removeEntriesInclusive, so a top reachgen entry is removed along with everything above it. A
     * webView or twitterDetail top pops exactly one entry through onBackPressed(fm).
     */
    public void performFragmentPop() {
        if (!getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("webView") && !getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("twitterDetail")) {
            removeEntriesInclusive("reachgen");

        } else {
            FragmentManager fm = getSupportFragmentManager();

            // The boolean result is not used; both branches are empty.
            if (onBackPressed(fm)) {

            } else {

            }
        }

    }

    /**
     * Pops the back stack up to and including the
     * given entry when that entry is on top.
     */
    private void removeEntriesInclusive(String entryName) {
        // Pops only when the top entry's name matches, ignoring case. If reachgen sits lower in
        // the stack with another name above it, nothing is popped.
        if (getSupportFragmentManager().getBackStackEntryAt(
                getSupportFragmentManager().getBackStackEntryCount() - 1).getName().
                equalsIgnoreCase(entryName)) {
            getSupportFragmentManager().popBackStack(entryName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * Traverses the fragment backstack.
     *
     * @returns true if there was back stack manipulation of some sort
     * >	false if there was nothing to manipulate.
     */
    private boolean onBackPressed(FragmentManager fm) {
        // Pops this manager's own stack when it has entries. Otherwise it recurses into the child
        // managers of visible fragments and stops at the first one that pops, so the deepest
        // visible stack is handled before siblings.
        boolean handled = false;
        if (fm != null) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                handled = true;
            } else {
                List<android.support.v4.app.Fragment> fragList = fm.getFragments();
                if (fragList != null && fragList.size() > 0) {
                    for (android.support.v4.app.Fragment frag : fragList) {
                        if (frag != null && frag.isVisible()) {
                            handled = onBackPressed(frag.getChildFragmentManager());
                            if (handled)
                                break;
                        }
                    }
                }
            }
        }
        return handled;
    }

    @SuppressLint("InflateParams")
    private void buildActionBar() {
        mActionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_action_bar, null);
        // The back icon's text comes from converting an HTML entity through Html.fromHtml, rather
        // than from a literal.
        String backTextCarrotSign = Html.fromHtml("&lt") + "";
        TextView backTxt = (TextView) mActionBarLayout.findViewById(R.id.txt_back);
        TextView backTxtIcon = (TextView) mActionBarLayout.findViewById(R.id.txt_back_icon);
        mBackButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.back_button);
        mBackButtonLayout.setVisibility(View.GONE);
        menuButton = (ImageButton) mActionBarLayout.findViewById(R.id.menu_icon);
        // The menu button starts visible and the back button starts hidden;
        // setActionBarForArticleDetail later reverses both for pushed pages.
        menuButton.setVisibility(View.VISIBLE);
        int newColor = Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl());
        menuButton.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        backTxt.setTypeface(mSaharaApp.getmLatoBoldFont());
        backTxtIcon.setTypeface(mSaharaApp.getmLatoBoldFont());
        backTxt.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        backTxtIcon.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        backTxtIcon.setText(backTextCarrotSign);
        backTxt.setText(getResources().getString(R.string.string_back));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mActionBarLayout.setLayoutParams(param);
        // The custom view is installed before modifyActionBar turns on DISPLAY_SHOW_CUSTOM, and
        // only after that is the title view styled.
        getSupportActionBar().setCustomView(mActionBarLayout);
        modifyActionBar();
        TextView actionBarTitle = (TextView) mActionBarLayout.findViewById(R.id.txt_title);
        actionBarTitle.setTypeface(mSaharaApp.getmLatoBoldFont());
        actionBarTitle.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        // The compose button lives in the custom view; onBackStackChanged shows it only while
        // twitterDetail is the top back-stack entry.
        composeButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.twitter_compose_button);
    }

    private void setActionBarForArticleDetail(String source) {
        // Looks up the same back button view again from the custom bar layout.
        mBackButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.back_button);

        // Only WEB_SOURCE_PUSH_MORE swaps the menu button for a visible back button that triggers
        // onBackPressed; any other source leaves the bar unchanged.
        if (source.equalsIgnoreCase("WEB_SOURCE_PUSH_MORE")) {
            menuButton.setVisibility(View.GONE);
            mBackButtonLayout.setVisibility(View.VISIBLE);
            mBackButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void modifyActionBar() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderBackground())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // setDisplayOptions(int) replaces every display flag, so after this call only the custom
        // view is shown, whatever the setters above chose.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause as well as on destroy, so the flag is false whenever this activity is
        // not in the foreground.
        mSaharaApp.setAppAlive(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSaharaApp.setAppAlive(false);
    }

    //endregion

    //region Back Arrow Methods
    @Override
    public void onBackStackChanged() {
        try {
            // With an empty stack, size - 1 is -1 and the lookup throws; the catch prints it and
            // the compose button keeps whatever visibility it had.
            int size = getSupportFragmentManager().getBackStackEntryCount();
            getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(size - 1).getName());
            // The compose button is shown only when twitterDetail is the top entry, and hidden for
            // any other name.
            if (getSupportFragmentManager().getBackStackEntryAt(
                    getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals("twitterDetail")) {
                composeButton.setVisibility(View.VISIBLE);
            } else {
                composeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    //endregion

    //region UI related
    private void setHeader(String input) {
        //If HomeFragment is loaded default title will be shown

        if (input.equalsIgnoreCase((FragmentVideo.class.getSimpleName()))) {
            // Class simple names map to fixed titles: FragmentVideo gives an empty title,
            // HomeFragment a fixed name and AppSettingsFragment Settings. Any other input, such as
            // a page title, is shown unchanged.
            input = "";
        } else if (input.equalsIgnoreCase(HomeFragment.class.getSimpleName())) {
            input = "Sunfield Classic";
        } else if (input.equalsIgnoreCase((AppSettingsFragment.class.getSimpleName()))) {
            input = "Settings";
        }
        TextView title = (TextView) mSaharaApp.getActionBar().getCustomView().findViewById(R.id.txt_title);
        title.setText(input);
    }


    /**
     * Required by Utils.LocalDialogListener; both callbacks do nothing here, and showInAppDialog
     * passes its own listener instead.
     */
    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {

    }

    //endregion

    //region Twitter Implementation
    @Override
    public void openTwitterDetailClick(TwitterFeedGroup twitterFeedGroup) {
        //Twitter view details PAge Navigation
        currentFeed = twitterFeedGroup;
        fragmentManager = getSupportFragmentManager();
        fragment = TwitterDetailFragment.newInstance(twitterFeedGroup);
        fragmentTransaction = fragmentManager.beginTransaction();
        // add rather than replace keeps the fragment below in the holder, and the twitterDetail
        // entry name makes back pop just this page.
        fragmentTransaction.add(R.id.fragment_holder, fragment, "twitterDetail");
        fragmentTransaction.addToBackStack("twitterDetail");
        // Allowing state loss lets the transaction commit even after the activity's state has been
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
        setHeader(SaharaConfiguration.getInstance().getHOME_TITLE());
        // Switches the bar to back-button mode with the home title while the detail page is open.
        setActionBarForArticleDetail("WEB_SOURCE_PUSH_MORE");
    }

    /**
     * Detach and then attach in one transaction rebuilds the existing fragment's view without
     * creating a new instance. The argument is only stored in currentFeed, so this relies on
     * fragment having been set by openTwitterDetailClick.
     */
    private void refreshTwitterDetailsFragment(TwitterFeedGroup twitterFeedGroup) {
        currentFeed = twitterFeedGroup;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.detach(fragment);
        fragmentTransaction.attach(fragment);
        fragmentTransaction.commit();
    }

    public void loadWebviewInApp(String url, String title, String gaEventTitle, boolean PNPage) {
        android.support.v4.app.Fragment webViewFragment = WebViewFragment.newInstance(url, "WEB_SOURCE_PUSH_MORE", PNPage);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Added on top under the webView name, so back pops only this page and leaves the fragment
        // beneath it.
        fragmentTransaction.add(R.id.fragment_holder, webViewFragment, "webView");
        fragmentTransaction.addToBackStack("webView");
        fragmentTransaction.commitAllowingStateLoss();
        setHeader(title);
        setActionBarForArticleDetail("WEB_SOURCE_PUSH_MORE");
        // The screen is logged under gaEventTitle, which is empty when called from
        // showInAppDialog.
        if (mSaharaApp.getGaTracker() != null) mSaharaApp.getGaTracker().logScreen(gaEventTitle);
    }
    //endregion

    // Check internet connectivity
    @Override
    public void navigateToVideoPlayer(String kalId) {
        // When there is a connection, the id goes to the player activity under the
        // KALTURA_ENTRY_ID extra; otherwise the network error screen opens.
        if (NetworkReachability.checkInternetConnectivity(this)) {
            Intent videoPlayIntent = new Intent(this, KalturaActivity.class);
            videoPlayIntent.putExtra("KALTURA_ENTRY_ID", kalId);
            startActivity(videoPlayIntent);
        } else {
            Intent intent = new Intent(this, NetworkErrorActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void openTwitterAuthActivity() {
        // Request code 1111 is the value onActivityResult checks to refresh the detail fragment.
        startActivityForResult(new Intent(HomeActivity.this, TwitterLoginActivity.class), 1111);
        Log.e("Sierra", "call back in home");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Sierra", "onActivityResult");
        // resultCode is not checked, so the detail fragment is refreshed whether or not the login
        // completed.
        if (requestCode == 1111) {
            Log.e("Sierra", "onActivityResult");
            refreshTwitterDetailsFragment(currentFeed);

        }
    }

    private void openDialogForReply() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.twitter_custom_dialog, null);
        final EditText tweetText = (EditText) dialogView.findViewById(R.id.tweet_msg);
        builder.setView(dialogView)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String message = tweetText.getText().toString();
                        // Only an exactly empty message is rejected, so whitespace-only text is
                        // still posted; the dialog's buttons close it in both cases.
                        if (!message.equalsIgnoreCase("")) {
                            new ComposeTweetTask().execute(message);
                        } else {
                            Toast.makeText(HomeActivity.this, "Please enter text", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posting runs in doInBackground, off the main thread, and onPostExecute reports back on the
     * main thread.
     */
    private class ComposeTweetTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... text) {
            boolean result = false;
            String message = text[0];
            TwitterFactory factory = new TwitterFactory();
            Twitter twitter = factory.getInstance();
            // The client is built with the app's consumer key pair and the user's stored access
            // token pair, both read from configuration and login storage on each run.
            twitter.setOAuthConsumer(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(), SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());
            AccessToken accessToken = new AccessToken(TwitterLoginActivity.getAccessToken(HomeActivity.this),
                    TwitterLoginActivity.getAccessTokenSecret(HomeActivity.this));

            twitter.setOAuthAccessToken(accessToken);
            try {
                twitter.updateStatus(message);
                Log.e("Sierra", "composed>>>>>");
                // result becomes true only if updateStatus returns without throwing; a
                // TwitterException leaves it false.
                result = true;
            } catch (TwitterException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only success shows a toast; a failed post is printed to the log and otherwise goes
            // unreported.
            if (result) {
                Toast.makeText(HomeActivity.this, "Composed Successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
