/*
 * Shows the push alert channels with the user's current subscriptions, and the app version.
 * onAttach takes the channel list from SaharaConfiguration. onCreateView inflates the layout,
 * finds the views, builds the adapter and fills in subscriptions from CarnivalPushManager.
 * isVisibleToUser is set true in onCreateView and onResume, and false in onPause, onStop and
 * onDestroyView.
 */
package com.meldatia.sahara.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.adapters.SettingsAdapter;
import com.meldatia.sahara.common.CarnivalPushManager;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.model.PushAlertChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * AppSettingsFragment is responsible for organization level settings. On this fragment user can
 * enable/disable push notifications for selected organization.
 */
public class AppSettingsFragment extends Fragment {
  private boolean isVisibleToUser = false;
  private ListView mListView; // for organization settings
  private ProgressDialog mProgressDialog;
  private SettingsAdapter mSettingsAdapter;
  private Context mContext;
  private View settingsView = null;
  private List<PushAlertChannel> pushAlertChannels;
  private TextView mSettingsVersion;

  /**
   * True between view creation or resume and the next pause, stop or view destruction.
   */
  public boolean isVisibleToUser() {
    return isVisibleToUser;
  }

  @Override
  public void onAttach(Context context) {
    this.mContext = context;
    // This must run before onCreateView, because doSettingsFunction passes this list to the
    // adapter.
    this.pushAlertChannels = SaharaConfiguration.getInstance().getPushAlertsChannels();

    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    isVisibleToUser = true;
    settingsView = inflater.inflate(R.layout.view_settings_layout, container, false);
    // Views must be found before doSettingsFunction, which uses mListView and mSettingsVersion.
    initializeIds(settingsView);
    doSettingsFunction();
    return settingsView;
  }

  private void doSettingsFunction() {
    // The adapter starts with no subscriptions. getCurrentSubscriptions fills them in right after.
    mSettingsAdapter = new SettingsAdapter(getActivity(), pushAlertChannels, null);
    mListView.setAdapter(mSettingsAdapter);

    getCurrentSubscriptions();

    String version = null;
    try {
      // A versionName of "2.1" shows as "v2.1". If the package is not found, the text is left as
      // it was.
      version = "v" + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
      mSettingsVersion.setText(version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void initializeIds(View settingsView) {
    mListView = (ListView) settingsView.findViewById(R.id.settings_list);
    mSettingsVersion = (TextView) settingsView.findViewById(R.id.view_settings_version);
  }

  /**
   * Get subscribed channel for logged in user and populate settings list from local data.
   */
  public void getCurrentSubscriptions() {

    // The dialog is shown and dismissed within this one call, around the subscription lookup,
    // which returns its result directly.
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setCancelable(false);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setMessage("Loading");
    mProgressDialog.show();

    ArrayList<String> channels =
        CarnivalPushManager.getCurrentSubscriptions(getActivity());
    // mSettingsAdapter must already exist, so call this only after doSettingsFunction has run.
    mSettingsAdapter.updateData(pushAlertChannels, channels);

    mProgressDialog.dismiss();
    mProgressDialog = null;
  }

  @Override
  public void onResume() {
    isVisibleToUser = true;
    super.onResume();
  }

  @Override
  public void onPause() {
    isVisibleToUser = false;
    super.onPause();
  }

  @Override
  public void onStop() {
    isVisibleToUser = false;
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    isVisibleToUser = false;
    super.onDestroyView();
  }

  /**
   * The arguments bundle is empty. Channels come from SaharaConfiguration in onAttach, not from
   * arguments.
   */
  public static AppSettingsFragment newInstance() {
    Bundle args = new Bundle();
    AppSettingsFragment fragment = new AppSettingsFragment();
    fragment.setArguments(args);
    return fragment;
  }
}
