package com.meldatia.sahara.interfaces;

import android.view.View;

import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.ReachItem;

import java.util.List;

/**
 * Implemented by the activity hosting HomeFragment to open the detail of a tapped home item.
 */
public interface OnHomeItemClickListener {

    void onHomeItemClick(int position, int adapterToUse, List<BaseModel> troveList, List<ReachItem> reachItemList, View view);
}
