/*
 * Backs a list view of tweets. The constructor sorts the given tweets newest first and marks the
 * ones the feed reports as favourited, and getView binds each recycled row through a cached
 * ViewHolder. The retweet, reply and favourite buttons on each row check the network and the
 * Twitter login state. They then either ask the host activity to start authentication or run a
 * TweetActionTask, which calls the Twitter API through twitter4j in the background and reports the
 * outcome with a toast. The selectedIndex flags, indexed by list position, keep favourite state
 * between bindings.
 */
package com.meldatia.sahara.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.R;
import com.meldatia.sahara.activity.TwitterLoginActivity;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.controllers.TwitterFeedInteractorImp;
import com.meldatia.sahara.customviews.CustomNetworkImageView;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.util.Utils;
import com.belnotra.appconfig.main.AppConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterDetailAdapter extends BaseAdapter {

	// Variable
	protected TwittereAuthCallback mTwitterCallback;

	private int textViewValues;
	private ArrayList<TweetBox> tweetBoxes;
	private Context mContext;
	/**
	 * Scratch reference overwritten by setFavFromFeed and on every row binding. Click handlers
	 * look tweets up in tweetBoxes by position instead, because by click time this field may point
	 * at another row.
	 */
	private TweetBox tweetObject;
	private ImageLoader mImageLoader;
	/**
	 * One flag per tweet position, sized from the list at construction; true means the row shows
	 * the active favourite icon.
	 */
	private boolean selectedIndex[];
	private String userName;
	private View mRowView;

	/**
	 * Implemented by the host activity and called whenever a row action finds no active Twitter
	 * login.
	 */
	public interface TwittereAuthCallback {

		public void openTwitterAuthActivity();
	}

	/**
	 * The activity must implement TwittereAuthCallback or the cast throws ClassCastException. The
	 * list is sorted in place, so the caller's list is reordered too. The sort runs before
	 * setFavFromFeed so that the flags line up with the sorted positions.
	 */
	public TwitterDetailAdapter(FragmentActivity activity,
			ArrayList<TweetBox> tweetBoxes, String userName) {
		this.mContext = activity;
		this.tweetBoxes = tweetBoxes;
		sortInLIFO(this.tweetBoxes);
		this.mImageLoader = VolleyHelper.getInstance(activity).getImageLoader();
		mTwitterCallback = (TwittereAuthCallback) activity;
		this.userName = userName;
		selectedIndex = new boolean[tweetBoxes.size()];
		setFavFromFeed();
	}

	/**
	 * To set the favourite condition based on the feed received from API
	 */
	private void setFavFromFeed() {
		// Copies each tweet's favourited flag from the API into selectedIndex. Each hit also
		// triggers notifyDataSetChanged through setSelectedIndex.
		for (int i = 0; i < tweetBoxes.size(); i++){
			tweetObject = tweetBoxes.get(i);
			if(tweetObject.isFavorited() == true){
				setSelectedIndex(i);
			}
		}
	}

	/**
	 * To set the default selected index
	 * 
	 * @param ind
	 */
	public void setSelectedIndex(int ind) {
		// The index must be below the tweet count at construction, or the array access throws
		// ArrayIndexOutOfBoundsException.
		selectedIndex[ind] = true;
		notifyDataSetChanged();
	}

	/**
	 * To remove the default selected index
	 * 
	 * @param ind
	 */
	public void removeSelectedIndex(int ind) {
		selectedIndex[ind] = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tweetBoxes.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder mViewHolder = null;

		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// holder is built once. Otherwise the holder stored as the view's tag is reused.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.twitter_tweet_cell, null);
			mViewHolder = new ViewHolder();
			defineViews(mViewHolder, convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The favourite click handler reads the row position from this tag, so the tag is
		// refreshed on every binding.
		mViewHolder.favButton.setTag(position);

		setTextViewValues(mViewHolder, position);

		return convertView;

	}

	/**
	 * Rebinds every field and listener, because a recycled row still carries the previous tweet's
	 * values. For example, the image holder must be hidden again when the new tweet has no image.
	 */
	public void setTextViewValues(final ViewHolder mViewHolder,
			final int position) {
		tweetObject = tweetBoxes.get(position);
		mViewHolder.imageViewIcon
				.setImageUrl(tweetObject.getProfileImageUrl(), mImageLoader);

		mViewHolder.timeText.setText(Utils
				.getFormattedTwitterDate(tweetObject.getCreatedAt()));
		mViewHolder.timeText.setTextColor(Color
				.parseColor(ApplicationColors.getInstance()
						.getmColorTwitterTimeStamp()));

		mViewHolder.authorTextView.setText(tweetObject.getFromUser());
		mViewHolder.authorTextView.setTextColor(Color
				.parseColor(ApplicationColors.getInstance()
						.getmColorTwitterUser()));

		mViewHolder.screenNameTextView.setText(tweetObject.getFromScreenName());
		mViewHolder.tweetTextView.setText(tweetObject.getText());

		final String tweetImageURL = tweetObject.getTweetImageUrl();
		// A null image URL hides the whole image container with GONE, so it takes no space in the
		// row.
		if (tweetImageURL == null) {
			mViewHolder.relativeLayoutTweetImageHolder.setVisibility(View.GONE);
		} else {
			mViewHolder.relativeLayoutTweetImageHolder
					.setVisibility(View.VISIBLE);
			mViewHolder.networkImageViewLarge.setImageUrl(tweetImageURL,
					mImageLoader);
		}

		// Setting the selected Index
		if (selectedIndex[position]) {
			mViewHolder.favButton.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.favorite_active));
		} else {
			mViewHolder.favButton.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.favorite_inactive));
		}
		// The retweet and reply listeners capture this binding's position. Each new binding
		// replaces them, so the captured value always matches the tweet the row currently shows.
		mViewHolder.retweetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked first and login second; the action only runs when both
				// pass, otherwise the user gets a toast or the auth screen.
				if (AppConfiguration.isNetworkAvailable()) {
					if (TwitterLoginActivity
							.isActive(TwitterDetailAdapter.this.mContext)) {
						new TweetActionTask().execute(tweetBoxes.get(position)
								.getTweetId(), "actionRetweet");

					} else {
						mTwitterCallback.openTwitterAuthActivity();
					}
				} else {
					Toast.makeText(mContext, mContext
							.getString(R.string.cant_connect),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		mViewHolder.replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfiguration.isNetworkAvailable()) {
					if (TwitterLoginActivity
							.isActive(TwitterDetailAdapter.this.mContext)) {
						openDialogForReply(tweetBoxes.get(position).getTweetId());
					} else {
						mTwitterCallback.openTwitterAuthActivity();
					}
				} else {
					Toast.makeText(mContext, mContext
							.getString(R.string.cant_connect),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		mViewHolder.favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfiguration.isNetworkAvailable()) {
					// Uses the tag set in getView to find which tweet this row shows now.
					int currentPosition = ((Integer) v.getTag()).intValue();
					Log.e("Sierra", currentPosition + " <<<<<<<<<<<<");
					if (TwitterLoginActivity
							.isActive(TwitterDetailAdapter.this.mContext)) {
						// The icon and the flag flip immediately, before the request runs. The
						// task's result only chooses a toast and never changes them back.
						if (selectedIndex[currentPosition] == true) {
							mViewHolder.favButton.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.favorite_inactive));
							removeSelectedIndex(currentPosition);
							new TweetActionTask().execute(tweetBoxes.get(
									currentPosition).getTweetId(),
									"actionUndoFav");
						} else {
							mViewHolder.favButton.setImageDrawable(mContext
									.getResources().getDrawable(
											R.drawable.favorite_active));
							setSelectedIndex(currentPosition);
							new TweetActionTask().execute(tweetBoxes.get(
									currentPosition).getTweetId(), "actionFav");
						}

					} else {
						mTwitterCallback.openTwitterAuthActivity();
					}
				} else {
					Toast.makeText(mContext, mContext
							.getString(R.string.cant_connect),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * Takes the tweet id as the first argument and an action name as the second; the reply action
	 * also reads the message as a third. Each branch builds a fresh Twitter client from the
	 * configured consumer key pair and the access token stored by TwitterLoginActivity.
	 */
	private class TweetActionTask extends
			AsyncTask<String, Integer, Boolean> {

		/**
		 * Kept in a field so that onPostExecute, which receives only the result, knows which
		 * action ran.
		 */
		String action = "";

		@Override
		protected Boolean doInBackground(String... text) {
			boolean status = false;
			String tweetId = text[0];
			action = text[1];
			// Action names are matched ignoring case. An unrecognised name skips every branch and
			// returns false.
			if (action.equalsIgnoreCase("actionRetweet")) {
				TwitterFactory factory = new TwitterFactory();
				Twitter twitter = factory.getInstance();
				twitter.setOAuthConsumer(SaharaConfiguration.getInstance()
						.getTWITTER_CONSUMER_KEY(), SaharaConfiguration
						.getInstance().getTWITTER_SECRET_KEY());
				AccessToken accessToken = new AccessToken(
						TwitterLoginActivity.getAccessToken(mContext),
						TwitterLoginActivity.getAccessTokenSecret(mContext));
				twitter.setOAuthAccessToken(accessToken);
				try {
					// Long.parseLong throws NumberFormatException for a non-numeric id, and the
					// catch below handles only TwitterException.
					twitter.retweetStatus(Long.parseLong(tweetId));
					status = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}

			} else if (action.equalsIgnoreCase("actionReply")) {
				String replyMessage = text[2];
				TwitterFactory factory = new TwitterFactory();
				Twitter twitter = factory.getInstance();
				twitter.setOAuthConsumer(SaharaConfiguration.getInstance()
						.getTWITTER_CONSUMER_KEY(), SaharaConfiguration
						.getInstance().getTWITTER_SECRET_KEY());
				AccessToken accessToken = new AccessToken(
						TwitterLoginActivity.getAccessToken(mContext),
						TwitterLoginActivity.getAccessTokenSecret(mContext));
				twitter.setOAuthAccessToken(accessToken);
				// Setting the in-reply-to id makes the new status a reply rather than a standalone
				// tweet.
				StatusUpdate statusUpdate = new StatusUpdate(replyMessage);
				statusUpdate.setInReplyToStatusId(Long.parseLong(tweetId));
				try {
					twitter.updateStatus(statusUpdate);
					status = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			} else if (action.equalsIgnoreCase("actionFav")) {
				TwitterFactory factory = new TwitterFactory();
				Twitter twitter = factory.getInstance();
				twitter.setOAuthConsumer(SaharaConfiguration.getInstance()
						.getTWITTER_CONSUMER_KEY(), SaharaConfiguration
						.getInstance().getTWITTER_SECRET_KEY());
				AccessToken accessToken = new AccessToken(
						TwitterLoginActivity.getAccessToken(mContext),
						TwitterLoginActivity.getAccessTokenSecret(mContext));
				twitter.setOAuthAccessToken(accessToken);
				try {
					twitter.createFavorite(Long.parseLong(tweetId));
					status = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}

			} else if (action.equalsIgnoreCase("actionUndoFav")) {
				TwitterFactory factory = new TwitterFactory();
				Twitter twitter = factory.getInstance();
				twitter.setOAuthConsumer(SaharaConfiguration.getInstance()
						.getTWITTER_CONSUMER_KEY(), SaharaConfiguration
						.getInstance().getTWITTER_SECRET_KEY());
				AccessToken accessToken = new AccessToken(
						TwitterLoginActivity.getAccessToken(mContext),
						TwitterLoginActivity.getAccessTokenSecret(mContext));
				twitter.setOAuthAccessToken(accessToken);
				try {
					twitter.destroyFavorite(Long.parseLong(tweetId));
					status = true;
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A successful retweet, reply, favourite or unfavourite each gets its own toast. Among
			// failures, only a failed retweet shows a toast, and its text assumes the tweet was
			// already retweeted; other failures show nothing.
			if (action.equalsIgnoreCase("actionRetweet") & result) {
				Toast.makeText(mContext, "Retweeted Successfully!",
						Toast.LENGTH_SHORT).show();
			} else if (action.equalsIgnoreCase("actionReply") & result) {
				Toast.makeText(mContext, "Replied Successfully!",
						Toast.LENGTH_SHORT).show();
			} else if (action.equalsIgnoreCase("actionFav") & result) {
				Toast.makeText(mContext, "Favourited!", Toast.LENGTH_SHORT)
						.show();
			} else if (!result & action.equalsIgnoreCase("actionRetweet")) {
				Toast.makeText(mContext, "Already Retweeted!",
						Toast.LENGTH_SHORT).show();
			} else if (action.equalsIgnoreCase("actionUndoFav") & result) {
				Toast.makeText(mContext, "Favourite Removed!",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * To open a dialog window to get user inputs for Reply to the Tweet
	 */
	private void openDialogForReply(final String tweetId) {

		// Builds a dialog around the twitter_custom_dialog layout. Its EditText supplies the reply
		// text that is passed to TweetActionTask with the given tweet id.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View promptView = layoutInflater.inflate(
				R.layout.twitter_custom_dialog, null);

		final EditText tweetText = (EditText) promptView
				.findViewById(R.id.tweet_msg);

		builder.setView(promptView)
				.setPositiveButton("Reply",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								String message = tweetText.getText().toString();
								// Only an exactly empty message is refused, so whitespace-only
								// text is still sent as a reply.
								if (!message.equalsIgnoreCase(""))

									new TweetActionTask()
											.execute(tweetId,
													"actionReply", message);
								else {
									Toast.makeText(mContext,
											"Please enter text!",
											Toast.LENGTH_SHORT).show();
								}

							}

						})
				.setNegativeButton("Cancel",

				new DialogInterface.OnClickListener() {
					// Nothing to do here, because AlertDialog dismisses itself when either button
					// is pressed.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void defineViews(ViewHolder mViewHolder, View mRowView) {
		mViewHolder.imageViewIcon = (NetworkImageView) mRowView
				.findViewById(R.id.imageViewIcon);
		mViewHolder.timeText = (TextView) mRowView.findViewById(R.id.timeText);
		mViewHolder.authorTextView = (TextView) mRowView
				.findViewById(R.id.authorTextView);
		mViewHolder.screenNameTextView = (TextView) mRowView
				.findViewById(R.id.screenNameTextView);
		mViewHolder.tweetTextView = (TextView) mRowView
				.findViewById(R.id.tweetTextView);

		// Tweet Image
		mViewHolder.networkImageViewLarge = (CustomNetworkImageView) mRowView
				.findViewById(R.id.newtworkImageViewLarge);
		// Rounded corners and a dark grey border are applied once per inflated row; recycled rows
		// keep them through the holder.
		mViewHolder.networkImageViewLarge.setCornerRadius(10f);
		mViewHolder.networkImageViewLarge.setBorderWidth(2f);
		mViewHolder.networkImageViewLarge.setBorderColor(Color.DKGRAY);
		mViewHolder.relativeLayoutTweetImageHolder = (RelativeLayout) mRowView
				.findViewById(R.id.thumb_container);

		// Footer Button
		mViewHolder.replyButton = (ImageView) mRowView
				.findViewById(R.id.replyButton);
		mViewHolder.retweetButton = (ImageView) mRowView
				.findViewById(R.id.retweetButton);
		mViewHolder.favButton = (ImageView) mRowView
				.findViewById(R.id.favButton);
	}

	/**
	 * Caches a row's child views so that findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		NetworkImageView imageViewIcon;
		TextView timeText;
		TextView authorTextView;
		TextView screenNameTextView;
		TextView tweetTextView;
		RelativeLayout relativeLayoutTweetImageHolder;
		CustomNetworkImageView networkImageViewLarge;

		ImageView replyButton;
		ImageView retweetButton;
		ImageView favButton;

	}

	/**
	 * Sorts newest first by parsing each createdAt string. For example, if tweet A is at 10:00 and
	 * tweet B at 09:00 on the same day, compare(A, B) returns B.compareTo(A), which is -1, so A
	 * comes first. The comparator builds a new SimpleDateFormat on every parse.
	 */
	private void sortInLIFO(List<TweetBox> tBox) {
		try {
			Collections.sort(tBox, new Comparator<TweetBox>() {

				@Override
				public int compare(TweetBox tweetBox1, TweetBox tweetBox2) {

					String date1 = tweetBox1.getCreatedAt();
					String date2 = tweetBox2.getCreatedAt();
					return compareDates(date1, date2);
				}

				private int compareDates(String date1, String date2) {
					Date convertedDate1 = formatStringToDate(date1);
					Date convertedDate2 = formatStringToDate(date2);
					// Returns -1 when date1 is after date2, 1 when it is before and 0 when they are
					// equal, so later tweets sort earlier.
					return convertedDate2.compareTo(convertedDate1);
				}

				// Parse errors are swallowed and return null. A null date makes compareTo throw
				// NullPointerException, which the outer catch turns into a log line, so the sort
				// is abandoned.
				private Date formatStringToDate(String dateString) {
					SimpleDateFormat sf = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.US);
					// Mon Jul 01 22:46:25 +0000 2013
					sf.setLenient(true);
					Date date = null;
					try {
						date = sf.parse(dateString);
					} catch (Exception ex) {

					}
					return date;
				}

			});
		} catch (Exception e) {
			// Adding logs to check error
			Log.v(TwitterFeedInteractorImp.class.getSimpleName(),
					"Sorting error");
		}
	}

}
