/*
 * Builds one page of a sliding tweet rotator from a TweetBox and a TwitterFeedGroup passed in the
 * fragment arguments. newInstance packs both into a Bundle, onCreate reads them back and takes the
 * image loader and the host callback from the activity, and onCreateView inflates the row, picks
 * an image layout or a text-only layout, and turns URLs and hashtags in the tweet text into bold,
 * coloured, tappable spans. Taps on the profile picture or the name go to the host through
 * TwittereCallback, link and hashtag taps open an in-app web view through HomeActivity, and a tap
 * on the tweet image starts TwitterDetailActivity. Every colour is a string from the
 * ApplicationColors singleton passed to Color.parseColor, so those values must be set before any
 * view is built.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.TwitterDetailActivity;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.customviews.CustomNetworkImageView;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterSlidingFragment extends Fragment {

  /**
   * Bundle keys shared by newInstance and onCreate; both must use the same key for each value.
   */
  private static String TWEET_BOX = "tweet_box";
  public TweetBox tweetBox;
  private static String FEED_GROUP = "feed_group";
  private Context context;
  private ImageLoader mImageLoader;
  /**
   * Set in onCreate from the host activity, so the host must implement TwittereCallback.
   */
  protected TwittereCallback mTwitterCallback;
  private TwitterFeedGroup mTwitterFeedGroup;
  private Date twitterDate;

  /**
   * Puts the data in the arguments rather than in fields, so the fragment can read it again in
   * onCreate when the framework recreates it.
   */
  public static final TwitterSlidingFragment newInstance(
          TweetBox tweetBox,
          TwitterFeedGroup twitterFeedGroup
  ) {
    TwitterSlidingFragment f = new TwitterSlidingFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable(TWEET_BOX, tweetBox);
    bundle.putParcelable(FEED_GROUP, twitterFeedGroup);
    f.setArguments(bundle);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments is only non-null when the fragment was built through newInstance; otherwise
    // this call throws a NullPointerException.
    tweetBox = getArguments().getParcelable(TWEET_BOX);
    mTwitterFeedGroup = getArguments().getParcelable(FEED_GROUP);
    context = getActivity();
    mImageLoader = VolleyHelper.getInstance(context).getImageLoader();
    // Throws ClassCastException if the host activity does not implement TwittereCallback.
    mTwitterCallback = (TwittereCallback) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.twitter_rotator_row, container, false);

    NetworkImageView networkImageViewDP = (NetworkImageView) rootView.findViewById(R.id.imageViewDP);

    CustomNetworkImageView networkImageViewMain = (CustomNetworkImageView) rootView.findViewById(R.id.imageViewMain);

    networkImageViewMain.setCornerRadius(10);
    networkImageViewMain.setBorderWidth(2);
    networkImageViewMain.setBorderColor(Color.DKGRAY);


    TextView textViewDate = (TextView) rootView.findViewById(R.id.textViewTime);
    TextView textViewName = (TextView) rootView.findViewById(R.id.textViewName);
    TextView textViewHandler = (TextView) rootView.findViewById(R.id.textViewHandler);
    TextView textViewHandlerRight = (TextView) rootView.findViewById(R.id.textViewHandlerRight);
    TextView textViewContent = (TextView) rootView.findViewById(R.id.textViewContent);


    RelativeLayout twitterHeaderLayout = (RelativeLayout) rootView.findViewById(R.id.twitter_header);


    networkImageViewDP.setImageUrl(tweetBox.getProfileImageUrl(), mImageLoader);

    // A null or empty image URL gives the text-only layout: profile picture shown, handle on the
    // left in the heading colour, header 66dp tall. Otherwise the tweet image replaces the
    // picture, the handle moves to the right, and the header is 55dp.
    if (tweetBox.getTweetImageUrl() == null || tweetBox.getTweetImageUrl().equalsIgnoreCase("")) {
      networkImageViewMain.setVisibility(View.GONE);
      networkImageViewDP.setVisibility(View.VISIBLE);
      textViewHandlerRight.setVisibility(View.GONE);
      textViewHandler.setVisibility(View.VISIBLE);
      textViewHandler.setText("@" + tweetBox.getFromScreenName());
      textViewHandler.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorHeading()));
      twitterHeaderLayout.getLayoutParams().height = Utils.convertDptoPixel(context, 66);
    } else {
      networkImageViewMain.setVisibility(View.VISIBLE);
      networkImageViewDP.setVisibility(View.GONE);
      textViewHandlerRight.setVisibility(View.VISIBLE);
      textViewHandler.setVisibility(View.GONE);
      textViewHandlerRight.setText("@" + tweetBox.getFromScreenName());
      networkImageViewMain.setImageUrl(tweetBox.getTweetImageUrl(), mImageLoader);
      // Reads the image URL again when tapped and hands it to TwitterDetailActivity in the
      // "TWITTER_IMAGE_URL" extra.
      networkImageViewMain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String tweetImageUrl = tweetBox.getTweetImageUrl();
          Intent intent = new Intent(getActivity(), TwitterDetailActivity.class);
          intent.putExtra("TWITTER_IMAGE_URL", tweetImageUrl);
          startActivity(intent);

        }
      });
      twitterHeaderLayout.getLayoutParams().height = Utils.convertDptoPixel(context, 55);
    }

    textViewDate.setText(Utils.getFormattedTwitterDate(tweetBox.getCreatedAt()));
    textViewDate.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorTwitterTimeStamp()));

    textViewName.setText(tweetBox.getFromUser());
    textViewName.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorTwitterUser()));


    // The text must be non-null, since the matchers below read its length.
    String description = tweetBox.getText();
    // Created only when the first URL or hashtag is found; if neither loop matches, the plain
    // string is shown instead.
    SpannableStringBuilder spannableDiscription = null;

    List<String> containedUrls = new ArrayList<String>();
    String pattern = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
    Matcher m = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(description);


    while (m.find()) {
      if (spannableDiscription == null) {
        spannableDiscription = new SpannableStringBuilder(description);
      }
      // A new final copy in each pass, so every span opens its own link.
      final String url = description.substring(m.start(0), m.end(0));

      NoUnderlineClickableSpan urlSpan = new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View tv) {
          // The link is checked again when tapped, and a toast is shown if it fails. The app's
          // base activity must be a HomeActivity, or the cast throws.
          if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
            ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebviewInApp(url, SaharaConfiguration.getInstance().getHOME_TITLE(), "Twitter", false);
          } else {
            Toast.makeText(context, "Not a valid URL", Toast.LENGTH_SHORT).show();
          }
        }
      };
      // Each match gets three spans over the same range: the tap handler, bold, and the copy-text
      // colour.
      spannableDiscription.setSpan(urlSpan, m.start(0), m.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableDiscription.setSpan(new StyleSpan(Typeface.BOLD), m.start(0), m.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(ApplicationColors.getInstance().getmColorCopyText()));
      spannableDiscription.setSpan(fcs, m.start(0), m.end(0), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      containedUrls.add(description.substring(m.start(0), m.end(0)));
    }


    String regex = "#(\\w+|\\W+)";
    Pattern hashtagPattern = Pattern.compile(regex);
    Matcher hash_matcher = hashtagPattern.matcher(description);
    ArrayList<String> list = new ArrayList<String>();


    while (hash_matcher.find()) {
      if (spannableDiscription == null) {
        spannableDiscription = new SpannableStringBuilder(description);
      }
      // Starts at group 1, so the '#' is left out of the link, but the spans below still cover it.
      // Offsets match the builder, which holds the same text as description.
      String hashtag = description.substring(hash_matcher.start(1), hash_matcher.end(0));
      final String url = "https://twitter.com/hashtag/" + hashtag;
      NoUnderlineClickableSpan hashtagSpan = new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View tv) {
          if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
            ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebviewInApp(url, SaharaConfiguration.getInstance().getHOME_TITLE(), "Twitter", false);
          } else {
            Toast.makeText(context, "Not a valid #TAG", Toast.LENGTH_SHORT).show();
          }
        }
      };

      spannableDiscription.setSpan(hashtagSpan, hash_matcher.start(0), hash_matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      spannableDiscription.setSpan(new StyleSpan(Typeface.BOLD), hash_matcher.start(0), hash_matcher.end(0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor(ApplicationColors.getInstance().getmColorCopyText()));
      spannableDiscription.setSpan(fcs, hash_matcher.start(0), hash_matcher.end(0), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }


    // LinkMovementMethod is what sends taps to the ClickableSpans; without it the links are styled
    // but do nothing.
    if (spannableDiscription != null) {
      textViewContent.setText(spannableDiscription);
      textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
      textViewContent.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorCopyText()));
    } else {
      textViewContent.setText(description);
    }


    textViewContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });

    // The profile picture and the name both report this page's feed group to the host.
    networkImageViewDP.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mTwitterCallback.openTwitterDetailClick(mTwitterFeedGroup);
      }
    });

    textViewName.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mTwitterCallback.openTwitterDetailClick(mTwitterFeedGroup);
      }
    });

    return rootView;
  }


  /**
   * Must be implemented by any activity that hosts this fragment, because of the cast in onCreate.
   */
  public interface TwittereCallback {
    public void openTwitterDetailClick(TwitterFeedGroup twitterFeedGroup);
  }


  /**
   * Overrides updateDrawState without calling super, so the default link colour is never applied
   * and the ForegroundColorSpan colour stays visible. As a non-static inner class, each span holds
   * a reference to this fragment.
   */
  public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    /**
     * Makes the text of the TextView not underlined.
     *
     * @param ds a {@code Paint} object that can be useful for styling the text (from docs)
     */
    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setUnderlineText(false);
    }
  }
}
