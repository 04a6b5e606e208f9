/*
 * Holds one shared presenter that owns a Twitter feed interactor and an observer view, created
 * lazily under a class lock. The feed callbacks and fetchData have empty bodies, so calls made
 * through this presenter never reach the observer.
 */
package com.meldatia.sahara.controllers;

import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.weather.CurrentCondition;
import com.meldatia.sahara.views.OnSierraResponse;
import com.meldatia.sahara.views.SierraFeedRequesterView;

import java.util.List;

public abstract class ReachPresenterImp  implements OnSierraResponse {

    /**
     * Set on the first getInstance call, then returned by every later call.
     */
    private static ReachPresenterImp instance = null;
    private SierraFeedRequesterView mFeedRequesterView;
    private TwitterFeedInteractorImp mReachInteractorImp;

    private ReachPresenterImp() {
        mReachInteractorImp = new TwitterFeedInteractorImp(this);

    }

    public static ReachPresenterImp getInstance(){
        synchronized (ReachPresenterImp.class) {
            if (instance == null) {
                // The class is abstract, so the stored instance is an anonymous subclass that
                // supplies the interface's Twitter callback with an empty body.
                instance = new ReachPresenterImp() {
                    @Override
                    public void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title) {
                    }
                };
            }
        }
        return instance;
    }

    public void setObserver(SierraFeedRequesterView observer){
        mFeedRequesterView = observer;
    }

    public void fetchData(){
    }

    @Override
    public void onTroveResponseReceived(List<BaseModel> troveList) {

    }

    public void onTwitterFeedResponseReceived() {

    }

    @Override
    public void onWeatherResponseReceived(CurrentCondition currentCondition) {

    }
}
