/*
 * Plays a video from a Uri in a VideoView, with a media controller. newInstance stores the Uri,
 * onCreate turns it into a string and onCreateView binds the views. onActivityCreated swaps the
 * action bar menu button for a back button, attaches the controller and listeners, and sets the
 * path. onPrepared hides the progress bar, shows the controller and starts playback. Completion
 * and error both leave through the base activity's back press. onDestroyView restores the action
 * bar buttons.
 */
package com.meldatia.sahara.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.interfaces.GlobalBackPressedListener;

public class FragmentVideo  extends Fragment implements GlobalBackPressedListener,
        MediaController.MediaPlayerControl, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String ARG_VIDEO_URI = "param1";
    private VideoView mVideoView;
    private String mVideoUrl;
    private CustomController mVideoController;
    private RelativeLayout mBackButtonLayout;
    private ImageButton menubutton;
    private ProgressBar progressBar;
    private Handler handler;

    public static final FragmentVideo newInstance(Uri uri) {
        FragmentVideo fragmentVideo = new FragmentVideo();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_VIDEO_URI, uri);
        fragmentVideo.setArguments(bundle);
        return fragmentVideo;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // the argument is stored as a Uri, the video view needs its string form
            Uri videoUri = getArguments().getParcelable(ARG_VIDEO_URI);
            mVideoUrl = videoUri != null ? videoUri.toString() : null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_view, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.videoView);
        progressBar = (ProgressBar) view.findViewById(R.id.video_progress_bar);
        return view;
    }

    @Override
    public void onBackPressedListener() {

    }

    /**
     * Each player control method here hands the call to mVideoView, which must already be bound by
     * onCreateView.
     */
    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * No buffering progress and no audio session id are reported. Both return 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any failure while finding the custom action bar views is swallowed. The two fields
            // then stay null, and onDestroyView checks for that.
            RelativeLayout customActionBar = (RelativeLayout) getActivity().getActionBar().getCustomView();
            mBackButtonLayout = (RelativeLayout) customActionBar.findViewById(R.id.back_button);
            menubutton = (ImageButton) customActionBar.findViewById(R.id.menu_icon);
            mBackButtonLayout.setVisibility(View.VISIBLE);
            menubutton.setVisibility(View.GONE);
        } catch (Exception e) {

        }

        // Created in a lifecycle callback on the main thread, so posts from onPrepared run there.
        handler = new Handler();
        // The controller is anchored to the video view when it is built, since its own
        // setAnchorView ignores later calls.
        mVideoController = new FragmentVideo.CustomController(getActivity(), mVideoView);
        mVideoController.setMediaPlayer(mVideoView);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.requestFocus();
        // All listeners are registered before setVideoPath, which opens the video, so the
        // prepared, error and completion callbacks reach this fragment.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setVideoPath(mVideoUrl);
        mVideoView.setMediaController(mVideoController);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        progressBar.setVisibility(View.GONE);
        mVideoController.setMediaPlayer(mVideoView);
        // The timeout is in milliseconds. 1000000 keeps the controller up for about 16.7 minutes.
        mVideoController.show(1000000);
        // Enabling and showing are repeated in a posted Runnable, which runs on a later pass of
        // the main thread's message loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                mVideoController.setEnabled(true);
                mVideoController.show(1000000);
            }
        });
        start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // A playback error closes the video screen the same way as completion.
        SaharaApplication.getInstance().getBaseActivity().onBackPressed();
        Log.e("Anvato Media Player", "Reporting an error! Please Resolve!!!");
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // after the fragment has been left.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // When playback ends, the screen closes through the base activity's back press.
        SaharaApplication.getInstance().getBaseActivity().onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // Both are null when onActivityCreated found no custom action bar to take them from.
        if (mBackButtonLayout != null && menubutton != null) {
            mBackButtonLayout.setVisibility(View.GONE);
            menubutton.setVisibility(View.VISIBLE);
        }

        super.onDestroyView();
    }

    /**
     * A MediaController whose position is fixed when it is built. The overridden setAnchorView
     * does nothing, so later calls, such as the one made when a VideoView attaches the controller,
     * leave the anchor unchanged.
     */
    class CustomController extends MediaController {

        public CustomController(Context context, View anchor) {
            super(context);

            // The parent's setAnchorView is called directly, because this class's own override
            // ignores the call.
            super.setAnchorView(anchor);
        }

        @Override
        public void setAnchorView(View view){

        }
    }

}
