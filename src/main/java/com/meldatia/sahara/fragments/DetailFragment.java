package com.meldatia.sahara.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldatia.sahara.interfaces.GlobalBackPressedListener;

/**
 * Shows the page of a tapped home item in a WebView. HomeActivity adds it to the back stack under
 * DetailFragment's simple name and forwards back presses to it.
 */
public class DetailFragment extends Fragment implements GlobalBackPressedListener {
    private static final String ARG_URL = "url";
    private String mUrl;
    private WebView webView;

    public static DetailFragment newInstance(String url) {
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public DetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString(ARG_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Links followed on the page stay inside this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(mUrl);
        return webView;
    }

    /**
     * Leaves the detail page by popping the back-stack entry it was added under. After that this
     * fragment is no longer added and a further call does nothing.
     */
    @Override
    public void onBackPressedListener() {
        if (isAdded()) {
            getFragmentManager().popBackStack(DetailFragment.class.getSimpleName(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
