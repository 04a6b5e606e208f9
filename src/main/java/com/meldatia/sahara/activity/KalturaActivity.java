/*
 * Shows a Kaltura video: onCreate reads an entry id from the launching intent, builds a custom
 * action bar with a back control, and adds a KalturaPlayerFragment that receives the id as an
 * argument. onCreate hides the action bar in landscape and shows it in portrait. Both the system
 * back button and the bar's back control finish the activity.
 */
package com.meldatia.sahara.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.fragments.KalturaPlayerFragment;

public class KalturaActivity extends Activity implements KalturaPlayerFragment.OnFragmentInteractionListener {

     private TextView actionBartitle;
    private RelativeLayout mActionBarLayout;
    /**
     * Filled in onCreate from the intent extra "KALTURA_ENTRY_ID" and passed on to the player
     * fragment.
     */
    private String Entry_Id =  null;
    private RelativeLayout mBackButtonLayout;
    private ImageButton menubutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kaltura_player);
        // getExtras returns null when the intent has no extras, so this activity must always be
        // started with an extras bundle.
        Entry_Id = getIntent().getExtras().getString("KALTURA_ENTRY_ID");

        // The bar is built before the orientation check below, so hiding or showing it acts on the
        // customized bar.
        buildActionBar();

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActionBar().hide();
        } else {
            getActionBar().show();
        }

        KalturaPlayerFragment kFrag = new KalturaPlayerFragment();
        Bundle data = new Bundle();//Use bundle to pass data
        // The fragment receives the id under the lower-case key "kaltura_entry_id", not under the
        // intent's extra name.
        data.putString("kaltura_entry_id", Entry_Id);
        kFrag.setArguments(data);//Finally set arguments to fragment
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container,kFrag);
        ft.commit();

        // The tracker is null-checked first because the application does not guarantee a tracker
        // exists.
        if (SaharaApplication.getInstance().getGaTracker() != null) {
            SaharaApplication.getInstance().getGaTracker().logEvent("View", "Kaltura Video Play", "", 0L);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has no entries.
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // Back closes this activity instead of using the default back handling.
        finishKalturaActivity();
    }


    private void finishKalturaActivity(){
        KalturaActivity.this.finish();
    }

    @SuppressLint("InflateParams")
    private void buildActionBar() {
        // Inflated with a null parent, so the root's XML layout params are dropped; that is why
        // match-parent params are set on the view further down.
        mActionBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_action_bar, null);
        TextView backTxt;
        TextView backTxtIcon;
        // HTML-decodes the entity into the character shown in the back icon text view.
        String backTextCarrotSign = "" + Html.fromHtml("&lt");

        backTxt = (TextView) mActionBarLayout.findViewById(R.id.txt_back);
        backTxtIcon = (TextView) mActionBarLayout.findViewById(R.id.txt_back_icon);
        mBackButtonLayout = (RelativeLayout) mActionBarLayout.findViewById(R.id.back_button);
        mBackButtonLayout.setVisibility(View.VISIBLE);
        mBackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishKalturaActivity();

            }
        });

        menubutton = (ImageButton) mActionBarLayout.findViewById(R.id.menu_icon);
        // The menu icon from the shared action bar layout is hidden on this screen.
        menubutton.setVisibility(View.GONE);

        backTxt.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        backTxtIcon.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        // Color.parseColor throws IllegalArgumentException on an unparseable string, so the
        // configured colour must be a valid colour string.
        backTxt.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        backTxtIcon.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        backTxtIcon.setText(backTextCarrotSign);
        backTxt.setText(getResources().getString(R.string.string_back));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mActionBarLayout.setLayoutParams(param);

        getActionBar().setCustomView(mActionBarLayout);

        // Runs after the custom view is set, so the display options it applies include that view.
        modifyActionBar();

        // The title is looked up after the layout is attached and uses the configured home title.
        actionBartitle = (TextView) mActionBarLayout.findViewById(R.id.txt_title);
        actionBartitle.setTypeface(SaharaApplication.getInstance().getmLatoBoldFont());
        actionBartitle.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderControl()));
        actionBartitle.setText(SaharaConfiguration.getInstance().getHOME_TITLE());
    }

    private void modifyActionBar() {
        // The bar background comes from the configured navigation-header colour.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ApplicationColors.getInstance().getmColorNavHeaderBackground())));
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        // Only the custom view is shown in the action bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
