/*
 * Shows a full-screen simulated incoming call for a message: a ringtone plays, the caller name and
 * optional incoming text appear, and accepting stops the ringtone and starts the message's video.
 * buildBundle packs a message's ID, title, media URL and text under the EXTRA_ keys, and onCreate
 * reads them back from the launching Intent. The isVideoPrepared and hasAcceptedCall flags link
 * the accept button to the video's prepare callback, so the "connected" state appears only once
 * both have happened, in either order. Declining or the video ending stops the ringtone and closes
 * the screen, and pausing stops the ringtone. Opening the screen also queues a mark-as-read
 * request for the message.
 */
package com.belmenia.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belmenia.R;

public final class FakePhoneCallActivity extends Activity {
    private static final String TAG = FakePhoneCallActivity.class.getSimpleName();

    /**
     * These keys are shared by buildBundle and onCreate, so renaming one means changing both
     * sides.
     */
    protected static final String EXTRA_CALLER_NAME = "com.belmenia.sdk.fpc.CALLER_NAME";
    protected static final String EXTRA_VIDEO = "com.belmenia.sdk.fpc.VIDEOURI";
    protected static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.fpc.MESSAGE_ID";
    protected static final String EXTRA_INCOMING_TEXT = "com.belmenia.sdk.fpc.INCOMING_TEXT";

    /**
     * Assigned by playRingtone at the end of onCreate; stopRingtone, called on decline, pause,
     * completion and accept, uses this instance.
     */
    private Ringtone ringtone;

    /**
     * Set by the prepared callback and the accept handler respectively; they can arrive in either
     * order.
     */
    private boolean isVideoPrepared = false;
    private boolean hasAcceptedCall = false;

    private TextView callStatusTextView;
    private ImageButton callAcceptButton;
    private ImageView gradientImageView;

    private VideoView videoView;

    /**
     * Build a bundle of required information for this activity using the
     * provided message
     */
    protected static Bundle buildBundle(Message message) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(EXTRA_MESSAGE_ID, message.getMessageID());
        bundle.putCharSequence(EXTRA_CALLER_NAME, message.getTitle());
        bundle.putCharSequence(EXTRA_VIDEO, message.getMediaURL());
        bundle.putCharSequence(EXTRA_INCOMING_TEXT, message.getText());

        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carnival_activity_phone_call);

        // These defaults stay only when the Intent has no extras; with extras, any missing key
        // yields null, which TextUtils.isEmpty treats like an empty string.
        String videoUrl = "";
        String callerName = "";
        String messageId = null;
        String incomingText = "";

        setupActionBar();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            callerName = extras.getString(EXTRA_CALLER_NAME);
            videoUrl = extras.getString(EXTRA_VIDEO);
            messageId = extras.getString(EXTRA_MESSAGE_ID);
            incomingText = extras.getString(EXTRA_INCOMING_TEXT);
        }

        TextView callerNameTextView = (TextView) findViewById(R.id.callerNameTextView);
        ImageButton callDeclineButton = (ImageButton) findViewById(R.id.callDeclineButton);
        callStatusTextView = (TextView) findViewById(R.id.callStatusTextView);
        callAcceptButton = (ImageButton) findViewById(R.id.callAcceptButton);
        gradientImageView = (ImageView) findViewById(R.id.gradientImageView);
        videoView = (VideoView) findViewById(R.id.videoView);

        // With empty or null incoming text, the layout's own status text is kept.
        if (!TextUtils.isEmpty(incomingText)) {
            callStatusTextView.setText(incomingText);
        }

        // The prepared listener records readiness and may switch to "connected"; the completion
        // listener ends the call when playback finishes.
        videoView.setOnPreparedListener(new CallOnPreparedListener());
        videoView.setOnCompletionListener(new CallOnCompletionListener());

        callDeclineButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                stopRingtone();
                finish();
            }
        });

        callAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAccepted();
            }
        });

        callerNameTextView.setText(callerName);

        // With no URL no video is loaded, so onPrepared never fires and an accepted call keeps the
        // "connecting" status.
        if (!TextUtils.isEmpty(videoUrl)) {
            /* Load video */
            Uri videoUri = Uri.parse(videoUrl);
            videoView.setVideoURI(videoUri);
        }

        // Portrait is requested here rather than declared elsewhere, so the layout is always shown
        // upright.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The ringtone starts only after every view and listener is wired, so a decline tap always
        // finds it set.
        playRingtone();
        markAsRead(messageId);
    }

    /**
     * A null ID, from missing extras or a missing key, skips the request; otherwise it is
     * submitted to the SDK's executor queue instead of running inline.
     */
    private void markAsRead(String messageId) {
        if (messageId != null) {
            Runnable runnable = new RequestRunnable.PostMessageMarkAsReadRunnable(messageId);
            Carnival.getInstance().getExecutorQueue().submit(runnable);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // getActionBar exists only from Honeycomb on, and it can still be null for themes without
        // an action bar, hence both checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground silences the ringtone but does not finish the activity.
        stopRingtone();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Listener to cleanup activity upon completion.
     */
    private class CallOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopRingtone();
            finish();
        }
    }

    /**
     * Listener to update the UI once the video is ready.
     */
    private class CallOnPreparedListener implements MediaPlayer.OnPreparedListener{
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Example: accepting first shows "connecting" and hides the button; this callback then
            // shows "connected" and hides the gradient. If preparation comes first, only the flag
            // is set and callAccepted takes its else branch.
            isVideoPrepared = true;
            if (hasAcceptedCall) {
                callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connected));
                gradientImageView.setVisibility(View.GONE);
            }
        }
    }

    private void playRingtone() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(this, alert);
        ringtone.play();
    }

    private void stopRingtone() {
        ringtone.stop();
    }

    /**
     * Reacts to the incoming call being accepted
     */
    private void callAccepted() {
        // Set before branching so a later onPrepared knows to finish the "connected" transition.
        hasAcceptedCall = true;

        if(!isVideoPrepared) {
            callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connecting));
            callAcceptButton.setVisibility(View.GONE);
        } else {
            callStatusTextView.setText(getResources().getString(R.string.carnival_call_status_connected));
            callAcceptButton.setVisibility(View.GONE);
            gradientImageView.setVisibility(View.GONE);
        }
        stopRingtone();
        // Called in both branches; VideoView starts playback once preparation finishes when start
        // comes early.
        videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
