/*
 * Shows one push notification's details, fetched with Volley. newInstance stores the notification
 * Uri. onCreate reads it back. onCreateView binds the views and starts a GET built from a base
 * URL, the Uri's last path segment and a saved token. On success, fields of the JSON "item" object
 * fill the title, description, image and link. The tick button appears only when there is a link.
 * Cross and tick clicks go to the host activity through NotificationFragmentListener.
 */
package com.meldatia.sahara.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.customviews.AgendaCircularImageView;
import com.meldatia.sahara.interfaces.NotificationFragmentListener;
import com.meldatia.sahara.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view listens for touch events. if the user touches the cross image, we close the dialog or
 * if the user touches the tick, call NotificationFragmentListener#onPositive(Uri)
 */
public class DetailedNotificationFragment extends Fragment implements View.OnClickListener {

  // the fragment initialization parameters
  private static final String ARG_SCHEME = "arg1";
  private ImageButton positiveButton;
  private ImageButton negativeButton;
  private ProgressBar progressBar;
  private NotificationFragmentListener mNotificationFragmentListener;
  /**
   * Only the last path segment of this Uri is used, as the notification id in the request URL.
   */
  private Uri scheme;
  private TextView mDescription;
  private AgendaCircularImageView mImage;
  private TextView mTitle;
  private String title;
  private String description;
  private String converted;
  private String link;
  private View separator;
  private ScrollView contentParent;

  // set listeners for getting the detail for notification from reach.
  private Response.Listener<String> pushDataSuccess = new Response.Listener<String>() {
    @Override
    public void onResponse(String response) {
      // A null body, or one that is not JSON, returns early. The progress bar then stays visible
      // and the content stays hidden.
      if (response == null) {
        return;
      }
      JSONObject jobj = null;
      try {
        jobj = new JSONObject(response);
        jobj = jobj.getJSONObject("item");
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if (jobj == null) {
        return;
      }
      // retrieve information from the response
      title = jobj.optString("title");
      description = jobj.optString("description");
      converted = jobj.optString("converted");
      link = jobj.optString("link");

      setValues();
    }
  };

  /**
   * Errors are ignored, so a failed request leaves the view in its loading state.
   */
  private Response.ErrorListener pushDataFailure = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {

    }
  };

  public static final DetailedNotificationFragment newInstance(Uri scheme) {
    DetailedNotificationFragment fragment = new DetailedNotificationFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_SCHEME, scheme);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The host activity must implement NotificationFragmentListener, or this cast throws
   * ClassCastException.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // To handle the results in the activity.
    mNotificationFragmentListener = (NotificationFragmentListener) activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // scheme stays null without arguments, and getFullPushUrl would then fail. Always create
      // this fragment through newInstance.
      scheme = getArguments().getParcelable(ARG_SCHEME);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.notification_image_format, container, false);
    findViewByIds(view);
    fetchNotificationData();
    return view;
  }

  private void fetchNotificationData() {
    // since we have to load fragment, keep the container of information invisible.
    contentParent.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // setting listeners for the volley queue.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, getFullPushUrl(),
        pushDataSuccess, pushDataFailure);
    // The request goes on the shared queue built from the application context. Volley calls
    // pushDataSuccess later on the main thread.
    VolleyHelper.getInstance(SaharaApplication.getInstance().getApplicationContext())
        .getRequestQueue().add(stringRequest);
  }

  private String getFullPushUrl() {
    StringBuffer builder = new StringBuffer();
    // The base URL can be overridden with the system property "sahara.notifications.url". For a
    // Uri whose last segment is 42, the result is that base, then "/42?token=", then the stored
    // token.
    builder.append(System.getProperty("sahara.notifications.url", "https://api.example/media/notifications"))
        .append("/")
        .append(scheme.getLastPathSegment())
        .append("?token=")
        .append(Utils.loadString("TOKEN"));
    return builder.toString();
  }

  private void findViewByIds(View parentView) {
    mDescription = (TextView) parentView.findViewById(R.id.notification_message);
    mDescription.setTypeface(SaharaApplication.getInstance().getmLatoLightFont(), Typeface.NORMAL);
    mImage = (AgendaCircularImageView) parentView.findViewById(R.id.notification_image);
    mImage.setBorderColor(getActivity().getResources().getColor(R.color.color_white));
    mTitle = (TextView) parentView.findViewById(R.id.notification_message_name);
    mTitle.setTypeface(SaharaApplication.getInstance().getmLatoRegularFont(), Typeface.NORMAL);

    negativeButton = (ImageButton) parentView.findViewById(R.id.cross_button);
    negativeButton.setOnClickListener(this);
    positiveButton = (ImageButton) parentView.findViewById(R.id.positive_button);
    positiveButton.setOnClickListener(this);
    separator = parentView.findViewById(R.id.separator);
    contentParent = (ScrollView) parentView.findViewById(R.id.data_parent);
    progressBar = (ProgressBar) parentView.findViewById(R.id.data_progress);
  }

  private void setValues() {
    contentParent.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    // The separator shows if either the title or the description has text.
    if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
      separator.setVisibility(View.VISIBLE);
    } else {
      separator.setVisibility(View.GONE);
    }
    // Each literal backslash-n pair in the text becomes two line breaks. "Hi\nthere" shows as
    // "Hi", a blank line, then "there".
    mTitle.setText(title.replace("\\n", "\n\n"));
    mDescription.setText(description.replace("\\n", "\n\n"));
    mImage.setImageUrl(converted, VolleyHelper.getInstance(
        SaharaApplication.getInstance().getApplicationContext()).getImageLoader());

    // The tick button shows only for a non-empty link, so onClick parses a real link.
    if (link != null && !TextUtils.isEmpty(link)) {
      positiveButton.setVisibility(View.VISIBLE);
    } else {
      positiveButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks are routed by view id. Both buttons share this listener.
    if (v.getId() == R.id.cross_button) {
      mNotificationFragmentListener.onNegative();
    } else if (v.getId() == R.id.positive_button) {
      mNotificationFragmentListener.onPositive(Uri.parse(link));
    }
  }
}
