/*
 * Presenter that starts a weather fetch through its own WeatherInteractorImp, created with this
 * presenter as listener. Of the three callbacks, only onWeatherResponseReceived has a body, and it
 * only logs when no observer is set. The trove and Twitter callbacks are empty.
 */
package com.meldatia.sahara.controllers;

import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.SaharaLogger;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.views.OnSierraResponse;
import com.meldatia.sahara.views.SierraFeedRequesterView;

import java.util.List;

public class WeatherPresenterImp  implements OnSierraResponse {

    private static WeatherPresenterImp instance = null;
    private SierraFeedRequesterView mFeedRequesterView;
    private WeatherInteractorImp mWeatherInteractorImp;

    private WeatherPresenterImp() {
        mWeatherInteractorImp = new WeatherInteractorImp(this);
    }

    public static WeatherPresenterImp getInstance(){
        synchronized (WeatherPresenterImp.class) {
            // Each call builds a new presenter with its own interactor and no observer, so
            // setObserver must be called on the returned object.
            instance = new WeatherPresenterImp();
        }
        return instance;
    }

    public void fetchData(){
        mWeatherInteractorImp.fetchResponse();
    }

    @Override
    public void onTroveResponseReceived(List<BaseModel> troveList) {

    }

    @Override
    public void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title) {

    }

    @Override
    public void onWeatherResponseReceived(CurrentCondition currentCondition) {
        if (mFeedRequesterView == null) {
            SaharaLogger.c(SaharaConstants.DEBUG_TAG, "RESPONSE RECEIVED BUT NO REQUESTER SET IN SierraFeedsPresenterImp");
        }
    }

    public void setObserver(SierraFeedRequesterView observer) {
        mFeedRequesterView = observer;
    }
}
