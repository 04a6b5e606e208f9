package com.meldatia.sahara.fragments;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldatia.sahara.common.SaharaConfiguration;

/**
 * Plays one Kaltura entry in a WebView through the Kaltura iframe player. The entry id comes from
 * the "kaltura_entry_id" argument; the player address from the KALTURA settings of the
 * configuration (BASE_URL, PARTNER_ID, PLAYER_ID).
 */
public class KalturaPlayerFragment extends Fragment {
    private static final String ARG_ENTRY_ID = "kaltura_entry_id";
    private String mEntryId;
    private WebView webView;

    public KalturaPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEntryId = getArguments().getString(ARG_ENTRY_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient());
        // The chrome client lets the page's HTML5 video play inside the WebView.
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(getPlayerUrl());
        return webView;
    }

    /**
     * The iframe-embed address of the player, for example
     * BASE_URL/p/123/sp/12300/embedIframeJs/uiconf_id/456/partner_id/123?iframeembed=true&playerId=kaltura_player&entry_id=0_abc
     * for partner 123 and player 456. BASE_URL is the player host without a trailing slash.
     */
    private String getPlayerUrl() {
        SaharaConfiguration configuration = SaharaConfiguration.getInstance();
        String partnerId = configuration.getKalturaPartnerId();
        return configuration.getKalturaPlayerUrl()
                + "/p/" + partnerId
                + "/sp/" + partnerId + "00"
                + "/embedIframeJs/uiconf_id/" + configuration.getKalturaPlayerId()
                + "/partner_id/" + partnerId
                + "?iframeembed=true&playerId=kaltura_player&entry_id=" + Uri.encode(mEntryId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the page so the player stops before the view goes away.
        webView.loadData("", "text/html", "utf-8");
    }

    /**
     * Implemented by the activity hosting this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
