/*
 * Base for home list row helpers. It keeps the context and caches the regular and bold fonts from
 * the application singleton at construction. Subclasses inflate row layouts through prepareView
 * and store child views in the nested holder classes.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.customviews.CustomNetworkImageView;

public class HomeFragmentBaseItem {
    protected Typeface mLatoRegularFont;
    protected Typeface mLatoBoldFont;
    protected Context mContext;

    public HomeFragmentBaseItem(Context context) {
        this.mContext = context;
        this.mLatoRegularFont = SaharaApplication.getInstance().getmLatoRegularFont();
        this.mLatoBoldFont = SaharaApplication.getInstance().getmLatoBoldFont();
    }

    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    protected View prepareView(int layoutResource, ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params are applied while the list adds the
        // row itself.
        return getLayoutInflater().inflate(layoutResource, parent, false);
    }

    /**
     * Holds a row's child views in the convertView tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView description;
        CustomNetworkImageView thumb;
    }

    static class ViewHolderCardItem {
        TextView date;
        TextView sourceName;
        TextView headerText;
        TextView description;
        CustomNetworkImageView customNetworkImageView;
    }
}
