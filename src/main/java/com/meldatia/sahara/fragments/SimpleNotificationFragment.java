/*
 * Shows a notification made of a title, a highlight and a row of positive and negative buttons,
 * all built from one string argument. newInstance stores the string in the arguments bundle.
 * onCreate reads it back and splits it, and onCreateView binds the views, fills in the first two
 * pieces and slides the button row into view. Button clicks go to the host activity, which
 * onAttach casts to NotificationFragmentListener, so the host must implement that interface.
 */
package com.meldatia.sahara.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.interfaces.NotificationFragmentListener;

public class SimpleNotificationFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_INPUT_DATA = "param1";
    private NotificationFragmentListener mNotificationFragmentListener;
    private String inputData;
    /**
     * Holds two empty strings until formData replaces it in onCreate with the split pieces, which
     * can number zero, one or more.
     */
    private String[] inputDataArray = {"",""};
    private TextView notificationTitle;
    private TextView notificationHighlight;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SimpleNotificationFragment.
     */
    public static final SimpleNotificationFragment newInstance(String inputData) {
        SimpleNotificationFragment fragment = new SimpleNotificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INPUT_DATA, inputData);
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // NotificationFragmentListener; the listener is kept for onClick.
        mNotificationFragmentListener = (NotificationFragmentListener) activity;
    }

    /**
     * Splits the input data at line feeds: the first line is the title,
     * the second the highlight.
     */
    private void formData(){
        // For example, "Title\nWatch" gives ["Title", "Watch"] and "Title" gives ["Title"]. A lone
        // "\n" gives an empty array, because split drops trailing empty strings. Pieces after the
        // second are never shown.
        inputDataArray = inputData.split("\n");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            inputData = getArguments().getString(ARG_INPUT_DATA);
        }
        // Runs after the arguments are read, so the split sees the passed string rather than a
        // null field.
        formData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.notification, container, false);
        findViewByIds(rootView);

        setValues();

        return rootView;
    }

    private void setValues(){
        // The length checks cover split results with no second piece or with no pieces at all; a
        // missing piece shows as empty text.
        if (inputDataArray.length >= 1) {
            // Real line feeds were used up by the split, so only the two-character text "\n"
            // (backslash, n) can break a piece. Each one becomes a blank line: "A\nB" written that
            // way shows A, an empty line, then B.
            notificationTitle.setText(inputDataArray[0].replace("\\n","\n\n"));
        } else {
            notificationTitle.setText("");
        }

        if (inputDataArray.length >= 2) {
            notificationHighlight.setText(inputDataArray[1].replace("\\n","\n\n"));
        } else {
            notificationHighlight.setText("");
        }
    }

    private void findViewByIds(View rootView){
        // The button row starts 5000 pixels below its place and rises to it over one second,
        // slowing as it ends. setFillAfter keeps it at the end position.
        TranslateAnimation anim = new TranslateAnimation(0f,0f,5000f,0f);
        anim.setFillAfter(true);
        anim.setInterpolator (new DecelerateInterpolator ());
        anim.setDuration (1000L);
        notificationTitle = (TextView)rootView.findViewById(R.id.notification_message);
        notificationHighlight = (TextView)rootView.findViewById(R.id.notification_message_watch);
        rootView.findViewById(R.id.positive).setOnClickListener(this);
        rootView.findViewById(R.id.negative).setOnClickListener(this);
        rootView.findViewById(R.id.notification_buttons).setAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.positive) {
            // The positive callback gets null as its argument; the negative callback takes none.
            mNotificationFragmentListener.onPositive(null);
        } else if(v.getId() == R.id.negative) {
            mNotificationFragmentListener.onNegative();
        }
    }
}
