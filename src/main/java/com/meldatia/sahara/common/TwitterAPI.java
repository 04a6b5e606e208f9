package com.meldatia.sahara.common;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.meldatia.sahara.model.twitter.TweetBox;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extracts data from Twitter and converts it to TweetBox objects.
 * 
 */
public class TwitterAPI {

	private static final String TWITTER_REST_URL = System.getProperty("twitter4j.restBaseURL", "https://api.twitter.com/1.1/");
	private static final String TWITTER_TOKEN_URL = System.getProperty("twitter4j.oauth2.tokenURL", "https://api.twitter.com/oauth2/token");
	private static final String TWITTER_STREAM_URL = TWITTER_REST_URL + "statuses/user_timeline.json?screen_name=@";
	private static final String TWITTER_HASH_STREAM_URL = TWITTER_REST_URL + "search/tweets.json?q=";
	private static final String TWITTER_LIST_STREAM_URL = TWITTER_REST_URL + "lists/statuses.json?slug=";
	private static TwitterFeedCallback mTwitterFeedCallback;
	/**
	 * These counters start at 1 because getTwitterFeeds has already started index 0 of whichever
	 * category runs first. Each counter is advanced right after execute returns, before that
	 * task's onPostExecute can run.
	 */
	private int currentUser = 1, currentHashTagNumber = 1,
			currentTwitterListNumber = 1;
	private int totalUsers, hashTagCount, totalTwitterList;
	private List<String> userNames, searchTerms, lists;
	private TweetAsynTask tweetAsynTask;
	private ArrayList<TweetBox> tweetBoxesFinalList = new ArrayList<TweetBox>();
	/**
	 * Sent as the count parameter on every timeline, search and list request.
	 */
	private int NUMBER_OF_TWEETS = 50;

	/**
	 * The token is static, so it is shared by all instances and fetched only once per process. If
	 * a fetch fails, null is returned and nothing is cached, so the next call tries again.
	 */
	private static TwitterAuthToken twitterAuthToken;
	private String twitterApiKey;
	private String twitterAPISecret;

	public TwitterAPI(String twitterAPIKey, String twitterApiSecret) {
		this.twitterApiKey = twitterAPIKey;
		this.twitterAPISecret = twitterApiSecret;
	}

