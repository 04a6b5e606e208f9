/*
 * Displays an incoming notification in a fragment and, on a positive answer, forwards its target
 * to HomeActivity. routeToFragments runs for the launching intent and again from onNewIntent,
 * reading a title and a scheme URI from the extras. An authority of "alert-modal", compared
 * case-insensitively, selects DetailedNotificationFragment; any other authority selects
 * SimpleNotificationFragment. Both fragments go into content_pane under the same tag and report
 * back through onPositive and onNegative.
 */
package com.meldatia.sahara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.fragments.DetailedNotificationFragment;
import com.meldatia.sahara.fragments.SimpleNotificationFragment;
import com.meldatia.sahara.interfaces.NotificationFragmentListener;
import com.meldatia.sahara.util.Utils;

public class NotificationActivity extends FragmentActivity implements
		NotificationFragmentListener {

	/**
	 * Kept in fields so onPositive can fall back to the scheme of the last routed notification.
	 */
	private String receivedTitle;
	private String receivedScheme;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		Intent intent = getIntent();
		routeToFragments(intent);
	}

    protected void onStart() {
        super.onStart();
        SaharaApplication.getInstance().setAppAlive(true);
    }

    protected void onPause() {
        super.onPause();
        SaharaApplication.getInstance().setAppAlive(false);
    }

    protected void onResume() {
        super.onResume();
        SaharaApplication.getInstance().setAppAlive(true);
    }

	/*
	 * this is the method called when a new intent is delivered to the running activity
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		routeToFragments(intent);
	}

	/*
	 * method to route the message to appropriate fragment
	 */
	private void routeToFragments(Intent intent) {

		// With a null intent the title and scheme from the previous call are reused.
		if (intent != null) {
			receivedTitle = intent.getStringExtra("notificationTitle");
			receivedScheme = intent.getStringExtra("notificationSche");
		}

		Uri schematicUri = Uri.parse(receivedScheme);

		if (schematicUri.getAuthority().equalsIgnoreCase("alert-modal")) {
			Utils.replaceFragmentUsingFade(
					getSupportFragmentManager(),
					DetailedNotificationFragment.newInstance(schematicUri),
					R.id.content_pane, "reachgen");
		} else {
			Utils.replaceFragmentUsingFade(
					getSupportFragmentManager(),
					SimpleNotificationFragment.newInstance(receivedTitle),
					R.id.content_pane, "reachgen");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onPositive(Uri uri) {
		Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
		homeIntent.putExtra("Source", "Schematic Route");

		if(uri == null){
			homeIntent.putExtra("Authoriy", Uri.parse(receivedScheme).getAuthority());
			homeIntent.putExtra("ItemID", Uri.parse(receivedScheme).getLastPathSegment());
		} else {
			homeIntent.putExtra("Authoriy", uri.getAuthority());
			homeIntent.putExtra("ItemID", uri.getLastPathSegment());
		}
		startActivity(homeIntent);
		// Finishing here leaves HomeActivity in front instead of this notification screen.
		finish();
	}

	@Override
	public void onNegative() {
		finish();
	}
}
