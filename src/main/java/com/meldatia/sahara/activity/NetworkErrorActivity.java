/*
 * Shows a full-screen notice while the device has no connection, and closes itself once
 * connectivity returns. It closes through a connectivity broadcast, through a touch on the retry
 * button, or through the back key. onCreate builds the custom action bar, styles the texts and
 * registers a NetworkIntentReceiver that stays registered until onDestroy. Each closing path
 * clears the application's network-screen flag before finish. When the screen was opened from the
 * home screen, a successful check also starts HomeActivity. mCounter counts back presses between
 * pauses and decides when the back key closes the screen without checking connectivity.
 */
package com.meldatia.sahara.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.util.NetworkReachability;
import com.meldatia.sahara.util.Utils;

public class NetworkErrorActivity extends Activity {

    private Button mTryAgainButton;
    private TextView mHeadText, mBodyText;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the broadcast can close the screen
     * at any point while the activity exists.
     */
    private BroadcastReceiver mLocalReceiver = null;
    private IntentFilter mFilters= null;
    /**
     * Decides whether a successful check starts HomeActivity before finishing or only finishes.
     */
    private boolean isFromHomeScreen = false;
    /**
     * Back presses since the last pause; onBackPressed increments it and onPause resets it to 0.
     */
    private long mCounter = 0;
    private RelativeLayout mActionBarLayout;

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws;
		// buildNavBar below relies on this action bar existing.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.layout_network_state);
        
        buildNavBar();

        initViews();

        // Defaults to false when the extra is absent, so the screen then just finishes on success
        // without opening HomeActivity.
        isFromHomeScreen = getIntent().getBooleanExtra(SaharaConstants.IS_FROM_HOME_SCREEN, false);

        mFilters = new IntentFilter();
        // This broadcast also fires when the connection is lost, which is why the receiver checks
        // actual connectivity before acting.
        mFilters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mLocalReceiver = new NetworkIntentReceiver(isFromHomeScreen);
        registerReceiver(this.mLocalReceiver, mFilters);
        
