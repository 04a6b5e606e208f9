package com.meldatia.sahara.views;

import com.meldatia.sahara.model.BaseModel;

import java.util.List;

/**
 * The view that shows a parsed feed together with the item type of each row.
 */
public interface SierraFeedRequesterView {

    void onTroveResponseReceived(List<BaseModel> baseModels, List<Integer> mCardsItemTypeList);
}
