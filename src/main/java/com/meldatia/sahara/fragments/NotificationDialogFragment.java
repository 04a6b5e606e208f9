/*
 * Shows a notification as a borderless modal with a title, a description, an optional circular
 * image and one button. onCreateView reads the "title", "url", "imageUrl" and "descriptionText"
 * arguments, loads the Lato fonts, binds the views, registers a one-shot layout listener that
 * sizes the window, and then fills the views. The button either just dismisses the dialog or, for
 * a valid url with the network available, opens the url in HomeActivity's in-app web view and then
 * dismisses. newInstance supplies an empty bundle, so callers put those keys into the arguments
 * before the view is created.
 */
package com.meldatia.sahara.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.customviews.CircularNetworkImageView;
import com.meldatia.sahara.util.Utils;
import com.belnotra.appconfig.main.AppConfiguration;

/**
 * DialogFragment which displays a notification as a modal view.
 */
public class NotificationDialogFragment extends DialogFragment {
    private String mTitle;
    private String mUrl;
    private String mDescription;
    private String mImageUrl;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;
    private TextView mBtnGotIt;
    private LinearLayout mParentLayout;
    private FrameLayout mGotItContainer;
    private View mDummyView;
    private Typeface mLato;
    private Typeface mLatoBold;
    private CircularNetworkImageView mImage;
    private int mContentHeight;
    private int mScreenHeight;

    /**
     * Static factory method create instance of this fragment
     * and any arguments to creating dialog can be passed
     */
    public static NotificationDialogFragment newInstance() {
        // The bundle exists even when empty because onCreateView calls getArguments() with no null
        // check.
        Bundle args = new Bundle();
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Interface method which framework called to create the fragment view.
     * The xml file will get inflated in layout.
     *
     * @param inflater           LayoutInflater object.
     * @param container          ViewGroup object for adding the inflated view to container.
     * @param savedInstanceState Bundle object to restore state of actual view.
     * @return View object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        mTitle = getArguments().getString("title");
        mUrl = getArguments().getString("url");
        mImageUrl = getArguments().getString("imageUrl");
        mDescription = getArguments().getString("descriptionText");
        // If either font fails to load, the exception is swallowed and setValuesInView keeps the
        // default typeface for both texts.
        try {
            mLato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato/Lato-Regular.ttf");
            mLatoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato/Lato-Black.ttf");
        } catch (Exception e) {

        }
        // Views must be bound first, because both the sizing listener and setValuesInView use the
        // fields. The listener fires only after layout, so it sees the visibility that
        // setValuesInView sets afterwards.
        findViewByIds(rootView);
        setDynamicHeightOfDialog();
        setValuesInView();
        return rootView;
    }

    /**
     * Override the style of dialog window
     *
     * @param savedInstanceState Bundle object to restore state of actual view.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dropping the title bar and making the window background transparent leaves only the
        // inflated layout visible.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Method to fetch view with it's id for the current fragment
     *
     * @param rootView View object.
     */
    private void findViewByIds(View rootView) {
        mParentLayout = (LinearLayout) rootView.findViewById(R.id.parent_container);
        mImage = (CircularNetworkImageView) rootView.findViewById(R.id.notification_image);
        mTitleTextView = (TextView) rootView.findViewById(R.id.titleView);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.descriptionView);
        mGotItContainer = (FrameLayout) rootView.findViewById(R.id.btn_container);
        mBtnGotIt = (TextView) rootView.findViewById(R.id.view_btn);
        mDummyView = rootView.findViewById(R.id.dummy_view);
    }

    /**
     * Method to set values in the dialog views
     */
    private void setValuesInView() {
        // The loader comes from the application context rather than the activity. The url is set
        // even when it will be hidden below.
        mImage.setImageUrl(mImageUrl, VolleyHelper.getInstance(SaharaApplication.getInstance().getApplicationContext()).getImageLoader());
        if (null != mLato && null != mLatoBold) {
            mTitleTextView.setTypeface(mLatoBold);
            mDescriptionTextView.setTypeface(mLato);
        }
        mTitleTextView.setText(mTitle);
        mDescriptionTextView.setText(mDescription);

        // A null, empty or invalid url turns the button into "got it", which only dismisses.
        if (null == mUrl || mUrl.equalsIgnoreCase("") || !URLUtil.isValidUrl(mUrl)) {
            mBtnGotIt.setText(getResources().getString(R.string.got_it));
            mBtnGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        } else {
            mBtnGotIt.setText(getResources().getString(R.string.view));
            mBtnGotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the tap does nothing and the dialog stays open. The url is
                    // checked again before the base activity is cast to HomeActivity.
                    if (AppConfiguration.isNetworkAvailable()) {
                        if (null != mUrl && !mUrl.equalsIgnoreCase("") && URLUtil.isValidUrl(mUrl))
                            ((HomeActivity) SaharaApplication.getInstance().
                                    getBaseActivity()).loadWebviewInApp(mUrl, SaharaConfiguration
                                    .getInstance().getHOME_TITLE(), "", false);
                        getDialog().dismiss();
                    }
                }
            });
        }
        // The image and its spacer view are shown or hidden together. A hidden image has height 0,
        // so it adds nothing to the content height measured later.
        if (null == mImageUrl || mImageUrl.equalsIgnoreCase("") || !URLUtil.isValidUrl(mImageUrl)) {
            mImage.setVisibility(View.GONE);
            mDummyView.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            mDummyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description : It set the height of dialog based on it's content dynamically
     */
    private void setDynamicHeightOfDialog() {
        // The listener removes itself on its first call, so sizing happens once per dialog view.
        ViewTreeObserver viewTreeObserver = mParentLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below JELLY_BEAN the whole body is skipped, so the window keeps its default
                    // size.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The content height sums the measured heights of the visible parts plus
                        // 115dp for margins. The description is measured here before any line
                        // limit is applied.
                        mContentHeight = mImage.getHeight() + mTitleTextView.getHeight() +
                                mDescriptionTextView.getHeight() + mGotItContainer.getHeight() +
                                Utils.convertDptoPixel(getActivity(), 115);
                        mScreenHeight = Utils.getDisplayHeight(getActivity());
                        // The height cap is 84% of the screen, for example 1680px on a 2000px-high
                        // display.
                        int percentHeight = (int) (0.84f * mScreenHeight);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(getDialog().getWindow().getAttributes());
                        // The dialog leaves a total of 60dp of horizontal margin, e.g. 1080px
                        // minus 180px at 3x density gives 900px.
                        lp.width = Utils.getDisplayWidth(getActivity())
                                - Utils.convertDptoPixel(getActivity(), 60);

                        // Integer division gives the title's line count: a 150px title with 50px
                        // lines gives 3. The description then gets 9 - 3 = 6 lines with an image,
                        // or 19 - 3 = 16 lines without one.
                        int titleLines = mTitleTextView.getHeight() / mTitleTextView.getLineHeight();
                        if (mImage.getVisibility() == View.VISIBLE) {
                            mDescriptionTextView.setMaxLines(9 - titleLines);
                        } else {
                            mDescriptionTextView.setMaxLines(19 - titleLines);
                        }
                        // The window height is the smaller of the content height and the 84% cap,
                        // so long content is clipped to the cap.
                        if (mContentHeight >= percentHeight) {
                            lp.height = percentHeight;
                        } else {
                            lp.height = mContentHeight;
                        }
                        getDialog().getWindow().setAttributes(lp);
                    }
                }
            });
        }
    }
}
