/*
 * Three separate result callbacks; nothing here fixes the order in which they arrive or requires
 * all three to arrive.
 */
package com.meldatia.sahara.views;

import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.weather.CurrentCondition;

import java.util.List;

/**
 * Receives the results of the feed, Twitter and weather requests.
 */
public interface OnSierraResponse {

    void onTroveResponseReceived(List<BaseModel> troveList);

    void onTwitterFeedResponseReceived(List<TweetBox> tweetBoxes, int position, String title);

    /**
     * CurrentCondition has no members, so the call itself is all the receiver learns.
     */
    void onWeatherResponseReceived(CurrentCondition currentCondition);
}