	/**
	 * To Get Recent tweets from twitterName..
	 * 
	 * @param twitterName : twitter account name or display name.
	 * @return ArrayList<TweetBox> : List of TweetBox object have individual
	 *         tweet info.
	 * @throws JSONException
	 */
	public ArrayList<TweetBox> getTwitterTweets(String twitterName)
			throws JSONException {
		ArrayList<TweetBox> listTweetCollection = null;
		if (twitterName != null && !twitterName.isEmpty()) {
			twitterAuthToken = getTwitterAuthToken();
			// The token_type comparison is case-sensitive. A token of any other type skips the
			// request and returns null.
			if (twitterAuthToken != null && twitterAuthToken.token_type.equals("bearer")) {
				try {
					// The URL already ends in "@", so the first "@" is removed from the name to
					// avoid a doubled one. For example, "@news" becomes
					// "...screen_name=@news&count=50".
					HttpURLConnection twitterUrlConnection = (HttpURLConnection)
							new URL(TWITTER_STREAM_URL + twitterName.replaceFirst("@", "")
									+ "&count=" + NUMBER_OF_TWEETS).openConnection();
					twitterUrlConnection.setRequestProperty("Authorization",
							"Bearer " + twitterAuthToken.access_token);
					twitterUrlConnection.setRequestProperty("Content-Type",
							"application/json");

					listTweetCollection = convertJsonToTwitterTweet(new HttpUtil()
							.getHttpResponse(twitterUrlConnection));

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return listTweetCollection;
	}

	/**
	 * @return twiiter access token.
	 */
	private TwitterAuthToken getTwitterAuthToken() {
		// Already token received.
		if (twitterAuthToken != null) {
			return twitterAuthToken;
		}

		try {
			// URL encode the consumer key and secret
			String urlApiKey = URLEncoder.encode(twitterApiKey, "UTF-8");
			String urlApiSecret = URLEncoder.encode(twitterAPISecret, "UTF-8");

			// Concatenate the encoded consumer key, a colon character, and the
			// encoded consumer secret
			String combined = urlApiKey + ":" + urlApiSecret;

			// Base64 encode the string
			String base64Encoded = Base64.encodeToString(combined.getBytes(),
					Base64.NO_WRAP);

			// get Twiiter access token
			HttpURLConnection twitterUrlConnection = (HttpURLConnection) new URL(
					TWITTER_TOKEN_URL).openConnection();
			twitterUrlConnection.setRequestProperty("Authorization", "Basic "
					+ base64Encoded);
			twitterUrlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			twitterUrlConnection.setRequestMethod("POST");
			twitterUrlConnection.setDoInput(true);
			twitterUrlConnection.setDoOutput(true);

			// Builds the form body for the client credentials grant. The result is
			// "grant_type=client_credentials".
			String twitterParams = new Uri.Builder().appendQueryParameter(
					"grant_type", "client_credentials").build()
					.getEncodedQuery();

			// write to HTTP post connection
			OutputStream outputStream = twitterUrlConnection.getOutputStream();
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(outputStream, "UTF-8"));
			bufferedWriter.write(twitterParams);
			bufferedWriter.flush();
			// The request body must be fully written and closed before HttpUtil reads the response
			// from the same connection.
			bufferedWriter.close();
			outputStream.close();

			twitterAuthToken = convertJsonToTwitterAuthToken(new HttpUtil().getHttpResponse(twitterUrlConnection));

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return twitterAuthToken;
	}

    /**
     * Convert JSON string response to TwitterAuthToken object.
     *
	 * @param jsonGetResponse: JSON response of twitter access token.
	 * @return TwitterAuthToken: parsed access token, or null.
     */

	private TwitterAuthToken convertJsonToTwitterAuthToken(String jsonGetResponse) {
		// Returns null for a null or empty response, or when Gson throws IllegalStateException.
		TwitterAuthToken twitterAuthToken = null;
		if (jsonGetResponse != null && jsonGetResponse.length() > 0) {
			try {
				// Convert response string to twitter auth token object
				Gson gson = new Gson();
				// Gson fills the fields by name, so token_type and access_token must match the
				// JSON keys exactly.
				twitterAuthToken = gson.fromJson(jsonGetResponse, TwitterAuthToken.class);
			} catch (IllegalStateException exception) {

			}
		}
		return twitterAuthToken;
	}

	/**
	 * convert JSON string response to ArrayList of TweetBox for profile TWITTERNAME
	 *
	 * @param jsonGetResponse: JSON response of twitter profile TWITTERNAME.
	 * @return ArrayList<TweetBox>: JSON array of individual twitter feeds.
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> convertJsonToTwitterTweet(String jsonGetResponse) throws JSONException {
		// A null or empty response gives null, not an empty list. A malformed body still throws
		// JSONException to the caller.
		ArrayList<TweetBox> twitterTweetList = null;

		if (jsonGetResponse != null && jsonGetResponse.length() > 0) {
			try {
				// Convert twitter data to ArrayList of TweetBox
				twitterTweetList = parseTwitterData(jsonGetResponse);

			} catch (IllegalStateException exception) {

			}
		}
		return twitterTweetList;
	}

	/**
	 * Parsing twitter data to ArrayList of TweetBox for profile
	 * displayName.
	 *
	 * @param jsonGetResponse: JSON array of individual twitter feeds.
	 * @return ArrayList<TweetBox>: list of TweetBox with individual twitter
	 *         response
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> parseTwitterData(String jsonGetResponse) throws JSONException {
		ArrayList<TweetBox> twitterTweetList = new ArrayList<TweetBox>();

		// converts JSON content to array of JSONObject
		JSONArray jsonarray = new JSONArray(jsonGetResponse);

		for (int i = 0; i < jsonarray.length(); i++) {
			TweetBox tweetBoxModel = new TweetBox();
			// converts JSON object to JSONObject
			JSONObject jsonobject = jsonarray.getJSONObject(i);

			String id = jsonobject.optString("id");
			String id_str = jsonobject.optString("id_str");
			String created_at = jsonobject.optString("created_at");
			String text = jsonobject.optString("text");

			JSONObject userJsonObject = jsonobject.getJSONObject("user");
			String userName = userJsonObject.optString("name");
			String userIdInt = userJsonObject.optString("id");
			String userId = userJsonObject.optString("id_str");
			String screenName = userJsonObject.optString("screen_name");
			String imageUrl = userJsonObject.optString("profile_image_url");

			JSONObject entityJsonObject = jsonobject.getJSONObject("entities");
			// Each media entry overwrites the previous one, so the tweet keeps only the last
			// media_url.
			if (entityJsonObject.has("media")) {
				JSONArray mediaArray = entityJsonObject.getJSONArray("media");
				for (int j = 0; j < mediaArray.length(); j++) {
					JSONObject mediaJObject = mediaArray.getJSONObject(j);
					String mediaUrl = mediaJObject.optString("media_url");
					tweetBoxModel.setTweetImageUrl(mediaUrl);
				}
			}
			tweetBoxModel.setTweetId(id);
			tweetBoxModel.setIdStr(id_str);
			tweetBoxModel.setCreatedAt(created_at);
			tweetBoxModel.setText(text);
			tweetBoxModel.setFromUser(userName);
			tweetBoxModel.setFromUserId(userIdInt);
			tweetBoxModel.setFromUserIdStr(userId);
			tweetBoxModel.setFromScreenName(screenName);
			tweetBoxModel.setProfileImageUrl(imageUrl);

			twitterTweetList.add(tweetBoxModel);
		}
		return twitterTweetList;
	}

	/**
	 * To Get Recent tweets for a given search term.
	 * 
	 * @param searchTerms
	 *            : TWITTER hash tag name.
	 * @return ArrayList<TweetBox>: List of TweetBox objects have individual
	 *         hash tag tweets info.
	 * @throws JSONException
	 */
	public ArrayList<TweetBox> getHashTagTwitterTweets(
			String searchTerms) throws JSONException {
		ArrayList<TweetBox> listTweetCollection = null;
		if (searchTerms != null && !searchTerms.isEmpty()) {
			twitterAuthToken = getTwitterAuthToken();
			if (twitterAuthToken != null && twitterAuthToken.token_type.equals("bearer")) {
				try {

					// Every "#" is removed and the term is URL-encoded. For example, "#local news"
					// becomes "q=local+news".
					HttpURLConnection twitterUrlConnection = (HttpURLConnection) 
							new URL(TWITTER_HASH_STREAM_URL + URLEncoder.encode(searchTerms.replace("#", ""), "UTF-8") + "&count=" + NUMBER_OF_TWEETS).openConnection();
					twitterUrlConnection.setRequestProperty("Authorization",
							"Bearer " + twitterAuthToken.access_token);
					twitterUrlConnection.setRequestProperty("Content-Type",
							"application/json");
					listTweetCollection = convertJsonToTwitterTweetForHashTag(new HttpUtil().getHttpResponse(twitterUrlConnection));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return listTweetCollection;
	}

	/**
	 * convert JSON string response to ArrayList of TweetBox for hash tag
	 * 
	 * @param jsonGetResponse
	 *            : JSON response of twitter hash tag.
	 * @return ArrayList<TweetBox>: JSON array of individual hash tag twitter
	 *         feeds.
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> convertJsonToTwitterTweetForHashTag(String jsonGetResponse) throws JSONException {
		ArrayList<TweetBox> twitterTweetList = null;

		if (jsonGetResponse != null && jsonGetResponse.length() > 0) {
			try {
				twitterTweetList = parseTwitterDataForHashTag(jsonGetResponse);
			} catch (IllegalStateException exception) {

			}
		}

		return twitterTweetList;
	}

	/**
	 * Parsing twitter data to ArrayList of TweetBox for hash tag
	 * 
	 * @param jsonGetResponse
	 *            : JSON array of individual hash tag twitter feeds.
	 * @return ArrayList<TweetBox>: list of TweetBox with individual twitter
	 *         response for hash tag
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> parseTwitterDataForHashTag(String jsonGetResponse) throws JSONException {
		ArrayList<TweetBox> twitterTweetList = new ArrayList<TweetBox>();

		// converts JSON object content to JSONObject
		JSONObject jsonObject = new JSONObject(jsonGetResponse);
		// converts content inside the "statuses" array to JSONArray
		JSONArray jsonarray = jsonObject.getJSONArray("statuses");

		for (int i = 0; i < jsonarray.length(); i++) {
			TweetBox tweetBoxModel = new TweetBox();
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			
			String id = jsonobject.optString("id");
			String id_str = jsonobject.optString("id_str");
			String created_at = jsonobject.optString("created_at");
			String text = jsonobject.optString("text");

			JSONObject userJsonObject = jsonobject.getJSONObject("user");
			String userName = userJsonObject.optString("name");
			String userIdInt = userJsonObject.optString("id");
			String userId = userJsonObject.optString("id_str");
			String screenName = userJsonObject.optString("screen_name");
			String imageUrl = userJsonObject.optString("profile_image_url");

			JSONObject entityJsonObject = jsonobject.getJSONObject("entities");
			if (entityJsonObject.has("media")) {
				JSONArray mediaArray = entityJsonObject.getJSONArray("media");
				for (int j = 0; j < mediaArray.length(); j++) {
					JSONObject mediaJObject = mediaArray.getJSONObject(j);
					String mediaUrl = mediaJObject.optString("media_url");
					tweetBoxModel.setTweetImageUrl(mediaUrl);
				}
			}
			tweetBoxModel.setTweetId(id);
			tweetBoxModel.setIdStr(id_str);
			tweetBoxModel.setCreatedAt(created_at);
			tweetBoxModel.setText(text);
			tweetBoxModel.setFromUser(userName);
			tweetBoxModel.setFromUserId(userIdInt);
			tweetBoxModel.setFromUserIdStr(userId);
			tweetBoxModel.setFromScreenName(screenName);
			tweetBoxModel.setProfileImageUrl(imageUrl);
			
			twitterTweetList.add(tweetBoxModel);
		}
		return twitterTweetList;
	}

	/**
	 * To Get Recent tweets for a given search list.
	 *
	 * @param listPath
	 *            : TWITTER list path in the form owner/.../slug.
	 * @return ArrayList<TweetBox>: List of TweetBox objects have individual
	 *         list tweets info.
	 * @throws JSONException
	 */
	public ArrayList<TweetBox> getListTwitterTweets(
			String listPath) throws JSONException {
		ArrayList<TweetBox> listTweetCollection = null;
		if (listPath != null && !listPath.isEmpty()) {
			twitterAuthToken = getTwitterAuthToken();
			if (twitterAuthToken != null && twitterAuthToken.token_type.equals("bearer")) {
				try {
					// The path must have at least three "/"-separated parts. Part 0 is the owner
					// and part 2 is the slug. For example, "owner/lists/slug" gives slug=slug and
					// owner_screen_name=owner.
					String[] listPathParts = listPath.split("/");
					String slugName = listPathParts[2];
					String twitterName = listPathParts[0];
					HttpURLConnection twitterUrlConnection = (HttpURLConnection)
							new URL(TWITTER_LIST_STREAM_URL + slugName + "&owner_screen_name="
									+ twitterName + "&count=" + NUMBER_OF_TWEETS).openConnection();
					twitterUrlConnection.setRequestProperty("Authorization",
							"Bearer " + twitterAuthToken.access_token);
					twitterUrlConnection.setRequestProperty("Content-Type",
							"application/json");
					listTweetCollection = convertJsonToTwitterTweetForList(new HttpUtil()
							.getHttpResponse(twitterUrlConnection));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return listTweetCollection;
	}

	/**
	 * convert JSON string response to ArrayList of TweetBox for list TWITTERNAME
	 *
	 * @param jsonGetResponse : JSON response of twitter list TWITTERNAME.
	 * @return ArrayList<TweetBox>: JSON array of individual twitter feeds.
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> convertJsonToTwitterTweetForList(String jsonGetResponse) throws JSONException {
		ArrayList<TweetBox> twitterTweetList = null;

		if (jsonGetResponse != null && jsonGetResponse.length() > 0) {
			try {
				// Convert twitter data to ArrayList of TweetBox
				twitterTweetList = parseTwitterDataForList(jsonGetResponse);
			} catch (IllegalStateException exception) {

			}
		}
		return twitterTweetList;
	}

	/**
	 * Parsing twitter data to ArrayList of TweetBox for a twitter list.
	 *
	 * @param jsonGetResponse: JSON array of individual twitter feeds.
	 * @return ArrayList<TweetBox>: list of TweetBox with individual twitter
	 *         response
	 * @throws JSONException
	 */
	private ArrayList<TweetBox> parseTwitterDataForList(String jsonGetResponse) throws JSONException {
		ArrayList<TweetBox> twitterTweetList = new ArrayList<TweetBox>();

		// converts JSON content to array of JSONObject
		JSONArray jsonarray = new JSONArray(jsonGetResponse);

		for (int i = 0; i < jsonarray.length(); i++) {
			TweetBox tweetBoxModel = new TweetBox();
			// converts JSON object to JSONObject
			JSONObject jsonobject = jsonarray.getJSONObject(i);

			String id = jsonobject.optString("id");
			String id_str = jsonobject.optString("id_str");
			String created_at = jsonobject.optString("created_at");
			String text = jsonobject.optString("text");

			JSONObject userJsonObject = jsonobject.getJSONObject("user");
			String userName = userJsonObject.optString("name");
			String userIdInt = userJsonObject.optString("id");
			String userId = userJsonObject.optString("id_str");
			String screenName = userJsonObject.optString("screen_name");
			String imageUrl = userJsonObject.optString("profile_image_url");

			JSONObject entityJsonObject = jsonobject.getJSONObject("entities");
			if (entityJsonObject.has("media")) {
				JSONArray mediaArray = entityJsonObject.getJSONArray("media");
				for (int j = 0; j < mediaArray.length(); j++) {
					JSONObject mediaJObject = mediaArray.getJSONObject(j);
					String mediaUrl = mediaJObject.optString("media_url");
					tweetBoxModel.setTweetImageUrl(mediaUrl);
				}
			}
			tweetBoxModel.setTweetId(id);
			tweetBoxModel.setIdStr(id_str);
			tweetBoxModel.setCreatedAt(created_at);
			tweetBoxModel.setText(text);
			tweetBoxModel.setFromUser(userName);
			tweetBoxModel.setFromUserId(userIdInt);
			tweetBoxModel.setFromUserIdStr(userId);
			tweetBoxModel.setFromScreenName(screenName);
			tweetBoxModel.setProfileImageUrl(imageUrl);

			twitterTweetList.add(tweetBoxModel);
		}
		return twitterTweetList;
	}

	/**
	 * Receives the combined tweets from users, search terms and lists once the whole chain has
	 * finished.
	 */
	public interface TwitterFeedCallback {
		void setData(ArrayList<TweetBox> mTweetBoxesFinalList);

	}

	public static void setTwitterCallback(
			TwitterFeedCallback twittereFeedCallback) {
		mTwitterFeedCallback = twittereFeedCallback;
	}

	/**
	 * Starts the fetch chain and returns at once, always with null. The combined result arrives
	 * later through the static callback. If no category has a non-empty first entry, nothing is
	 * executed and the callback never fires.
	 */
	public Void getTwitterFeeds(ArrayList<String> userNames,
			ArrayList<String> searchTerms, ArrayList<String> lists) {
		this.totalUsers = userNames.size();
		this.hashTagCount = searchTerms.size();
		this.totalTwitterList = lists.size();
		// Each run starts its counters again, as an earlier run on this instance advanced them.
		currentUser = currentHashTagNumber = currentTwitterListNumber = 1;
		this.userNames = userNames;
		this.searchTerms = searchTerms;
		this.lists = lists;
		tweetAsynTask = new TweetAsynTask();
		// Results from an earlier run are dropped, because every task appends to this same list.
		tweetBoxesFinalList.clear();
		if (totalUsers > 0
				&& !this.userNames.get(0).equalsIgnoreCase("")) {
			tweetAsynTask.execute(this.userNames.get(0), "searchByName");
		} else if (hashTagCount > 0
				&& !this.searchTerms.get(0).equalsIgnoreCase("")) {
			tweetAsynTask.execute(this.searchTerms.get(0), "searchByHashTag");
		} else if (totalTwitterList > 0
				&& !this.lists.get(0).equalsIgnoreCase("")) {
			tweetAsynTask.execute(this.lists.get(0), "searchByList");

		}
		return null;

	}

	/**
	 * Runs one fetch per execution and chains the next one from onPostExecute. The order is all
	 * user names, then all search terms, then all lists. Only one task runs at a time, so the
	 * shared tweetBoxesFinalList is never appended to by two tasks at once.
	 */
	private class TweetAsynTask extends AsyncTask<String, Void, ArrayList<TweetBox>> {

		private ArrayList<TweetBox> tweetBoxes;
		private String searchCategory;

		@Override
		protected ArrayList<TweetBox> doInBackground(String... params) {

			String searchParameter = params[0];
			searchCategory = params[1];
			try {
				if (searchCategory.equalsIgnoreCase("searchByName")) {
					tweetBoxes = getTwitterTweets(searchParameter);
				} else if (searchCategory.equalsIgnoreCase("searchByHashTag")) {
					tweetBoxes = getHashTagTwitterTweets(searchParameter);
				} else if (searchCategory.equalsIgnoreCase("searchByList")) {
					tweetBoxes = getListTwitterTweets(searchParameter);
				}
				// If the fetch returned null, addAll throws a NullPointerException. It is caught
				// below, so that step adds nothing and the chain still continues.
				tweetBoxesFinalList.addAll(tweetBoxes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the shared accumulated list, not just this step's tweets.
			return tweetBoxesFinalList;
		}

		@Override
		protected void onPostExecute(ArrayList<TweetBox> mTweetBoxesFinalList) {
			super.onPostExecute(mTweetBoxesFinalList);
			// An AsyncTask instance can be executed only once, so every step of the chain needs a
			// fresh task object.
			tweetAsynTask = new TweetAsynTask();
			if (searchCategory.equalsIgnoreCase("searchByName")) {
				if (currentUser < totalUsers) {
					tweetAsynTask.execute(userNames.get(currentUser),
							"searchByName");
					currentUser++;

				} else if (hashTagCount > 0 &&
						!searchTerms.get(0).equalsIgnoreCase("")) {
					tweetAsynTask.execute(searchTerms.get(0),
							"searchByHashTag");
				} else if (totalTwitterList > 0 &&
						!lists.get(0).equalsIgnoreCase("")) {
					tweetAsynTask.execute(lists.get(0), "searchByList");
				} else {
					// This is the end of the chain. The callback must have been set through
					// setTwitterCallback before this point.
					mTwitterFeedCallback
							.setData(tweetBoxesFinalList);

				}

			} else if (searchCategory.equalsIgnoreCase("searchByHashTag")) {
				if (currentHashTagNumber < hashTagCount) {
					tweetAsynTask.execute(
							searchTerms.get(currentHashTagNumber),
							"searchByHashTag");
					currentHashTagNumber++;

				} else if (totalTwitterList > 0 &&
						!lists.get(0).equalsIgnoreCase("")) {
					tweetAsynTask.execute(lists.get(0), "searchByList");
				} else {
					mTwitterFeedCallback
							.setData(tweetBoxesFinalList);

				}
			} else if (searchCategory.equalsIgnoreCase("searchByList")) {
				if (currentTwitterListNumber < totalTwitterList) {
					tweetAsynTask.execute(
							lists.get(currentTwitterListNumber),
							"searchByList");
					currentTwitterListNumber++;
				} else {
					mTwitterFeedCallback
							.setData(tweetBoxesFinalList);
				}
			}
		}
	}

	/**
	 * Need for parsing Json response between request and response of Authentication
	 */
	private class TwitterAuthToken {
		String token_type;
		String access_token;
	}
}
