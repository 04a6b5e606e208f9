/*
 * Shows a card that asks the user to rate the app. Both buttons report a dismissal through
 * OnRateCardClickListener with card type 3, clear the application-wide rate-card flag, and save
 * "dontshowagain" as true. The rate button also opens the app's store page, trying the market
 * scheme first and falling back to the web store URL when no app handles it.
 */
package com.meldatia.sahara.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.model.BaseModel;

import java.util.List;

public class HomeFragmentRateCardItem extends HomeFragmentBaseItem {


    /**
     * The host is handed the card's view and a card type, which this class always passes as 3.
     */
    public interface OnRateCardClickListener {
        void onDismissRateCard(final View view, final int cardType);
    }

    private Context mContext;
    private OnRateCardClickListener mOnRateCardClickListener;

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    public HomeFragmentRateCardItem(Context context, List<BaseModel> baseModels, OnRateCardClickListener onRateCardClickListener) {
        super(context);
        this.mContext = context;
        mOnRateCardClickListener = onRateCardClickListener;
        // The "dontshowagain" flag is written to this file.
        mPrefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // One editor is opened here and reused by both buttons.
        mEditor = mPrefs.edit();
    }

    public int getViewType(int position) {
        return SaharaConstants.ListItemType.RATE_ITEM;
    }

    public View getRateCardView(int position, View v, ViewGroup parent) {
        // Views are inflated and wired only when there is no recycled view; a recycled one is
        // returned as is, with the listeners it already has.
        if (v == null) {
            v = prepareView(R.layout.layout_rating, parent);
            initRateCardViews(v);
        }

        return v;
    }

    private void initRateCardViews(final View convertView) {

        TextView rateText = (TextView) convertView
                .findViewById(R.id.rateTextView);
        rateText.setTypeface(mLatoBoldFont);

        TextView rateTextCancel = (TextView) convertView
                .findViewById(R.id.txt_rate_cancel);
        rateTextCancel.setTypeface(mLatoBoldFont);

        TextView rateTextOk = (TextView) convertView
                .findViewById(R.id.txt_rate);
        rateTextOk.setTypeface(mLatoBoldFont);

        LinearLayout rateButton = (LinearLayout) convertView
                .findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs before the store launch, so the card is dismissed whichever store target
                // opens.
                mOnRateCardClickListener.onDismissRateCard(convertView, 3);
                SaharaApplication.getInstance().setRateCardAdded(false);
                try {
                    // The market scheme needs an app that handles it; without one
                    // ActivityNotFoundException is thrown and the web URL is opened instead.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + mContext.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + mContext.getPackageName())));
                }

                if (mEditor != null) {
                    mEditor.putBoolean("dontshowagain", true);
                    // commit writes synchronously, so the flag is stored when this returns.
                    mEditor.commit();
                }

            }
        });

        LinearLayout buttonCancel = (LinearLayout) convertView
                .findViewById(R.id.btn_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel does the same as rate except for opening the store, so either choice sets
                // the same flag.
                mOnRateCardClickListener.onDismissRateCard(convertView, 3);
                SaharaApplication.getInstance().setRateCardAdded(false);
                if (mEditor != null) {
                    mEditor.putBoolean("dontshowagain", true);
                    mEditor.commit();
                }

            }
        });
    }
}
