/*
 * Application subclass used as a process-wide holder: onCreate connects the remote app
 * configuration to SaharaConfiguration, starts the Carnival push engine, comScore and Google
 * Analytics tracking, and loads four Lato typefaces from assets. Activities reach the single
 * instance through getInstance and share its mutable flags and references, such as the app-alive
 * flag MenuActivity sets and the base activity that MenuActivity casts to HomeActivity to switch
 * screens.
 */
package com.meldatia.sahara;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.support.v7.app.ActionBar;

import com.activeandroid.app.Application;
import com.comscore.analytics.comScore;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.model.menu.ComScoreValue;
import com.meldatia.sahara.util.GoogleEventTracker;
import com.belnotra.appconfig.main.AppConfiguration;

import org.json.JSONException;

public class SaharaApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application has
     * been created.
     */
    private static SaharaApplication applicationInstance = null;
    private boolean isNetworkScreenActive = false;
    /**
     * Set to true by MenuActivity in onStart and onResume, and to false in onPause.
     */
    private boolean isAppAlive = false;
    private boolean isRateCardAdded;
    private ActionBar actionBar;
    private Typeface mLatoRegularFont;
    private Typeface mLatoBoldFont;
    private Typeface mLatoLightFont;
    private Typeface mLatoBoldItalicFont;
    /**
     * MenuActivity casts this to HomeActivity when a menu entry is tapped, so it must hold a
     * HomeActivity before the menu is used.
     */
    private Activity baseActivity;
    private boolean isNotificationReceived;
    private String speakerHeader;
    private String first_run;
    private boolean isMinimumVersionCheckFailed = false;
    private boolean isIdMatched;

    /**
     * Callers check this for null before logging events.
     */
    private GoogleEventTracker gaTracker;

    private AppConfiguration mAppConfiguration;
    private SaharaConfiguration mSaharaConfiguration;

    public static SaharaApplication getInstance() {
        synchronized (SaharaApplication.class) {
            return applicationInstance;
        }
    }

    public boolean isMinimumVersionCheckFailed() {
        return isMinimumVersionCheckFailed;
    }

    public void setMinimumVersionCheckFailed(boolean minimumVersionCheckFailed) {
        isMinimumVersionCheckFailed = minimumVersionCheckFailed;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public void setActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public boolean isAppAlive() {
        return isAppAlive;
    }

    public void setAppAlive(boolean appAlive) {
        isAppAlive = appAlive;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex installation runs here, before onCreate, so classes outside the main dex can
        // load when onCreate touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Published first so code reached from the steps below can already use getInstance.
        applicationInstance = this;

        mSaharaConfiguration = SaharaConfiguration.getInstance();
        mAppConfiguration = AppConfiguration.getInstance(getApplicationContext());
        // The observer is registered before initialize and download so SaharaConfiguration can be
        // notified of configuration changes from those calls.
        mAppConfiguration.setObserver(mSaharaConfiguration);

        mAppConfiguration.initialize();

        mAppConfiguration.download();

        try {
            // Copies values out of the app configuration; a JSON error is only printed, and
            // start-up continues with whatever values SaharaConfiguration already has.
            mSaharaConfiguration.setUpConfigData(mAppConfiguration);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Needs setUpConfigData to have run first, because the SDK key comes from the loaded
        // configuration.
        CarnivalPushManager.startEngine(SaharaConfiguration.getInstance().getCarnivalSDKKey(), this);

        // comScore is set up only when the configuration holds a value for it.
        if (SaharaConfiguration.getInstance().getComScoreValue() != null) {
            comScore.setAppContext(this.getApplicationContext());
            comScore.enableAutoUpdate(SaharaConstants.I_TIMEINTERVAL_FOREGROUND_COMSCORE, true);
            ComScoreValue comScoreValue = SaharaConfiguration.getInstance().getComScoreValue();
            // The customer C2 and the publisher secret are applied together, and only when both
            // are non-null.
            if (comScoreValue.getC2Value() != null && comScoreValue.getPublisherSecretCode() != null) {
                comScore.setCustomerC2(comScoreValue.getC2Value());
                comScore.setPublisherSecret(comScoreValue.getPublisherSecretCode());
            }
        }
        gaTracker = GoogleEventTracker.getInstance(this, mSaharaConfiguration.getGaID());

        // The typefaces are created once here and shared through the getters, so screens do not
        // reload font files from assets.
        mLatoRegularFont = Typeface.createFromAsset(getAssets(), "fonts/Lato/Lato-Regular.ttf");
        mLatoBoldFont = Typeface.createFromAsset(getAssets(), "fonts/Lato/Lato-Bold.ttf");
        mLatoBoldItalicFont = Typeface.createFromAsset(getAssets(), "fonts/Lato/Lato-BoldItalic.ttf");
        mLatoLightFont = Typeface.createFromAsset(getAssets(), "fonts/Lato/Lato-Light.ttf");

        // Runs last, after every step that needs the two configuration objects.
        discard();
    }

    /**
     * Drops this object's references only; other code still reaches both configurations through
     * their own getInstance methods.
     */
    private void discard() {
        mAppConfiguration = null;
        mSaharaConfiguration = null;
    }

    public boolean isNetworkScreenActive() {
        return isNetworkScreenActive;
    }

    public void setNetworkScreenActive(boolean networkScreenActive) {
        isNetworkScreenActive = networkScreenActive;
    }

    public boolean isRateCardAdded() {
        return isRateCardAdded;
    }

    public void setRateCardAdded(boolean rateCardAdded) {
        isRateCardAdded = rateCardAdded;
    }


    public Typeface getmLatoRegularFont() {
        return mLatoRegularFont;
    }

    public Typeface getmLatoBoldFont() {
        return mLatoBoldFont;
    }

    public Typeface getmLatoBoldItalicFont() {
        return mLatoBoldItalicFont;
    }

    public Activity getBaseActivity() {
        return baseActivity;
    }

    public void setBaseActivity(Activity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public Typeface getmLatoLightFont() {
        return mLatoLightFont;
    }


    public String getSpeakerHeader() {
        return speakerHeader;
    }

    public void setSpeakerHeader(String speakerHeader) {
        this.speakerHeader = speakerHeader;
    }

    public GoogleEventTracker getGaTracker() {
        return gaTracker;
    }

    public boolean isIdMatched() {
        return isIdMatched;
    }

    public void setIdMatched(boolean idMatched) {
        isIdMatched = idMatched;
    }

	public boolean isNotificationReceived() {
		return isNotificationReceived;
	}

	public void setNotificationReceived(boolean isNotificationReceived) {
		this.isNotificationReceived = isNotificationReceived;
	}
}
