/*
 * Shows one video full screen under a custom action bar, then closes itself. onCreate reads the
 * "url" extra, builds the action bar, and places a FragmentVideo into fragment_holder with a fade.
 * The application's alive flag is set true in onStart and onResume and false in onPause. onPause
 * also calls finish, so the screen does not stay in the back stack once it leaves the foreground.
 */
package com.meldatia.sahara.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.fragments.DetailFragment;
import com.meldatia.sahara.fragments.FragmentVideo;
import com.meldatia.sahara.util.Utils;

public class VideoContainerActivity extends FragmentActivity {
    private RelativeLayout mBackButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        buildActionBar();
        // getCustomView only returns the bar inflated in buildActionBar, so this must run after
        // it. Hiding the menu icon leaves no drawer entry on this screen.
        getActionBar().getCustomView().findViewById(R.id.menu_icon).setVisibility(View.GONE);

        String uriString = null;
        if (getIntent() != null) {
            uriString = getIntent().getStringExtra("url");
        }
        // The extra is read only when an intent exists; the video fragment receives whatever Uri
        // this produces.
        Uri uri = Uri.parse(uriString);
        Fragment videoFragment = FragmentVideo.newInstance(uri);
        // The fragment is tagged with DetailFragment's simple name rather than FragmentVideo's, so
        // any lookup by tag must use that name.
        Utils.replaceFragmentUsingFade(getSupportFragmentManager(), videoFragment, R.id.fragment_holder,
                DetailFragment.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SaharaApplication.getInstance().setAppAlive(true);
        // The listener is set again on every resume, replacing the earlier one. Because
        // buildActionBar sets this layout to GONE, it can only fire if something makes the layout
        // visible again.
        mBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        SaharaApplication.getInstance().setAppAlive(true);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaharaApplication.getInstance().setAppAlive(false);
        // Finishing here means switching apps or turning off the screen ends the video screen
        // rather than pausing it.
        finish();
    }

    @SuppressLint("InflateParams")
    private void buildActionBar() {
        // Inflating with a null parent drops the root's XML layout params, so explicit
        // MATCH_PARENT params are set further down before the view is attached.
        RelativeLayout mActionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_action_bar, null);

        // HTML-decodes the entity for a less-than sign, which is used as the back arrow glyph.
        String backTextCarrotSign = "" + Html.fromHtml("&lt");

        TextView backTxt = (TextView) mActionBarLayout.findViewById(R.id.txt_back);
        TextView backTxtIcon = (TextView) mActionBarLayout.findViewById(R.id.txt_back_icon);
        mBackButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.back_button);
        mBackButtonLayout.setVisibility(View.GONE);
        ImageButton menubutton = (ImageButton) mActionBarLayout.findViewById(R.id.menu_icon);
        // Color.parseColor throws IllegalArgumentException if the configured color string is not a
        // valid color. SRC_ATOP tints the icon's opaque pixels with that color.
        int newColor = Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl());
        menubutton.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        backTxt.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        backTxtIcon.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());

        backTxt.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        backTxtIcon.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));

        backTxtIcon.setText(backTextCarrotSign);
        backTxt.setText(getResources().getString(R.string.string_back));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mActionBarLayout.setLayoutParams(param);

        getActionBar().setCustomView(mActionBarLayout);
        // The custom view must already be set before display options are changed.
        modifyActionBar();

        TextView actionBartitle = (TextView) mActionBarLayout.findViewById(R.id.txt_title);
        actionBartitle.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        actionBartitle.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
    }

    private void modifyActionBar() {
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderBackground())));
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        // setDisplayOptions with a single flag replaces the whole option mask, so only the custom
        // view stays shown, whatever the setters just above enabled.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
