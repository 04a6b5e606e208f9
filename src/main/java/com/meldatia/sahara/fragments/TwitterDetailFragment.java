/*
 * Shows tweets for one feed group, using the usernames, search terms and list paths of the group's
 * first Content entry. When TwitterLoginActivity reports a login, a background task fetches
 * timelines, searches and list statuses with the stored access token and shows them in a list.
 * Otherwise tweets cached in the database are shown, and only when there are none does TwitterAPI
 * fetch the feeds and hand them back through a callback. Both paths hide the progress bar once
 * tweets are shown. When the view is destroyed, the action bar's back button is hidden and its
 * menu icon shown.
 */
package com.meldatia.sahara.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.meldatia.sahara.R;
import com.meldatia.sahara.activity.TwitterLoginActivity;
import com.meldatia.sahara.adapters.TwitterDetailAdapter;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.TwitterAPI;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.twitter.Content;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;

import java.util.ArrayList;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

public class TwitterDetailFragment extends Fragment {
    private static final String ARG_FEED_GROUP = "param1";
    private ArrayList<TweetBox> tweets;
    private ListView twitterListView;
    private ProgressBar mProgressBar;
    private TwitterFeedGroup mTwitterFeedGroup;
    private Context context;
    /**
     * Filled in onCreateView from the first Content entry and passed to TwitterAPI when nothing is
     * cached.
     */
    private ArrayList user = new ArrayList();
    private ArrayList searchTerms = new ArrayList();
    private ArrayList list = new ArrayList();

    /**
     * @return A new instance of fragment TwitterDetailFragment.
     */

    public static final TwitterDetailFragment newInstance(TwitterFeedGroup twitterFeedGroup) {
        TwitterDetailFragment fragment = new TwitterDetailFragment();
        Bundle args=new Bundle();
        args.putParcelable(ARG_FEED_GROUP,twitterFeedGroup);
        fragment.setArguments(args);
        return fragment;
    }

