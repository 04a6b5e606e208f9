/*
 * Feeds a mixed home list in which each row's type comes from a parallel integer list. getView
 * hands Twitter, gallery and card rows to three helper objects built once in the constructor over
 * the same model list. Positions index both lists, so the type list and the model list must stay
 * aligned. update swaps in new lists and refreshes the list.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.meldatia.sahara.R;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends BaseAdapter implements SaharaConstants.ListItemType {

    private List<BaseModel> baseModels = new ArrayList<BaseModel>();
    private Animation animation;
    private List<Integer> mItemTypeList = new ArrayList<>();
    private TwitterRotatorItem mTwitterRotatorItem = null;
    private HomeFragmentCardItem mHomeFragmentCardItem;
    private HomeFragmentGalleryItem mHomeFragmentGalleryItem;
    private boolean mFirstDisplay;

    /**
     * The card helper casts context to CardThumbCallback, so the context passed here must
     * implement it. position is forwarded as the menu index that chooses the card screen title.
     */
    public HomeFragmentAdapter(Context context, List<BaseModel> baseModels, List<Integer> cardItemTypeList, int position) {
        mItemTypeList = cardItemTypeList;
        this.baseModels = baseModels;
        animation = AnimationUtils.loadAnimation(context, R.anim.list_up_from_bottom);
        mHomeFragmentCardItem = new HomeFragmentCardItem(context, baseModels, position);
        mTwitterRotatorItem = new TwitterRotatorItem(context, baseModels, this);
        mHomeFragmentGalleryItem = new HomeFragmentGalleryItem(context, baseModels);
    }

    @Override
    public int getCount() {
        // The row count comes from the type list, not the models, so getItem fails with
        // IndexOutOfBoundsException if baseModels is shorter.
        return mItemTypeList.size();
    }

    @Override
    public BaseModel getItem(int position) {
        return baseModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mItemTypeList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Uses reflection to count the constants declared in ListItemType, so adding a constant
        // there raises the count automatically. Each type id must stay below this count, as
        // BaseAdapter requires.
        return SaharaConstants.ListItemType.class.getDeclaredFields().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        // Only the Twitter, gallery and card types build a view here.
        switch (rowType) {
            case TWITTER_ITEM:
                convertView = mTwitterRotatorItem.getTwitterView(position, convertView, parent);
                break;
            case GALLERY_ITEM:
                convertView = mHomeFragmentGalleryItem.getGalleryView(position, convertView, parent);
                break;
            case CARD_ITEM:
                convertView = mHomeFragmentCardItem.getCardView(position, convertView, parent);
                break;
        }
        // For any other type, convertView is returned unchanged and may be null.
        return convertView;
    }

    /**
     * A null argument keeps the current list, so a caller can replace only the types or only the
     * models.
     */
    public void update(List<BaseModel> baseModels, List<Integer> mCardsItemTypeList) {
        if (mCardsItemTypeList != null) {
            mItemTypeList = mCardsItemTypeList;
        }
        if (baseModels != null) {
            this.baseModels = baseModels;
        }
        notifyDataSetChanged();
    }
}
