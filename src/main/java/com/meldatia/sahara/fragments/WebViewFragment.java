/*
 * Shows a web page inside a fragment. newInstance packs a url, a source tag and a flag into the
 * arguments, and onCreate reads them back. onCreateView sets up a WebView that keeps link
 * navigation inside itself and shows a progress bar, tidies the url, then loads it. It also shows
 * or hides the menu button in the activity's custom action bar, restores the back and menu buttons
 * when the view goes, and destroys the WebView in onDestroy.
 */
package com.meldatia.sahara.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.meldatia.sahara.R;

public class WebViewFragment extends Fragment {
    private WebView webView;
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static String WEB_URL = "url";
    private static String SOURCE = "source";
    private static String PN_PAGE = "pn_page";
    private String URL;
    private String mSource;
    private ImageButton menubutton;
    private ProgressBar progressBar;
    private boolean isPNPage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        URL = getArguments().getString(WEB_URL);
        mSource = getArguments().getString(SOURCE);
        isPNPage = getArguments().getBoolean(PN_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView =(ViewGroup) inflater.inflate(R.layout.webview_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.webViewSierra);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the link itself keeps every navigation inside this
            // WebView, and the progress bar reappears for each link.
            public boolean shouldOverrideUrlLoading(WebView view, String URL) {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(URL);
                return true;
            }
            // Hide the progress bar once the page has finished loading
            public void onPageFinished (WebView view, String url){
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // Starts the page at 100 percent scale.
        webView.setInitialScale(100);
        // Must run before loadUrl because it rewrites URL.
        protocolCheck();

        webView.loadUrl(URL);
        // Requires an AppCompatActivity whose support action bar has a custom view containing
        // menu_icon.
        AppCompatActivity appCompatActivity=(AppCompatActivity)getActivity();
        menubutton=(ImageButton)appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.menu_icon);
        // The menu button shows only for the source "WEB_SOURCE_APP", matched case-insensitively;
        // a null source throws here.
        if(mSource.equalsIgnoreCase("WEB_SOURCE_APP"))
            menubutton.setVisibility(View.VISIBLE);
        else menubutton.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * this method checks protocol prefix of given url
     * if protocol is https then it strips spaces, keeping the secure protocol
     */
    private void protocolCheck(){
        String securedProtStr="https://";
        if(URL.startsWith(securedProtStr)) {
            URL=URL.replaceAll(" ","");
        }
    }

    public static final WebViewFragment newInstance(String url, String source, boolean PNPage)
    {
        WebViewFragment fragment = new WebViewFragment();
        // The capacity of 1 is only a hint; the bundle grows to hold all three entries.
        final Bundle bundle = new Bundle(1);
        bundle.putString(WEB_URL, url);
        bundle.putString(SOURCE, source);
        bundle.putBoolean(PN_PAGE,PNPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Only when the back stack holds an entry, the back button is hidden and the menu button
        // shown again as this view goes away.
        if(getActivity().getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            AppCompatActivity appCompatActivity=(AppCompatActivity)getActivity();
            appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.back_button).setVisibility(View.GONE);
            appCompatActivity.getSupportActionBar().getCustomView().findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A blank page is loaded before the WebView is destroyed.
        webView.loadData("","text/html","utf-8");
        webView.destroy();
    }
}
