/*
 * Menu screen that lists the entries from SaharaConfiguration's menu list. On a tap it closes
 * itself and asks the base activity, cast to HomeActivity, to show the chosen screen, or opens
 * NetworkErrorActivity when there is no connection. Each entry's screen string maps to a
 * MenuScreen constant, and the capitalised and lower-case spellings share a branch. While it is
 * resumed it is the remote-config listener, so menu updates reach the adapter. It also holds a
 * chain of per-row flip animations.
 */
package com.meldatia.sahara.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.adapters.MenuAdapter;
import com.meldatia.sahara.animation.RotateOnYaxixAnimation;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.MenuScreen;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.interfaces.OnRemoteConfigChangeListener;
import com.meldatia.sahara.model.menu.SaharaMenu;
import com.meldatia.sahara.util.NetworkReachability;

import java.util.List;
import java.util.Timer;

public class MenuActivity extends FragmentActivity implements OnRemoteConfigChangeListener {
    private ListView menuListView;
    /**
     * Starts at -1 so the first increment in animateItems targets row 0.
     */
    private int position = -1;
    private int textSpacing = -20;
    private Thread mListThread;
    private List<SaharaMenu> menuList;
    private TextView menuCrossButton;
    private RelativeLayout mianContaionerLayout;
    private Timer timer;
    private MenuAdapter mMenuAdapter;
    private SaharaConfiguration mSaharaConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_layout);

        mSaharaConfiguration = SaharaConfiguration.getInstance();
        Intent intent = getIntent();

        // When the activity is opened from a link, the auth_code query parameter is shown in a
        // toast; if that parameter is absent, "" + null makes the toast read "null".
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String authCode = intent.getData().getQueryParameter("auth_code");
            Toast.makeText(getApplicationContext(), "" + authCode, Toast.LENGTH_LONG).show();
        }
        menuListView = (ListView) findViewById(R.id.menu_list_view);
        menuCrossButton = (TextView) findViewById(R.id.menu_cross_button);
        mianContaionerLayout = (RelativeLayout) findViewById(R.id.container_menu);
        Typeface latoLight = SaharaApplication.getInstance().getmLatoLightFont();
        menuCrossButton.setTypeface(latoLight);
        // Called after the views are looked up, because it sets the adapter on the list and a
        // colour on the container.
        setDataInList();

        if (SaharaApplication.getInstance().getGaTracker() != null) {
            SaharaApplication.getInstance().getGaTracker().logEvent("View", "Menu", "", 0L);
        }
    }

    private void setDataInList() {
        // Taps resolve positions against this list; onRemoteConfigUpdate has the adapter refill it.
        menuList = SaharaConfiguration.getInstance().getMENU_LIST();
        mianContaionerLayout.setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorAccentDark()));
        mMenuAdapter = new MenuAdapter(MenuActivity.this, menuList);
        menuListView.setAdapter(mMenuAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as in the foreground; onPause clears the flag again.
        SaharaApplication.getInstance().setAppAlive(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SaharaApplication.getInstance().setAppAlive(false);
    }

    @Override
    protected void onResume() {
        SaharaApplication.getInstance().setAppAlive(true);
        // The listener is registered on every resume, so menu updates arrive while this screen is
        // in front.
        mSaharaConfiguration.setOnRemoteConfigChangeListener(this);

        // The click handler is installed in onResume, so it is in place each time the screen
        // returns to the front.
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // finish only schedules the menu's closing; the code below still runs and switches
                // screens on HomeActivity.
                finish();
                try {
                    boolean isNetworkConnected = NetworkReachability.checkInternetConnectivity(MenuActivity.this);
                    if (isNetworkConnected) {
                        // The tapped position indexes menuList, the same list the adapter is built
                        // from.
                        String screen = menuList.get(position).getScreen();
                        // valueOf throws IllegalArgumentException for a screen name with no
                        // matching constant; the catch below absorbs it, so the tap only closes
                        // the menu. For example "webview" selects the webview branch and loads
                        // that entry's URL and title.
                        MenuScreen menuOption = MenuScreen.valueOf(screen);

                        switch (menuOption) {

                            // A feed entry passes its list position and title to loadHomeFragment,
                            // with null as the first argument.
                            case SierraFeed:
                            case sierrafeed:
                                ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadHomeFragment(null, position, menuList.get(position).getTitle());
                                break;

                            case WebView:
                            case webview:
                                ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebview(menuList.get(position).getUrl(), menuList.get(position).getTitle());
                                break;

                            case Settings:
                            case settings:
                                ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadSettingsFragment(null);
                                break;


                            case Slack:
                            case slack:
                                ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).startSlack(menuList.get(position).getUrl());

                                break;

                            case Traffic:
                            case traffic:
                                ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).showTrafficMapScreen(menuList.get(position), SaharaConfiguration.getInstance().getMaxMap());
                                break;
                        }
                    } else {
                        // With no connection the chosen screen is not opened and the network error
                        // screen starts instead.
                        Intent newIntent = new Intent(MenuActivity.this, NetworkErrorActivity.class);
                        startActivity(newIntent);
                    }
                } catch (Exception e) {
                }

            }
        });
        menuListView.setDividerHeight(getResources().getColor(R.color.color_transparent));

        // The cross button closes the menu without choosing an entry.
        menuCrossButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MenuActivity.this.finish();
            }
        });
        super.onResume();
    }

    /**
     * Advances to the next row and flips its title from 90 to 0 degrees; getChildAt counts only
     * rows currently on screen, so the chain stops at the first row that is not shown.
     */
    private void animateItems() {
        ++position;
        View view = menuListView.getChildAt(position);
        if (view != null) {
            TextView txtTitle = (TextView) view.findViewById(R.id.menu_item_text);
            applyRotation(txtTitle, 90, 0);
        }
    }

    private void applyRotation(View view, float start, float end) {

        // The rotation pivots on the view's centre; a title 200 px wide turns around x = 100.
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        final RotateOnYaxixAnimation rotation =
                new RotateOnYaxixAnimation(start, end, centerX, centerY, 310.0f, true);

        rotation.setDuration(300);
        // fillAfter keeps the view at its end angle of 0 degrees once the 300 ms rotation has
        // finished.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(view));
        view.startAnimation(rotation);
    }

    /**
     * Listener that chains each row's flip to the next row when it finishes.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private View mView;

        public DisplayNextView(View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Chain the rotation on to the next visible menu row
            if (mMenuAdapter.getCount() - 1 > position) {
                // With 5 adapter items the chain continues after rows 0 to 3 and stops once row 4
                // finishes, since 4 > 4 is false.
                animateItems();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            mView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRemoteConfigUpdate(List<SaharaMenu> mMenuItemList) {
        // Forwards the new menu items to the adapter; this runs once onResume has registered this
        // activity with SaharaConfiguration.
        mMenuAdapter.update(mMenuItemList);
    }
}
