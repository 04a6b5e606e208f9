/*
 * Collects tweets for one Twitter feed group through a chain of background tasks: one per
 * username, then one per search term, then one per list. fetchResponse reads the group's first
 * Content entry, resets the counters and starts the first task. Each task's onPostExecute starts
 * the next, so only one task runs at a time and all of them append to the shared
 * tweetBoxesFinalList. At the end of the chain, the combined list goes to
 * onTwitterFeedResponseReceived with the position and title.
 */
package com.meldatia.sahara.controllers;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.SaharaLogger;
import com.meldatia.sahara.common.SaharaParser;
import com.meldatia.sahara.common.TwitterAPI;
import com.meldatia.sahara.model.twitter.Content;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.views.OnSierraResponse;

import java.util.ArrayList;
import java.util.List;

public class TwitterFeedInteractorImp implements Response.ErrorListener, Response.Listener<String>{

    private OnSierraResponse mOnResponse;
    /**
     * Shared result of the current chain; each fetchResponse replaces it, and every task returns
     * it.
     */
    private ArrayList<TweetBox> tweetBoxesFinalList;
    private List<String> usernames;
    private List<String> searchTerms;
    private List<String> lists;
    /**
     * The current counters hold the index of the next entry to query in each list. They start at 1
     * because index 0 is the entry that starts its stage, and the totals are the list sizes.
     */
    private int currentUser=1, currentHashTagNumber=1, currentTwitterListNumber=1, totalUsers, hashTagCount, totalTwitterList;
    private String twitterConsumerKey, twitterSecretKey;
    private TweetAsynTask tweetAsynTask;

    public TwitterFeedInteractorImp(OnSierraResponse mOnTroveResponse) {
        mOnResponse = mOnTroveResponse;
    }

    class TweetAsynTask extends AsyncTask<String, Void, ArrayList<TweetBox>> {
        /**
         * Built when the task object is created, so the keys must already be loaded; fetchResponse
         * reads them before it creates the first task.
         */
        final TwitterAPI twitterAPI = new TwitterAPI(twitterConsumerKey, twitterSecretKey);
        private ArrayList<TweetBox> tweetBoxes;
        private int position;
        private String searchCategory;
        private String title;

        public TweetAsynTask(int position) {
            this.position = position;
        }