    public TwitterDetailFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTwitterFeedGroup = getArguments().getParcelable(ARG_FEED_GROUP);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_twitter_detail, container, false);
        defineViews(rootView);

        // Only the first Content of the group is read, so the group needs at least one entry.
        Content content = mTwitterFeedGroup.getContent().get(0);
        // The casts need the getters to return ArrayList instances at run time.
        user = (ArrayList) content.getUsernames();
        searchTerms = (ArrayList) content.getSearchTerms();
        list = (ArrayList) content.getLists();


        final TweetAsynTask tweetAsynTask = new TweetAsynTask();
        // The task's first argument is a username, which only the NotAuthenticated branch uses, so
        // an empty one is passed here; "Authenticated" selects the token-based fetch.
        if(TwitterLoginActivity.isActive(context))
            tweetAsynTask.execute("", "Authenticated");
        else
        {
            // Get the Twitter information from DB
            ArrayList<TweetBox> tweetBoxes = (ArrayList<TweetBox>) DatabaseManager.getTweetBoxListFromDb(mTwitterFeedGroup);

            // Check to see if they are cached, and only fetch as needed
            if (tweetBoxes != null && tweetBoxes.size() > 0)
            {
                mProgressBar.setVisibility(View.GONE);
                TwitterDetailAdapter mTwitterDetailAdapter = new TwitterDetailAdapter(getActivity(), tweetBoxes, "");
                twitterListView.setAdapter(mTwitterDetailAdapter);
            }
            else
            {
                // Uses the configured consumer key and secret. The results arrive in the callback
                // set below, which sets a fresh adapter on the list.
                TwitterAPI twitterMultipleUsers = new TwitterAPI(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(), SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());
                twitterMultipleUsers.getTwitterFeeds(user, searchTerms, list);
                // The setter is static, so the callback is held by the TwitterAPI class, not by
                // this fragment.
                TwitterAPI.setTwitterCallback(new TwitterAPI.TwitterFeedCallback() {
                    @Override
                    public void setData(ArrayList<TweetBox> tweets) {
                        mProgressBar.setVisibility(View.GONE);

                        TwitterDetailAdapter mTwitterDetailAdapter = new TwitterDetailAdapter(getActivity(), tweets, "");
                        twitterListView.setAdapter(mTwitterDetailAdapter);
                    }
                });
            }
        }

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
    }

    private void defineViews(View rootView) {
        twitterListView = (ListView) rootView.findViewById(R.id.eventList);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar_twitter);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Kept for the login check in onCreateView and for the token lookups in the task.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * doInBackground gathers tweets off the main thread into totalTweetBoxes, and onPostExecute
     * shows them on the main thread. An AsyncTask instance can be executed only once.
     */
    class TweetAsynTask extends AsyncTask<String, Void, ArrayList<TweetBox>> {

        ArrayList<TweetBox> totalTweetBoxes = new ArrayList<>();
        ArrayList<String> userList = new ArrayList<>();
        ArrayList<String> searchTermsList = new ArrayList<>();
        ArrayList<String> twitterList = new ArrayList<>();


        /**
         * Created along with the task, and used only by the NotAuthenticated branch.
         */
        final TwitterAPI twitterAPI = new TwitterAPI(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(), SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());


        @Override
        protected ArrayList<TweetBox> doInBackground(String... params) {
            String twitterUsername = params[0];
            String authetication = params[1];

            // Reads the same three lists again into the task's own fields.
            Content content = mTwitterFeedGroup.getContent().get(0);
            userList = (ArrayList) content.getUsernames();
            searchTermsList = (ArrayList) content.getSearchTerms();
            twitterList = (ArrayList) content.getLists();

            // Any exception stops all remaining fetches. Tweets already added stay in
            // totalTweetBoxes and are still returned, so a failure part-way still shows a partial
            // list.
            try {


                // Any second argument other than these two fetches nothing; the empty list that
                // comes back leads to the "can't connect" toast.
                if(authetication.equalsIgnoreCase("NotAuthenticated"))
                {
                    totalTweetBoxes = twitterAPI.getTwitterTweets(twitterUsername);
                }
                else if(authetication.equalsIgnoreCase("Authenticated"))
                {
                    TwitterFactory factory = new TwitterFactory();
                    final Twitter twitter = factory.getInstance();

                    twitter.setOAuthConsumer(SaharaConfiguration.getInstance().getTWITTER_CONSUMER_KEY(), SaharaConfiguration.getInstance().getTWITTER_SECRET_KEY());
                    AccessToken accessToken = new AccessToken(TwitterLoginActivity.getAccessToken(context), TwitterLoginActivity.getAccessTokenSecret(context));
                    twitter.setOAuthAccessToken(accessToken);

                    // Null or empty entries are skipped in all three loops. Results are joined in
                    // the order users, then searches, then lists, and are not sorted.
                    for (int i = 0; i < userList.size(); i++) {
                        String currentUser = userList.get(i);

                        if(currentUser != null && !currentUser.equalsIgnoreCase("")) {
                            ResponseList<twitter4j.Status> tweetStatus = twitter.getUserTimeline(currentUser);

                            ArrayList<TweetBox> tweetboxes = convertTwitterStatusToTweetBoxes(tweetStatus);
                            totalTweetBoxes.addAll(tweetboxes);
                        }
                    }

                    for (int j = 0; j < searchTermsList.size(); j++) {
                        String search = searchTermsList.get(j);

                        if(search != null && !search.equalsIgnoreCase("")) {
                            // search(...).getTweets() returns a List, so the List overload of the
                            // converter is chosen, and it does not read media. Timelines and list
                            // statuses are ResponseLists, so they pick the more specific overload,
                            // which does.
                            List<twitter4j.Status> tweetStatus = twitter.search(new Query(search)).getTweets();

                            Log.e("Sierra", tweetStatus.toString());

                            ArrayList<TweetBox> tweetboxes = convertTwitterStatusToTweetBoxes(tweetStatus);
                            totalTweetBoxes.addAll(tweetboxes);
                        }
                    }

                    for(int k = 0; k < twitterList.size(); k++)
                    {
                        // A new Paging is made for each list, asking for up to 20 statuses.
                        Paging paging = new Paging();
                        paging.count(20);

                        String listUser = twitterList.get(k);

                        if(listUser != null && !listUser.equalsIgnoreCase("")) {
                            // Expected form: owner/<segment>/slug
                            String[] screenNameParts = listUser.split("/");
                            // For example, "owner/x/slug" splits into ["owner", "x", "slug"],
                            // giving owner at index 0 and slug at index 2; the middle part is
                            // ignored. A path with fewer than three parts throws, and the catch
                            // below then ends the fetch.
                            String slugname = screenNameParts[2];
                            String ownerScreenName = screenNameParts[0];


                            ResponseList<twitter4j.Status> tweetss = twitter.getUserListStatuses(ownerScreenName, slugname, paging);


                            ArrayList<TweetBox> tweetboxes = convertTwitterStatusToTweetBoxes(tweetss);
                            totalTweetBoxes.addAll(tweetboxes);
                        }
                    }
                }

            } catch (TwitterException e1) {
                e1.printStackTrace();

            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return totalTweetBoxes;
        }

        @Override
        protected void onPostExecute(ArrayList<TweetBox> tweetBoxes) {
            super.onPostExecute(tweetBoxes);
            // A fragment left while the task ran has no screen to show the result on.
            if (!isAdded())
                return;
            mProgressBar.setVisibility(View.GONE);

            // An empty result shows the cant_connect toast and leaves the progress bar hidden.
            if (tweetBoxes != null && tweetBoxes.size() > 0) {
                TwitterDetailAdapter mTwitterDetailAdapter = new TwitterDetailAdapter(getActivity(), tweetBoxes, "");
                twitterListView.setAdapter(mTwitterDetailAdapter);

                // Drops the task's list references once the tweets are shown.
                userList = null;
                searchTermsList = null;
                twitterList = null;
            } else {
                Toast.makeText(getActivity(), getString(R.string.cant_connect), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds one TweetBox per status, in order, from the tweet's id, creation time, text and
     * favorite flag and the author's name, id, screen name and profile image URL. This overload
     * sets no tweet image and serves search results.
     */
    private ArrayList<TweetBox> convertTwitterStatusToTweetBoxes(List<twitter4j.Status> tweetStatusList)
    {
        Log.e("Sierra", tweetStatusList.toString());
        ArrayList<TweetBox> tweetBoxes = new ArrayList<>();
        for(int i = 0; i < tweetStatusList.size(); i++)
        {
            TweetBox twitterTweetModel = new TweetBox();
            twitter4j.Status status = tweetStatusList.get(i);
            String id = String.valueOf(status.getId());
            // Date.toString gives the default Date format in the device's time zone.
            String createdAt = status.getCreatedAt().toString();
            String text = status.getText();
            boolean isFavorited = status.isFavorited();

            User userObject = status.getUser();
            String fromUser = userObject.getName();
            String fromUserId = String.valueOf(userObject.getId());
            String fromScreenName = userObject.getScreenName();
            String profileImageUrl = userObject.getProfileImageURL();


            twitterTweetModel.setTweetId(id);
            twitterTweetModel.setCreatedAt(createdAt);
            twitterTweetModel.setText(text);
            twitterTweetModel.setFromUser(fromUser);
            twitterTweetModel.setFromUserId(fromUserId);
            twitterTweetModel.setFromScreenName(fromScreenName);
            twitterTweetModel.setProfileImageUrl(profileImageUrl);
            twitterTweetModel.setIsFavorited(isFavorited);


            tweetBoxes.add(twitterTweetModel);
        }

        return tweetBoxes;
    }

    /**
     * Copies the same fields as the List overload, plus an image URL for statuses that carry
     * media. It serves user timelines and list statuses.
     */
    private ArrayList<TweetBox> convertTwitterStatusToTweetBoxes(ResponseList<twitter4j.Status> totalTweets)
    {
        ArrayList<TweetBox> tweetBoxes = new ArrayList<>();
        for(int i = 0; i < totalTweets.size(); i++)
        {
            TweetBox twitterTweetModel = new TweetBox();
            twitter4j.Status status = totalTweets.get(i);
            String id = String.valueOf(status.getId());
            String createdAt = status.getCreatedAt().toString();
            String text = status.getText();
            boolean isFavorited = status.isFavorited();


            //Image from twitter
            MediaEntity[] mediaEntities = status.getMediaEntities();

            // Only the first media entity's URL is kept; statuses without media get no tweet
            // image.
            if( mediaEntities.length > 0 ) {
                String mediaURL = mediaEntities[0].getMediaURL();
                twitterTweetModel.setTweetImageUrl(mediaURL);
            }

            User userObject = status.getUser();
            String fromUser = userObject.getName();
            String fromUserId = String.valueOf(userObject.getId());
            String fromScreenName = userObject.getScreenName();
            String profileImageUrl = userObject.getProfileImageURL();


            twitterTweetModel.setTweetId(id);
            twitterTweetModel.setCreatedAt(createdAt);
            twitterTweetModel.setText(text);
            twitterTweetModel.setFromUser(fromUser);
            twitterTweetModel.setFromUserId(fromUserId);
            twitterTweetModel.setFromScreenName(fromScreenName);
            twitterTweetModel.setProfileImageUrl(profileImageUrl);
            twitterTweetModel.setIsFavorited(isFavorited);

            tweetBoxes.add(twitterTweetModel);
        }

        return tweetBoxes;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Expects an AppCompatActivity host whose action bar has a custom view holding both
        // back_button and menu_icon.
        AppCompatActivity activity = ((AppCompatActivity)getActivity());
        activity.getSupportActionBar().getCustomView().findViewById(R.id.back_button).setVisibility(View.GONE);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.menu_icon).setVisibility(View.VISIBLE);
    }

}
