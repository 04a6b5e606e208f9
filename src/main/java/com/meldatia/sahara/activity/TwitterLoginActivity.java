package com.meldatia.sahara.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.meldatia.sahara.common.SaharaConfiguration;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in to Twitter with OAuth 1.0a: a request token is fetched for
 * TWITTER_CALLBACK_URL, the authorization page is shown in a WebView, and when that page
 * redirects to the callback URL its oauth_verifier is exchanged for an access token. Token and
 * secret are stored in the SHARED_PREF_NAME preferences, where the static getters read them.
 * The result is RESULT_OK after a sign-in and stays RESULT_CANCELED otherwise.
 */
public class TwitterLoginActivity extends Activity {
    private Twitter twitter;
    private RequestToken requestToken;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The callback address is not loaded; its query carries the verifier, or no
                // verifier when the user declined.
                if (url.startsWith(SaharaConfiguration.TWITTER_CALLBACK_URL)) {
                    String verifier = Uri.parse(url).getQueryParameter(SaharaConfiguration.IEXTRA_OAUTH_VERIFIER);
                    if (verifier != null) {
                        new AccessTokenTask().execute(verifier);
                    } else {
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);

        // Built the same way as the Twitter instances that later use the stored token.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(),
                SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());
        new RequestTokenTask().execute();
    }

    /**
     * Fetches the request token and then opens its authorization page.
     */
    private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {

        @Override
        protected RequestToken doInBackground(Void... params) {
            try {
                return twitter.getOAuthRequestToken(SaharaConfiguration.TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken result) {
            if (result == null) {
                Toast.makeText(TwitterLoginActivity.this, "Twitter sign-in failed", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            requestToken = result;
            webView.loadUrl(requestToken.getAuthorizationURL());
        }
    }

    /**
     * Exchanges the verifier for the access token and stores it.
     */
    private class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {

        @Override
        protected AccessToken doInBackground(String... verifier) {
            try {
                return twitter.getOAuthAccessToken(requestToken, verifier[0]);
            } catch (TwitterException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken accessToken) {
            if (accessToken == null) {
                Toast.makeText(TwitterLoginActivity.this, "Twitter sign-in failed", Toast.LENGTH_SHORT).show();
            } else {
                getTwitterPreferences(TwitterLoginActivity.this).edit()
                        .putString(SaharaConfiguration.SHARED_PREF_KEY_TOKEN, accessToken.getToken())
                        .putString(SaharaConfiguration.SHARED_PREF_KEY_SECRET, accessToken.getTokenSecret())
                        .apply();
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    private static SharedPreferences getTwitterPreferences(Context context) {
        return context.getSharedPreferences(SaharaConfiguration.SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true once an access token and secret are stored.
     */
    public static boolean isActive(Context context) {
        return !TextUtils.isEmpty(getAccessToken(context)) && !TextUtils.isEmpty(getAccessTokenSecret(context));
    }

    /**
     * @return the stored access token, or null before a sign-in.
     */
    public static String getAccessToken(Context context) {
        return getTwitterPreferences(context).getString(SaharaConfiguration.SHARED_PREF_KEY_TOKEN, null);
    }

    /**
     * @return the stored access token secret, or null before a sign-in.
     */
    public static String getAccessTokenSecret(Context context) {
        return getTwitterPreferences(context).getString(SaharaConfiguration.SHARED_PREF_KEY_SECRET, null);
    }
}