        @Override
        protected ArrayList<TweetBox> doInBackground(String... params) {
            String searchParameter = params[0];
            searchCategory = params[1];
            title = params[2];
            try {
                if (searchCategory.equalsIgnoreCase("searchByName")) {
                    tweetBoxes = twitterAPI.getTwitterTweets(searchParameter);
                } else if (searchCategory.equalsIgnoreCase("searchByHashTag")) {
                    tweetBoxes = twitterAPI.getHashTagTwitterTweets(searchParameter);
                } else if (searchCategory.equalsIgnoreCase("searchByList")) {
                    tweetBoxes = twitterAPI.getListTwitterTweets(searchParameter);
                }
                // A failed API call is only printed, and the task still returns the shared list,
                // so the chain moves on with what it has gathered.
                tweetBoxesFinalList.addAll(tweetBoxes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tweetBoxesFinalList;
        }

        @Override
        protected void onPostExecute(ArrayList<TweetBox> tweetBoxes) {
            super.onPostExecute(tweetBoxes);

            // An AsyncTask can be executed only once, so each step builds a fresh task with the
            // same position. The follow-up tasks use execute, which runs them on the default
            // serial executor.
            tweetAsynTask = new TweetAsynTask(position);
            // Example with usernames [a, b], search terms [#x] and no lists. Task a sees
            // currentUser 1 < 2, queries b and sets the counter to 2. Task b finds 2 < 2 false and
            // starts #x. That task finds currentHashTagNumber 1 < 1 false and, with no lists,
            // reports the combined tweets.
            if (searchCategory.equalsIgnoreCase("searchByName")) {
                if (currentUser < totalUsers) {
                    tweetAsynTask.execute(usernames.get(currentUser), "searchByName", title);
                    currentUser++;
                } else {
                    // When the names run out, the first search term starts the hashtag stage, or
                    // the first list does if there are no usable terms; an empty first entry skips
                    // its stage.
                    if (hashTagCount > 0 && !searchTerms.get(0).equalsIgnoreCase("")) {
                        tweetAsynTask.execute(searchTerms.get(0), "searchByHashTag", title);
                    } else if (totalTwitterList > 0 && !lists.get(0).equalsIgnoreCase("")){
                        tweetAsynTask.execute(lists.get(0), "searchByList", title);
                    } else {
                        mOnResponse.onTwitterFeedResponseReceived(tweetBoxesFinalList,position,title);
                    }
                }
            } else if (searchCategory.equalsIgnoreCase("searchByHashTag")) {
                if (currentHashTagNumber < hashTagCount) {
                    tweetAsynTask.execute(searchTerms.get(currentHashTagNumber), "searchByHashTag", title);
                    currentHashTagNumber++;
                } else {
                    if (totalTwitterList > 0 && !lists.get(0).equalsIgnoreCase("")) {
                        tweetAsynTask.execute(lists.get(0), "searchByList", title);
                    } else {
                        mOnResponse.onTwitterFeedResponseReceived(tweetBoxesFinalList,position,title);
                    }
                }
            } else if (searchCategory.equalsIgnoreCase("searchByList")) {
                if (currentTwitterListNumber < totalTwitterList) {
                    tweetAsynTask.execute(lists.get(currentTwitterListNumber), "searchByList", title);
                    currentTwitterListNumber++;
                } else {
                    mOnResponse.onTwitterFeedResponseReceived(tweetBoxesFinalList,position,title);
                }
            }
        }
    }

    /**
     * Only the group's first Content entry is read, so the group needs at least one. If all three
     * lists are empty or start with an empty string, no task starts and the listener is never
     * called.
     */
    public void fetchResponse(TwitterFeedGroup twitterFeedGroup, int position) {
        tweetBoxesFinalList = new ArrayList<>();
        List<Content> contents = twitterFeedGroup.getContent();
        Content content = contents.get(0);
        usernames = content.getUsernames();
        searchTerms = content.getSearchTerms();
        lists = content.getLists();
        String title = twitterFeedGroup.getTitle();
        twitterConsumerKey = SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY();
        twitterSecretKey = SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY();
        totalUsers = usernames.size();
        hashTagCount = searchTerms.size();
        totalTwitterList = lists.size();
        // Each fetch starts its counters again, as an earlier fetch on this interactor advanced them.
        currentUser = currentHashTagNumber = currentTwitterListNumber = 1;
        tweetAsynTask = new TweetAsynTask(position);
        tweetBoxesFinalList.clear();
        setValuesTempList();
        if (totalUsers > 0 && !usernames.get(0).equalsIgnoreCase("")) {
            // Only this first task uses the thread pool executor. The stages are tried in name,
            // hashtag, list order, and the first with a non-empty first entry starts the chain.
            tweetAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, usernames.get(0), "searchByName", title);
        } else if (hashTagCount > 0 && !searchTerms.get(0).equalsIgnoreCase("")) {
            tweetAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchTerms.get(0), "searchByHashTag", title);
        } else if (totalTwitterList > 0 && !lists.get(0).equalsIgnoreCase("")) {
            tweetAsynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lists.get(0), "searchByList", title);
        }
    }

    /**
     * Replaces the contents of the static temp lists in SaharaConstants with this group's
     * usernames, search terms and lists, creating each list on first use.
     */
    private void setValuesTempList() {
        if(SaharaConstants.tempUsernames == null)
            SaharaConstants.tempUsernames = new ArrayList<>();
        SaharaConstants.tempUsernames.clear();
        SaharaConstants.tempUsernames.addAll(usernames);

        if(SaharaConstants.tempSearchTerms == null)
            SaharaConstants.tempSearchTerms = new ArrayList<>();
        SaharaConstants.tempSearchTerms.clear();
        SaharaConstants.tempSearchTerms.addAll(searchTerms);

        if(SaharaConstants.tempLists == null)
            SaharaConstants.tempLists = new ArrayList<>();
        SaharaConstants.tempLists.clear();
        SaharaConstants.tempLists.addAll(lists);
    }


    /**
     * Volley callback: the response string is parsed, and a missing listener is only logged;
     * nothing is forwarded to the listener.
     */
    @Override
    public void onResponse(String response) {
        SaharaParser.parseReachFeed(response);

        if(mOnResponse==null)
            SaharaLogger.c(SaharaConstants.DEBUG_TAG,"RESPONSE RECEIVED BUT NO REQUESTER SET IN SierraFeedInteractorImp");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SaharaLogger.w(SaharaConstants.DEBUG_TAG,"Error:"+error.getMessage());
    }

    private String load(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
        return preferences.getString(key, "");
    }
}
