/*
 * Fetches one group feed over Volley and hands the parsed models to an OnSierraResponse listener.
 * fetchResponse looks up the URL by menu position and queues a JSON request with this object as
 * both the success and the error listener. onResponse then parses the body with the stored
 * Context, and onErrorResponse reports null, so the listener gets either a parsed list or null.
 */
package com.meldatia.sahara.controllers;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.SaharaLogger;
import com.meldatia.sahara.common.SaharaParser;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.views.OnSierraResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SierraFeedInteractorImp implements Response.ErrorListener, Response.Listener<JSONObject> {

    private OnSierraResponse mOnTroveResponse;
    /**
     * Context of the latest fetchResponse call, which onResponse uses for parsing. A later fetch
     * replaces it for any earlier response still pending.
     */
    private Context context;

    private ArrayList<String> mOldListNotificationIds;
    private ArrayList<String> mNewListNotificationIds;

    public SierraFeedInteractorImp(OnSierraResponse onTroveResponse) {
        // Every result goes to this listener, and neither callback checks it for null.
        mOnTroveResponse = onTroveResponse;
    }


    public void fetchResponse(Context mContext, int position) {
        // position indexes the configured menu list. A null request body makes Volley send a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(SaharaConfiguration.getInstance().getMENU_LIST()
                .get(position).getUrl(), null, this, this);
        // The queue is taken from the application context; the caller's context is kept only for
        // parsing.
        VolleyHelper.getInstance(SaharaApplication.getInstance().getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
        this.context = mContext;
    }



    @Override
    public void onErrorResponse(VolleyError error) {
        // Failures are logged, and the listener gets a null list, as for a feed that does not parse.
        SaharaLogger.w(SaharaConstants.DEBUG_TAG, "Error:" + error.getMessage());
        mOnTroveResponse.onTroveResponseReceived(null);
    }

    @Override
    public void onResponse(JSONObject response) {
        List<BaseModel> troveList = SaharaParser.parseGroupFeeds(response,context);
        mOnTroveResponse.onTroveResponseReceived(troveList);
    }

    private ArrayList<String> prepareListOfNotificationIds(List<BaseModel> mListBaseModels){
        ArrayList<String> mListNotificationIds = new ArrayList<>();
        for(int i=0;i<mListBaseModels.size();i++){
            CardFeed cardFeed = (CardFeed)mListBaseModels.get(i);
            mListNotificationIds.add(i,cardFeed.getArticleId());
        }
        return mListNotificationIds;
    }
}
