/*
 * Static helpers shared across the app: fragment transactions for the support and framework
 * managers, dp and pixel conversion and screen size, a rounded button background and a darker
 * action-bar shade, a dialog with an optional callback, and reads and writes to the default
 * SharedPreferences. Two date paths exist: calculateTimeDifference parses a GMT timestamp with
 * getRequiredTimeStampDate and passes it to printDifference for an "N UNITS AGO" label, while
 * getFormattedTwitterDate builds a shorter relative label from Twitter's date text.
 * parseTwitterDataForUser turns a JSON array of tweets into TweetBox objects. The preference
 * helpers and loadNotificationModal reach state through SaharaApplication.getInstance(), so the
 * application object must exist before they are called.
 */
package com.meldatia.sahara.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.activity.NetworkErrorActivity;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.model.trove.TroveImage;
import com.meldatia.sahara.model.trove.TroveItem;
import com.meldatia.sahara.model.trove.TroveMainImage;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.larvalabs.svgandroid.SVG;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method is static and the only other member is the nested listener
 * interface.
 */
public class Utils
{

	/**
	 * Adds on top of whatever is already in placeHolder and records a back-stack entry under tag,
	 * so Back removes it. Plain commit() throws IllegalStateException after the host has saved its
	 * state, unlike the helpers below, which use commitAllowingStateLoss.
	 */
	public static void addFragment(FragmentManager fm, Fragment fragment, int placeHolder, String tag)
	{
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(placeHolder, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commit();
	}

	public static void addHomeFragment(FragmentManager fm, Fragment fragment, int placeHolder, String tag)
	{
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.add(placeHolder, fragment, tag);
		// Only a fragment added to an empty back stack gets an entry. With a count of 0 the entry
		// is recorded; with a count of 1 or more the fragment is added without one, so Back does
		// not remove it separately.
		if (fm.getBackStackEntryCount() < 1)
		{
			fragmentTransaction.addToBackStack(tag);
		}
		// Allows the commit after state save, at the cost that the change can be lost if the
		// activity is later restored from saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void addFragmentUsingFade(FragmentManager fm, Fragment fragment, int placeHolder, String tag)
	{
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// The four arguments are enter, exit, popEnter and popExit: the new fragment scales up on
		// entry and scales down when popped, and 0 leaves the fragment underneath unanimated.
		fragmentTransaction.setCustomAnimations(R.anim.scale_up, 0, 0, R.anim.scale_down);
		fragmentTransaction.add(placeHolder, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public static void replaceFragmentUsingFade(FragmentManager fm, Fragment fragment, int placeHolder, String tag)
	{
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.scale_up, 0, 0, R.anim.scale_down);
		// replace removes every fragment currently in placeHolder before adding this one; popping
		// the entry brings them back.
		fragmentTransaction.replace(placeHolder, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Overload for the framework android.app fragment classes; it sets no custom animations, so
	 * this swap has no transition.
	 */
	public static void replaceFragmentUsingFade(android.app.FragmentManager fm, android.app.Fragment fragment, int placeHolder, String tag)
	{
		android.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(placeHolder, fragment, tag);
		fragmentTransaction.addToBackStack(tag);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Follows item, then main image, then full image, then URL, and returns null as soon as any
	 * link in that chain is null instead of throwing.
	 */
	public static String getImageUrl(TroveItem troveItem)
	{
		String imageUrl = null;
		if (troveItem != null)
		{
			TroveMainImage troveMainImage = troveItem.getTroveMainImage();
			if (troveMainImage != null)
			{
				TroveImage troveImage = troveMainImage.getFullImage();
				if (troveImage != null)
				{
					imageUrl = troveImage.getUrl();
				}
			}
		}
		return imageUrl;

	}

	public static String getUrlOfItem(TroveItem troveItem)
	{
		String troveUrl;
		if (troveItem == null)
		{
			troveUrl = null;
		}
		else
		{
			troveUrl = troveItem.getUrl();
		}
		return troveUrl;
	}

	/**
	 * applyDimension multiplies dp by the display density. For example, 16 dp at density 2.0 gives
	 * 32.0, and 3 dp at density 1.5 gives 4.5, which rounds to 5.
	 */
	public static int convertDptoPixel(Context context, int dp)
	{
		Resources resources = context.getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resources.getDisplayMetrics()));
	}

	/**
	 * Records the SVG's picture into a new Picture sized width by height, with drawPicture
	 * stretching it into the destination rect, so later draws appear at that size without parsing
	 * the SVG again.
	 */
	public static Picture rescaleSVGImage(SVG svgImage, int width, int height)
	{
		Picture svgPicture = svgImage.getPicture();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Picture resizePicture = new Picture();
		Canvas c = resizePicture.beginRecording(width, height);
		c.drawPicture(svgPicture, new Rect(0, 0, width, height));
		resizePicture.endRecording();
		return resizePicture;

		
	}

	/**
	 * The annotation silences the lint warning for setBackground, which the version check below
	 * only reaches on Jelly Bean or later.
	 */
	@SuppressLint("NewApi")
	public static void setCustomButton(Context context, View v, int bgColor, int borderColor)
	{

		GradientDrawable defaultDrawable = new GradientDrawable();

		defaultDrawable.setShape(GradientDrawable.RECTANGLE);

		// Stroke width 3 and corner radius 15 are raw pixels, not dp, so the border looks thinner
		// on denser screens.
		defaultDrawable.setStroke(3, borderColor);
		defaultDrawable.setColor(bgColor);
		defaultDrawable.setCornerRadius(15F);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			// setBackground only exists from API 16, so older versions need the deprecated
			// setBackgroundDrawable.
			v.setBackgroundDrawable(defaultDrawable);
		}
		else
		{
			v.setBackground(defaultDrawable);
		}

	}

	/**
	 * Darkens a colour by lowering only its HSV value (brightness) and keeping hue and saturation.
	 * HSVToColor(float[]) returns a fully opaque colour, so any alpha in the input is dropped.
	 */
	public static int convertActionBarColorToDark(int colorHEXCode)
	{
		float[] colorHSV =
		{ 0.0f, 0.0f, 1.0f };
		Color.colorToHSV(colorHEXCode, colorHSV);

		float h = colorHSV[0];
		float s = colorHSV[1];
		float v = colorHSV[2];

		// For example, a value of 0.80 becomes 0.50, while any value at or below 0.31 is set to a
		// fixed 0.15.
		if (v > 0.31f)
		{
			v = v - 0.30f;
		}
		else
		{
			v = 0.15f;
		}

		float[] newColorHSV =
		{ h, s, v };
		return Color.HSVToColor(newColorHSV);
	}

	/**
	 *  @return true if the version >= 2.2 (FROYO)
	 */
	public static boolean hasFroyo()
	{

		// Can use static final constants like FROYO, declared in later versions of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 *  @return true if the version >= 2.3 (GINGERBREAD)
	 */
	public static boolean hasGingerbread()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * @return true if the version >= 3.0 (HONEYCOMB)
	 */
	public static boolean hasHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * @return true if the version >= 3.1 (HONEYCOMB_MR1)
	 */
	public static boolean hasHoneycombMR1()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	/**
	 *  @return true if the version >= 4.0 (ICE_CREAM_SANDWICH)
	 */
	public static boolean hasIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Callback for showDialog's two buttons; each method runs after the dialog has already been
	 * cancelled.
	 */
	public interface LocalDialogListener
	{
		void onPositive();

		void onNegative();
	}

	/**
	 * head, body, positive and negative are each optional, and a null leaves that part out. With
	 * both labels null, the dialog has no buttons. The listener may also be null. The context
	 * should be an activity, since an AlertDialog needs a window to attach to.
	 */
	public static void showDialog(Context context, final String head, String body, final String positive, final String negative,
			final LocalDialogListener localDialogListener)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (head != null)
		{
			builder.setTitle(head);
		}

		if (body != null)
		{
			builder.setMessage(body);
		}

		if (positive != null)
		{
			builder.setPositiveButton(positive, new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(android.content.DialogInterface dialog, int which)
				{
					// Dismisses the dialog before notifying, so a callback that opens another
					// dialog does not stack it on top of this one.
					dialog.cancel();
					if (localDialogListener != null)
					{
						localDialogListener.onPositive();
					}

				}
			});
		}
		if (negative != null)
		{
			builder.setNegativeButton(negative, new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(android.content.DialogInterface dialog, int which)
				{
					dialog.cancel();
					if (localDialogListener != null)
					{
						localDialogListener.onNegative();
					}
				}
			});
		}

		builder.show();
	}

	/**
	 * The application-wide flag is set before the activity starts, so code that checks it sees the
	 * error screen as active straight away. The context should be an activity, because the intent
	 * carries no new-task flag.
	 */
	public static void loadNoNetworkScreen(Context context)
	{
		Intent intent = new Intent(context, NetworkErrorActivity.class);
		intent.putExtra(SaharaConstants.IS_FROM_HOME_SCREEN, true);
		SaharaApplication.getInstance().setNetworkScreenActive(true);
		context.startActivity(intent);
	}

	/**
	 * Each load and save helper works on the default shared preferences of the application
	 * context. A missing key gives "" here, false from loadBoolean and -1 from loadInt.
	 */
	public static String loadString(String key)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		return sharedPreferences.getString(key, "");
	}

