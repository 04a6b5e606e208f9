/*
 * Supplies the feed screen with a list of models and a list of view types. fetchData takes the
 * models from the network interactor or, unless a refresh is forced, from the serialized copy in
 * DatabaseManager. Either path ends in onTroveResponseReceived, which rebuilds both lists and
 * passes them to the observer set with setObserver. The presenter owns the two lists and reuses
 * the same objects for every result.
 */
package com.meldatia.sahara.controllers;

import android.content.Context;

import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.SaharaLogger;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.views.OnSierraResponse;
import com.meldatia.sahara.views.SierraFeedRequesterView;

import java.util.ArrayList;
import java.util.List;

public class SierraFeedsPresenterImp implements OnSierraResponse {
	private static SierraFeedsPresenterImp instance = null;
	private SierraFeedRequesterView feedRequesterView;
	private SierraFeedInteractorImp sierraFeedInteractorImp;
	private TwitterFeedInteractorImp twitterFeedInteractorImp;
	private boolean forceRefresh;

	/**
	 * View type per model, filled in the same order as mFeedItemList; the view receives these same
	 * list objects each time.
	 */
	private List<Integer> mCardsItemTypeList;
	private List<BaseModel> mFeedItemList;

	private SierraFeedsPresenterImp() {
		sierraFeedInteractorImp = new SierraFeedInteractorImp(this);
		twitterFeedInteractorImp = new TwitterFeedInteractorImp(this);
        mCardsItemTypeList = new ArrayList<>();
        mFeedItemList = new ArrayList<>();
	}

	public static SierraFeedsPresenterImp getInstance(Context mContext){
		synchronized (SierraFeedsPresenterImp.class) {
			// Every call replaces the stored presenter with a new one that has empty lists and no
			// observer, so setObserver must be called on the returned object.
			instance = new SierraFeedsPresenterImp();
		}
		return instance;
	}


	public void fetchData(Context mContext, boolean forceRefresh, int position) {
		this.forceRefresh = forceRefresh;
		if (forceRefresh)
			sierraFeedInteractorImp.fetchResponse(mContext,position);
		else {
			// A null result means there is no cached copy, and the presenter falls back to the
			// network fetch.
			List<BaseModel> baseModels = DatabaseManager.desializeBaseModel(mContext);
			if (baseModels == null)
				sierraFeedInteractorImp.fetchResponse(mContext, position);
			else
				onTroveResponseReceived(baseModels);
		}
	}


	@Override
	public void onTroveResponseReceived(List<BaseModel> troveList) {
		if (feedRequesterView == null) {
			SaharaLogger.c(SaharaConstants.DEBUG_TAG, "RESPONSE RECEIVED BUT NO REQUESTER SET IN SierraFeedsPresenterImp");
		} else {
			// Must run first, because it fills the two lists handed to the view. A null list (a
			// failed or unparsable response) leaves them as they were.
			if (troveList != null)
				setUpCardItemsListTree(troveList);
			feedRequesterView.onTroveResponseReceived(mFeedItemList,mCardsItemTypeList);
            DatabaseManager.getTweetBoxListFromDb();
		}
	}

    @Override
    public void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title) {

    }

    public void setObserver(SierraFeedRequesterView observer) {
		feedRequesterView = observer;
	}

	@Override
	public void onWeatherResponseReceived(CurrentCondition currentCondition) {

	}

	/**
	 * Clears both lists and refills them from the models in order. Each model is tried as a
	 * CardFeed and otherwise as a TwitterFeedGroup. Its type, compared ignoring case, maps
	 * "Twitter" to TWITTER_ITEM, "Gallery" to GALLERY_ITEM and any other non-null type to
	 * CARD_ITEM. For the types "news", "twitter" and "Gallery", the type list becomes CARD_ITEM,
	 * TWITTER_ITEM, GALLERY_ITEM.
	 */
	private void setUpCardItemsListTree(List<BaseModel> mListBaseModels){
        mCardsItemTypeList.clear();
        mFeedItemList.clear();
		for (int i = 0; i < mListBaseModels.size(); i++) {
            BaseModel baseModel = mListBaseModels.get(i);
            String type = "";
            try{
                type = ((CardFeed)baseModel).getType();
                mFeedItemList.add(baseModel);
            }catch(Exception e){
                // items that are not cards are Twitter feed groups
                type = ((TwitterFeedGroup)baseModel).getType();
                mFeedItemList.add(baseModel);
            }
			if (type!=null && type.equalsIgnoreCase("Twitter")){
                    mCardsItemTypeList.add(SaharaConstants.ListItemType.TWITTER_ITEM);
            }else if (type!=null && type.equalsIgnoreCase("Gallery")){
                mCardsItemTypeList.add(SaharaConstants.ListItemType.GALLERY_ITEM);
            }else if (type!=null){
				mCardsItemTypeList.add(SaharaConstants.ListItemType.CARD_ITEM);
			}
		}
	}
}
