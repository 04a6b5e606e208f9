/*
 * Shows the launch screen, then opens HomeActivity with a "Normal Route" source and finishes. If
 * the package has a raw "splashvideo" resource, the video plays first; otherwise the screen waits
 * 1500 ms. onCreate also starts the app configuration download and subscribes and syncs push
 * channels. The resource id looked up in onCreate picks the branch in onResume. In the no-video
 * branch, the back key and onPause cancel the pending delayed navigation.
 */
package com.meldatia.sahara.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.belnotra.appconfig.main.AppConfiguration;

/**
 * Activity which displays Splash   
 */
public class SplashActivity extends Activity {
	private VideoView mVideoView;
	private Handler localHandler;
	private Runnable localRunnable;
	/**
	 * Resource id of the splash video, or 0 when the package has none.
	 */
	private int rawVideoPresence;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        AppConfiguration.getInstance(this).download();
        mVideoView = (VideoView) this.findViewById(R.id.videoView1);
        // getIdentifier returns 0 when no resource by that name exists, which selects the timed
        // branch in onResume.
        rawVideoPresence = getResources().getIdentifier("splashvideo",  "raw", getPackageName());
        
        CarnivalPushManager.subscribeChannelsToCarnival(this);
        CarnivalPushManager.syncChannelsWithCarnival(this);
    }

    protected void onResume() {
        super.onResume();
        if(rawVideoPresence != 0){
            try {
                // Addresses the raw resource by name, matching the identifier lookup in onCreate.
                Uri mVideoUri = Uri.parse("android.resource://"+getPackageName() +"/raw/splashvideo");
                mVideoView.setVisibility(View.VISIBLE);
                mVideoView.setVideoURI(mVideoUri);

                mVideoView.requestFocus();
                mVideoView.start();

                // Navigation waits for playback to finish.
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        navigateToHome();
                    }
                });
            } catch (Exception e){
                // Any failure while setting up playback skips the video and goes straight to home.
                navigateToHome();
            }

        }else {
        	mVideoView.setVisibility(View.GONE);
        	 // Held in fields so onBackPressed and onPause can remove this callback before it
        	 // fires.
        	 localRunnable = new Runnable() {
    			
    			@Override
    			public void run() {
    				navigateToHome();
    				
    			}
    		};
    		localHandler = new Handler();
    		long splashDelay = 1500;
    		localHandler.postDelayed(localRunnable, splashDelay);
        }
    }


    /**
     * Navigate to home
     */
    protected void navigateToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("Source","Normal Route");
        startActivity(intent);
        // Finishing keeps the splash out of the back stack, so back from HomeActivity does not
        // return here.
        finish();
    }
    
    @Override
    public void onBackPressed() 
    {
    	if(rawVideoPresence==0)
    	{
    	// Removes the pending navigation so backing out does not open HomeActivity later.
    	localHandler.removeCallbacks(localRunnable);
    	}
    	super.onBackPressed();
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if(rawVideoPresence==0){
    	localHandler.removeCallbacks(localRunnable);
    	// In the timed branch the splash is closed whenever it leaves the foreground, after its
    	// navigation has been cancelled.
    	finish();
    	}
    }
}