	public static boolean loadBoolean(String key)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		return sharedPreferences.getBoolean(key, false);
	}

	public static int loadInt(String key)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		// -1 is returned for an absent key, so a stored -1 cannot be told apart from no value.
		return sharedPreferences.getInt(key, -1);
	}

	public static void saveString(String key, String value)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so the new value is readable by the load helpers as soon
		// as this method returns.
		editor.commit();
		editor.apply();
	}

	public static void saveBoolean(String key, boolean bool)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, bool);
		editor.commit();
		editor.apply();
	}

	public static void saveInt(String key, int number)
	{
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SaharaApplication.getInstance().getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, number);
		editor.commit();
		editor.apply();
	}

	/**
	 * Parses a timestamp such as 2014-03-05T14:30:00+0000 as GMT. It is re-formatted in the
	 * device's default zone, because dateFormatter has no zone set. On a GMT device the result is
	 * "3/5/14, 2:30 PM". Input that fails to parse gives "".
	 */
	public static String getRequiredTimeStamp(String rawDate)
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		String desiredTimeString = "";
		SimpleDateFormat dateFormatter;
		try
		{
			Date dateObject = dateFormat.parse(rawDate);
			dateFormatter = new SimpleDateFormat("M/d/yy, h:mm a");
			desiredTimeString = dateFormatter.format(dateObject);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return desiredTimeString;
	}

	/**
	 * Same parse as getRequiredTimeStamp, but it returns the Date itself, or null on a parse
	 * failure; calculateTimeDifference relies on that null.
	 */
	public static Date getRequiredTimeStampDate(String rawDate)
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		Date dateObject = null;
		try
		{
			dateObject = dateFormat.parse(rawDate);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return dateObject;
	}

	public static String calculateTimeDifference(Context context, String inputDate)
	{
		// getInstance already holds the current instant, so endDate is simply "now".
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date endDate = calendar.getTime();

		Date startDate = getRequiredTimeStampDate(inputDate);
		// Setting a time zone on the calendar does not change the instant, so this difference is
		// zone-independent. inputDate must be in the yyyy-MM-dd'T'HH:mm:ssZ form; any other gives
		// an empty string, as getRequiredTimeStamp does.
		if (startDate == null)
			return "";

		return printDifference(startDate, endDate);
	}

	/**
	 * Splits the millisecond gap into days, hours, minutes and seconds by successive division and
	 * remainder, then labels only the largest non-zero unit. For example, 90,061,000 ms is 1 day,
	 * 1 hour, 1 minute and 1 second, which gives "1 DAY AGO". A gap under one second, or a start
	 * date in the future (all parts zero or negative), falls through to "0 SECONDS AGO".
	 */
	public static String printDifference(Date startDate, Date endDate)
	{

		//milliseconds

		long different = endDate.getTime() - startDate.getTime();

		// Console output for diagnosis only; it does not affect the returned label.
		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;

		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;

		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;

		long elapsedSeconds = different / secondsInMilli;

		String time = "";
		if (elapsedDays > 0)
		{
			// A count above 1 takes the plural word and exactly 1 the singular; the same rule
			// applies in each branch below.
			if (elapsedDays > 1)
			{
				time = elapsedDays + " DAYS AGO";
			}
			else
			{
				time = elapsedDays + " DAY AGO";
			}
		}
		else if (elapsedHours > 0)
		{
			if (elapsedHours > 1)
			{
				time = elapsedHours + " HOURS AGO";
			}
			else
			{
				time = elapsedHours + " HOUR AGO";
			}
		}
		else if (elapsedMinutes > 0)
		{
			if (elapsedMinutes > 1)
			{
				time = elapsedMinutes + " MINUTES AGO";
			}
			else
			{
				time = elapsedMinutes + " MINUTE AGO";
			}
		}
		else if (elapsedSeconds > 0)
		{
			if (elapsedSeconds > 1)
			{
				time = elapsedSeconds + " SECONDS AGO";
			}
			else
			{
				time = elapsedSeconds + " SECOND AGO";
			}
		}
		else
		{
			time = "0" + " SECONDS AGO";
		}

		System.out.printf("%d days, %d hours, %d minutes, %d seconds%n", elapsedDays, elapsedHours, elapsedMinutes,
				elapsedSeconds);

		return time;
	}

	/**
	 * Returns null when no fragment has this tag.
	 */
	public static Fragment findFragmentByTag(FragmentManager fm, String tag)
	{
		return fm.findFragmentByTag(tag);
	}
	
	/**
	 * densityDpi / 160 is the scale factor. For example, 320 px on a 480 dpi screen is 320 / 3 =
	 * 106.67, and the int cast truncates it to 106, whereas convertDptoPixel rounds.
	 */
	public static int convertPixelsToDp(Context context, float px){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    return (int) (px / (metrics.densityDpi / 160f));
	}
	
	/**
	 * Parses Twitter's created_at form, for example "Wed Aug 27 13:08:45 +0000 2008", with
	 * Locale.US so the English day and month names parse whatever the device locale. The matches
	 * below look for English words, so on other locales most results take the month-and-day
	 * fallback. A parse failure returns "".
	 */
	public static String getFormattedTwitterDate(String date) {
        SimpleDateFormat sf = new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZ yyyy", Locale.US);
        sf.setLenient(true);
        String result = "";
        try {
            Date parseDate = sf.parse(date);
            long timeInMilliseconds = parseDate.getTime();

            // Asks DateUtils for a label relative to now at minute resolution; a tweet from two
            // days back yields text such as "2 days ago", which matches no branch below.
            String relativeTime = String.valueOf(DateUtils.getRelativeTimeSpanString(
                    timeInMilliseconds,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_NUMERIC_DATE));

            if (relativeTime.contains("hour")) {
                // The English unit word, plural or singular, is replaced and the first space
                // removed, so "3 hours ago" becomes "3H ago" and "1 hour ago" "1H ago". Text that
                // matches none of these words falls back to the month-and-day form.
                result = relativeTime.replace("hours", "H").replace("hour", "H").replaceFirst(" ", "");
            } else if (relativeTime.contains("minute")) {
                // For example, "5 minutes ago" becomes "5M ago".
                result = relativeTime.replace("minutes", "M").replace("minute", "M").replaceFirst(" ", "");
            } else if (relativeTime.contains("Yesterday")) {
                // The whole word is swapped, so "Yesterday" becomes "1D AGO".
                result = relativeTime.replace("Yesterday", "1D AGO");
            } else {
                // Uses the default locale, giving the full month name and a two-digit day, for
                // example "August 27".
                Format formatter = new SimpleDateFormat("MMMM dd");
                result = formatter.format(parseDate);
            }
        } catch (ParseException e) {
        }
        return result;
    }
	
	/**
	 * Each array element must contain "user" and "entities" objects; getJSONObject throws
	 * JSONException otherwise, which aborts the whole parse. Fields read with optString become ""
	 * when missing.
	 */
	public static ArrayList<TweetBox> parseTwitterDataForUser(
			String twitterTweets) throws JSONException {
		ArrayList<TweetBox> tweetBoxeList = new ArrayList<TweetBox>();
		TweetBox twitterTweetModel;

		JSONArray jsonarray = new JSONArray(twitterTweets);
		for (int i = 0; i < jsonarray.length(); i++) {
			twitterTweetModel = new TweetBox();
			JSONObject twitterObject = jsonarray.getJSONObject(i);
			String id = twitterObject.optString("id");
			String idStr = twitterObject.optString("id_str");
			String createdAt = twitterObject.optString("created_at");
			String text = twitterObject.optString("text");
			// User Object
			JSONObject userObject = twitterObject.getJSONObject("user");
			String fromUser = userObject.optString("name");
			String fromUserId = userObject.optString("id");
			String fromUserIdStr = userObject.optString("id_str");
			String fromScreenName = userObject.optString("screen_name");
			String profileImageUrl = userObject.optString("profile_image_url");

			JSONObject entityObject = twitterObject.getJSONObject("entities");
			// A tweet without a "media" array gets no setTweetImageUrl call at all; otherwise the
			// setter is called once per media entry, in array order.
			if(entityObject.has("media")){
				JSONArray mediaArray = entityObject.getJSONArray("media");
				for(int j=0;j<mediaArray.length();j++){
					JSONObject mediaObject = mediaArray.getJSONObject(j);
					String tweetImageUrl = mediaObject.optString("media_url");
					twitterTweetModel.setTweetImageUrl(tweetImageUrl);
				}
				
			}
			twitterTweetModel.setTweetId(id);
			twitterTweetModel.setIdStr(idStr);
			twitterTweetModel.setCreatedAt(createdAt);
			twitterTweetModel.setText(text);
			twitterTweetModel.setFromUser(fromUser);
			twitterTweetModel.setFromUserId(fromUserId);
			twitterTweetModel.setFromUserIdStr(fromUserIdStr);
			twitterTweetModel.setFromScreenName(fromScreenName);
			twitterTweetModel.setProfileImageUrl(profileImageUrl);
			tweetBoxeList.add(twitterTweetModel);
		}
		return tweetBoxeList;

	}
	
	/**
	 * From KitKat on, any LOCATION_MODE other than off counts as enabled, whether or not GPS is
	 * the source. If the setting is missing, locationMode stays 0, which equals LOCATION_MODE_OFF,
	 * so the result is false. Older versions count location as enabled when the allowed-providers
	 * list is non-empty.
	 */
	public static boolean isLocationEnabled(Context context) {
	    int locationMode = 0;
	    String locationProviders;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    	boolean isGPSAvailable = false;
		    try {
		    	locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

		    } catch (Settings.SettingNotFoundException e) {
		        e.printStackTrace();
		    }
		    if(locationMode == Settings.Secure.LOCATION_MODE_OFF){
		    	isGPSAvailable = false;
		    } else {
		    	isGPSAvailable = true;
		    }
		    return isGPSAvailable;

	    }else{ 
	        locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        if (TextUtils.isEmpty(locationProviders)) {
	            return false;
	        }
	        return true; 
	    }
	}
	
	/**
	 * Display.getSize gives the app's usable area in the current rotation, excluding system
	 * decorations such as the navigation bar, so height and width swap in landscape.
	 */
	public static int getDisplayHeight(Context context)
    {

        WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.y;
    }

	public static int getDisplayWidth(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size.x;
    }
    
    /**
     * Records whether screenId matched a stored article before anything else, so the flag passed
     * to showNotificationDialog and kept on the application is current. A dialog appears only when
     * the app is alive and pop-up notifications are enabled; otherwise only the flag changes. The
     * base activity must be a HomeActivity, or the casts below throw ClassCastException.
     */
    public static void loadNotificationModal(String screenId)
    {
    	CardFeed cardFeed = DatabaseManager.getArticle(screenId);
    	SaharaApplication mSaharaApp = SaharaApplication.getInstance();
    	
    	
    	if (cardFeed == null)
    	{
    		mSaharaApp.setIdMatched(false);
    	}
    	else
    	{
    		mSaharaApp.setIdMatched(true);
    	}
    	
    	String webLink = DatabaseManager.getArticleWebLink(screenId);
    	
    	if ((mSaharaApp.isAppAlive()) && SaharaConfiguration.getInstance().isPopUpNotification())
        {
            if (cardFeed != null)
            {
            	
                ((HomeActivity) mSaharaApp.getBaseActivity()).showNotificationDialog(
                		cardFeed.getHeaderText(), webLink,
                		cardFeed.getImageURL(), cardFeed.getDescriptionText(), mSaharaApp.isIdMatched());
            }
            else
            {
                ((HomeActivity) mSaharaApp.getBaseActivity()).showContentNotFoundDialog();
            }
        }
    }
}
