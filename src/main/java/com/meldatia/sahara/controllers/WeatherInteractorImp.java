/*
 * Queues a Volley string request. On success it parses the body as a trove feed and passes the
 * list to the listener's onTroveResponseReceived; if there is no listener, it only logs.
 */
package com.meldatia.sahara.controllers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.SaharaLogger;
import com.meldatia.sahara.common.SaharaParser;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.views.OnSierraResponse;

import java.util.List;

public class WeatherInteractorImp implements Response.ErrorListener, Response.Listener<String>{

    /**
     * Receiver of parsed results; it may be null, in which case onResponse logs instead of
     * forwarding.
     */
    private OnSierraResponse mOnTroveResponse;

    public WeatherInteractorImp(OnSierraResponse mOnTroveResponse) {
        this.mOnTroveResponse = mOnTroveResponse;
    }

    public void fetchResponse() {
        StringRequest stringRequest = new StringRequest("", this, this);
        VolleyHelper.getInstance(SaharaApplication.getInstance().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    @Override
    public void onResponse(String response) {
        List<BaseModel> troveList = SaharaParser.parseTroveFeed(response);

        if(mOnTroveResponse==null)
            SaharaLogger.c(SaharaConstants.DEBUG_TAG,"RESPONSE RECEIVED BUT NO REQUESTER SET IN SierraFeedInteractorImp");
        else
            mOnTroveResponse.onTroveResponseReceived(troveList);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SaharaLogger.w(SaharaConstants.DEBUG_TAG,"Error:"+error.getMessage());
    }
}