        // The analytics event is only logged when the application has a tracker.
        if (SaharaApplication.getInstance().getGaTracker()!= null)
		SaharaApplication.getInstance().getGaTracker().logEvent("View","Network Error", "" , 0L);

    }

    protected void onStart() {
        super.onStart();
        // onStart and onResume mark the app alive, and onPause marks it not alive.
        SaharaApplication.getInstance().setAppAlive(true);
    }
    
    private void initViews() {
        mTryAgainButton =  (Button)findViewById(R.id.btn_recheck);
        mTryAgainButton.setTag(this);
        mHeadText = (TextView)findViewById(R.id.head);
        mHeadText.setTypeface( SaharaApplication.getInstance().getmLatoBoldFont());
        mBodyText =(TextView)findViewById(R.id.body);
        mBodyText.setTypeface( SaharaApplication.getInstance().getmLatoRegularFont());
    }

    @SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	protected void onResume() {
        SaharaApplication.getInstance().setAppAlive(true);
        // Same styling call as on ACTION_UP, so the button starts each resume in its released
        // look.
        Utils.setCustomButton(this, mTryAgainButton, Color.WHITE, Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
        mTryAgainButton.setTypeface( SaharaApplication.getInstance().getmLatoBoldFont());
        
        mTryAgainButton.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The retry starts on ACTION_DOWN, not on release; the colours are swapped to the
				// pressed look first.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mTryAgainButton.setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
					Utils.setCustomButton(NetworkErrorActivity.this, mTryAgainButton, Color.parseColor(ApplicationColors.getInstance().getmColorDefault()), Color.TRANSPARENT);
					mTryAgainButton.setTextColor(getResources().getColor(R.color.color_white));
					
					retryWithFadeAnimation();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mTryAgainButton.setBackgroundColor(getResources().getColor(R.color.color_transparent));
					Utils.setCustomButton(NetworkErrorActivity.this, mTryAgainButton, Color.WHITE, Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));
					mTryAgainButton.setTextColor(getResources().getColor(R.color.color_black));
				}
				// Returning true consumes every touch event, so the button's own click handling
				// never runs and ACTION_DOWN is the only trigger for a retry.
				return true;
			}
		});

        super.onResume();
    }

    private void retryWithFadeAnimation() {

        // Fades from fully visible to invisible over 500 ms; the connectivity check happens in
        // onAnimationEnd, after the fade.
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If connected: clear the flag, optionally route to HomeActivity, then finish.
                if( NetworkReachability.checkInternetConnectivity(SaharaApplication.getInstance().getBaseContext())) {
                    SaharaApplication.getInstance().setNetworkScreenActive(false);
                    if (isFromHomeScreen) {
                        Intent mainIntent = new Intent().setClass(NetworkErrorActivity.this, HomeActivity.class);
                        mainIntent.putExtra("Source","Network Error Route");
                        startActivity(mainIntent);
                    }
                    finish();
                } else {
                    // Not connected: after a 250 ms pause, the texts and button are given a 2000
                    // ms decelerating fade back to full opacity so the notice reappears.
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(2000);
                    mTryAgainButton.setAnimation(anim);
                    mHeadText.setAnimation(anim);
                    mBodyText.setAnimation(anim);
                }
            }
        });

        // The same animation instance is started on all three views so they fade out together.
        mTryAgainButton.startAnimation(fadeOutAnimation);
        mHeadText.startAnimation(fadeOutAnimation);
        mBodyText.startAnimation(fadeOutAnimation);
    }

    @SuppressLint("InflateParams")
	private void buildNavBar() {
        // Inflated without a parent, so layout params are set explicitly on the next lines.
        mActionBarLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.layout_nav_bar, null);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        mActionBarLayout.setLayoutParams(param);
        // The custom view only shows because modifyNavBar switches the action bar to
        // DISPLAY_SHOW_CUSTOM.
        getActionBar().setCustomView(mActionBarLayout);

        modifyNavBar();


        TextView title = (TextView)mActionBarLayout.findViewById(R.id.txt_title);
        title.setText(getResources().getString(R.string.app_name));
        title.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        title.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));


    }
    //modifying the nav bar
    private void modifyNavBar(){
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderBackground())));
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions(int) replaces all display flags at once, leaving only
        // DISPLAY_SHOW_CUSTOM set regardless of the setters above.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public class NetworkIntentReceiver extends BroadcastReceiver
    {
        /**
         * A copy of the activity's flag, passed in at construction.
         */
        private boolean isFromHome = false;
        public NetworkIntentReceiver(boolean fromHomeScreen) {
            isFromHome = fromHomeScreen;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(NetworkErrorActivity.this != null) {
                // Acts only when the check reports a connection; broadcasts for a lost or
                // still-missing connection are ignored.
                if( NetworkReachability.checkInternetConnectivity(SaharaApplication.getInstance().getBaseContext())) {
                    SaharaApplication.getInstance().setNetworkScreenActive(false);
                    if(isFromHome){
                        Intent mainIntent = new Intent().setClass(NetworkErrorActivity.this, HomeActivity.class);
                        // Marks this route for HomeActivity, which reads it from every intent.
                        mainIntent.putExtra("Source","Network Error Route");
                        startActivity(mainIntent);
                    }
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resets the count so the three-press rule starts over after the screen returns to the
        // foreground.
        mCounter = 0;
        SaharaApplication.getInstance().setAppAlive(false);
    }

    @Override
    protected void onDestroy() {
        if(mLocalReceiver != null) {
            unregisterReceiver(mLocalReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Trace: presses 1 and 2 run the retry fade; if a connection exists they also leave at
        // once, to HomeActivity when opened from home, otherwise by just finishing. Press 3 closes
        // the screen without any check.
        mCounter = mCounter + 1;
        if(mCounter <=2 ) {
            retryWithFadeAnimation();

		    if ( isFromHomeScreen && NetworkReachability.checkInternetConnectivity(SaharaApplication.getInstance().getBaseContext()))
			{
				showHomeActivity();
			} 
			else if ( !isFromHomeScreen && NetworkReachability.checkInternetConnectivity(SaharaApplication.getInstance().getBaseContext()))
			{
				killNetworkErrorScreen();
			}
        } else if (mCounter >= 3 ){
            killNetworkErrorScreen();
        }
    }

    /**
     * Like killNetworkErrorScreen, this clears the network-screen flag.
     */
    public void showHomeActivity() {
        SaharaApplication.getInstance().setNetworkScreenActive(false);
        // Unlike the animation and receiver paths, this always starts HomeActivity and is only
        // called when the screen came from home.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("Source","Network Error Route");
        startActivity(intent);
        finish();
    }

    public void killNetworkErrorScreen(){
        // Closes without starting any other activity; used for the third back press and for the
        // connected, not-from-home case.
        SaharaApplication.getInstance().setNetworkScreenActive(false);
        finish();
    }
}
