/*
 * Binds CardFeed models to card rows in the home list. getCardView inflates or reuses a row
 * through a tagged ViewHolderCardItem, and setTroveValues then fills it in. It sets the date and
 * source header, the title, the description, the thumbnail with an optional video badge, and the
 * read-more button, and it sets the click handlers. A thumbnail click with a video id goes to the
 * hosting context through CardThumbCallback. Other clicks open the web link in HomeActivity's
 * in-app web view, titled by the menu entry this helper was built for. Every click first checks
 * network availability.
 */
package com.meldatia.sahara.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatia.sahara.R;
import com.meldatia.sahara.SaharaApplication;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.common.ApplicationColors;
import com.meldatia.sahara.common.SaharaConfiguration;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.VolleyHelper;
import com.meldatia.sahara.customviews.CustomNetworkImageView;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.menu.SaharaMenu;
import com.meldatia.sahara.model.reach.CardFeed;
import com.belnotra.appconfig.main.AppConfiguration;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HomeFragmentCardItem {
    private List<BaseModel> baseModels;
    private Context context;
    protected Typeface mLatoRegularFont;
    protected Typeface mLatoBoldFont;
    private SaharaConfiguration mSaharaConfig;
    protected CardThumbCallback mCardThumbCallback;
    private int menuPosition;

    public HomeFragmentCardItem(Context context, List<BaseModel> baseModels, int position) {
        this.baseModels = baseModels;
        this.context = context;
        this.mLatoRegularFont = SaharaApplication.getInstance().getmLatoRegularFont();
        this.mLatoBoldFont = SaharaApplication.getInstance().getmLatoBoldFont();
        // A ClassCastException here means the context does not implement CardThumbCallback.
        mCardThumbCallback = (CardThumbCallback) context;
        menuPosition = position;
        mSaharaConfig = SaharaConfiguration.getInstance();
    }

    /**
     * The position is ignored, since every row this helper builds is a card.
     */
    public int getViewType(int position) {
        // Matches the card case in the home adapter's getView.
        return SaharaConstants.ListItemType.CARD_ITEM;
    }

    public View getCardView(final int position, View convertView, ViewGroup parent) {
        ViewHolderCardItem holderCardItem;
        if (convertView == null) {
            holderCardItem = new ViewHolderCardItem();
            convertView = prepareView(R.layout.adapter_home_fragment, parent);

            findCardViews(convertView, holderCardItem);
            convertView.setTag(holderCardItem);
        } else {
            holderCardItem = (ViewHolderCardItem) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so setTroveValues has to reset every view
        // it might have changed for an earlier card.
        setTroveValues(holderCardItem, convertView, position);

        // The first three positions fade in each time they are bound, including when they scroll
        // back into view.
        if (position < 3) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            convertView.startAnimation(animation);
        }
        return convertView;
    }

    protected void findCardViews(View convertView, ViewHolderCardItem viewHolder) {
        viewHolder.date = (TextView) convertView.findViewById(R.id.textViewDate);
        viewHolder.sourceName = (TextView) convertView.findViewById(R.id.textViewSourceName);

        viewHolder.headerText = (TextView) convertView.findViewById(R.id.textViewHeaderText);
        viewHolder.description = (TextView) convertView.findViewById(R.id.textViewDescription);
        viewHolder.customNetworkImageView = (CustomNetworkImageView) convertView.findViewById(R.id.thumb);
        // Border and corner styling is applied once per inflated row, not on each bind.
        viewHolder.customNetworkImageView.setCornerRadius(10);
        viewHolder.customNetworkImageView.setBorderWidth(2);
        viewHolder.customNetworkImageView.setBorderColor(Color.DKGRAY);

        viewHolder.videoThumbImageView = (ImageView) convertView.findViewById(R.id.ivVideoThumb);
        convertView.findViewById(R.id.dateContainer).setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorAccentBright()));
        convertView.findViewById(R.id.sourceContainer).setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorAccentBright()));
        if (viewHolder.sourceName != null)
            viewHolder.sourceName.setTypeface(mLatoBoldFont);
        if (viewHolder.description != null)
            viewHolder.description.setTypeface(mLatoRegularFont);
    }

    /**
     * The model at position must be a CardFeed, or the cast fails. menuPosition 0 uses the
     * configured home title. Any other value indexes MENU_LIST, so it must be a valid index there.
     */
    private void setTroveValues(ViewHolderCardItem viewHolder, final View convertView, int position) {
        final CardFeed cardFeed = (CardFeed) baseModels.get(position);
        String screenHeader;
        if (menuPosition == 0) {
            screenHeader = SaharaConfiguration.getInstance().getHOME_TITLE();
        } else {
            SaharaMenu selectedMenu = mSaharaConfig.getMENU_LIST().get(menuPosition);
            screenHeader = selectedMenu.getTitle();
        }
        // Each of the four header branches sets both containers' visibility, which overrides
        // whatever a recycled row showed. Example: with no date but a source, the source shows and
        // the date is blanked.
        if (cardFeed.getDate() == null && cardFeed.getSourceName() == null) {
            convertView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.rssHeader).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rssHeader).setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorAccentDark()));
        } else if (cardFeed.getDate() == null) {
            convertView.findViewById(R.id.rssHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
            viewHolder.date.setText("");
            viewHolder.sourceName.setText(cardFeed.getSourceName().toUpperCase());
            viewHolder.sourceName.setGravity(Gravity.CENTER_VERTICAL);
        } else if (cardFeed.getSourceName() == null) {
            convertView.findViewById(R.id.rssHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
            viewHolder.date.setText(getRelativeTimeString(cardFeed.getDate()).toUpperCase());
            viewHolder.sourceName.setText("");
        } else {
            convertView.findViewById(R.id.rssHeader).setVisibility(View.GONE);
            convertView.findViewById(R.id.headerContainer).setVisibility(View.VISIBLE);
            viewHolder.date.setText(getRelativeTimeString(cardFeed.getDate()).toUpperCase());
            viewHolder.sourceName.setText(cardFeed.getSourceName().toUpperCase());
            viewHolder.sourceName.setGravity(Gravity.CENTER_VERTICAL);
        }

        // A date after now overrides the branch above. The header is hidden and the plain header
        // bar is shown in the bright accent, so scheduled items show no time. Dates that fail to
        // parse count as not in the future.
        if(cardFeed.getDate() != null && isFutureDate(cardFeed.getDate())) {
            viewHolder.date.setText("");
            convertView.findViewById(R.id.sourceContainer).setAlpha(1);
            convertView.findViewById(R.id.headerContainer).setVisibility(View.GONE);
            convertView.findViewById(R.id.rssHeader).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.rssHeader).setBackgroundColor(Color.parseColor(ApplicationColors.getInstance().getmColorAccentBright()));
        }

        viewHolder.headerText.setText(cardFeed.getHeaderText());
        viewHolder.headerText.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorHeading()));
        String descText = cardFeed.getDescriptionText();
        // A literal "null" string, in any case, means there is no description. descText is
        // dereferenced, so the model must return non-null text.
        if (!descText.equalsIgnoreCase("null")) {
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(descText);
        } else {
            viewHolder.description.setVisibility(View.GONE);
            viewHolder.description.setText("");
        }
        viewHolder.description.setTextColor(Color.parseColor(ApplicationColors.getInstance().getmColorCopyText()));
        // The thumbnail shows only for a non-empty URL that URLUtil accepts. Otherwise the whole
        // thumbnail container is hidden.
        if (cardFeed.getImageURL() != null && !cardFeed.getImageURL().isEmpty() && URLUtil.isValidUrl(cardFeed.getImageURL())) {
            convertView.findViewById(R.id.thumb_container).setVisibility(View.VISIBLE);
            viewHolder.customNetworkImageView.setImageUrl(cardFeed.getImageURL(), VolleyHelper.getInstance(context).getImageLoader());
            // A non-empty video id adds the play badge over the thumbnail. The click handler below
            // checks the same id to choose between the player and the web link.
            if (cardFeed.getKalturaId() != null && !cardFeed.getKalturaId().equalsIgnoreCase("")) {
                viewHolder.videoThumbImageView.setImageResource(R.drawable.ic_video_thumb);
                viewHolder.videoThumbImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.videoThumbImageView.setVisibility(View.GONE);
            }
            viewHolder.customNetworkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps show a short toast and do nothing else.
                    if (!AppConfiguration.isNetworkAvailable()) {
                        Toast.makeText(context, context.getString(R.string.cant_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (cardFeed.getKalturaId() != null && !cardFeed.getKalturaId().equalsIgnoreCase("")) {
                        mCardThumbCallback.navigateToVideoPlayer(cardFeed.getKalturaId());

                    } else {
                        String web_link = cardFeed.getWebLink();
                        // Without a video id, the tap opens the web link only if it is non-empty
                        // and valid. Otherwise it is ignored.
                        if (web_link != null && !web_link.equalsIgnoreCase("") && URLUtil.isValidUrl(cardFeed.getWebLink())) {
                            ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebviewInApp(web_link, screenHeader, cardFeed.getDescriptionText(), false);
                        }
                    }
                }
            });
        } else {
            convertView.findViewById(R.id.thumb_container).setVisibility(View.GONE);
        }
        TextView readMoreText = (TextView) convertView.findViewById(R.id.read_more);
        // The read-more background must be a GradientDrawable or this cast fails. Its stroke is
        // recolored to 2 px in the default color on every bind.
        GradientDrawable bgShape = (GradientDrawable) readMoreText.getBackground();
        bgShape.setStroke(2, Color.parseColor(ApplicationColors.getInstance().getmColorDefault()));

        FrameLayout readMoreContainer = (FrameLayout) convertView.findViewById(R.id.readmore_container);
        // Read-more is shown by the same valid-link rule the click handlers use, so a visible
        // button always has a link to open.
        if (cardFeed.getWebLink() != null && !cardFeed.getWebLink().isEmpty() && URLUtil.isValidUrl(cardFeed.getWebLink())) {
            readMoreContainer.setVisibility(View.VISIBLE);
        } else {
            readMoreContainer.setVisibility(View.GONE);
        }
        // A tap anywhere on the card opens the web link, with the same offline and link checks as
        // read-more.
        convertView.findViewById(R.id.baselayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfiguration.isNetworkAvailable()) {
                    Toast.makeText(context, context.getString(R.string.cant_connect), Toast.LENGTH_SHORT).show();
                    return;
                }
                String web_link = cardFeed.getWebLink();
                if (web_link != null && !web_link.equalsIgnoreCase("") && URLUtil.isValidUrl(cardFeed.getWebLink()))
                    ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebviewInApp(web_link, screenHeader, cardFeed.getDescriptionText(), false);
            }
        });
        readMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfiguration.isNetworkAvailable()) {
                    Toast.makeText(context, context.getString(R.string.cant_connect), Toast.LENGTH_SHORT).show();
                    return;
                }
                String web_link = cardFeed.getWebLink();
                if (web_link != null && !web_link.equalsIgnoreCase("") && URLUtil.isValidUrl(cardFeed.getWebLink())) {
                    ((HomeActivity) SaharaApplication.getInstance().getBaseActivity()).loadWebviewInApp(web_link, screenHeader, cardFeed.getDescriptionText(), false);
                }
            }
        });
    }

    protected View prepareView(int layoutResource, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutResource, parent, false);
    }

    static class ViewHolderCardItem {
        TextView date;
        TextView sourceName;
        TextView headerText;
        TextView description;
        CustomNetworkImageView customNetworkImageView;
        LinearLayout linearLayoutDateContainer;
        LinearLayout linearLayoutDateSourceContainer;
        ImageView videoThumbImageView;
    }

    /**
     * Parses the feed date with a fixed pattern, Locale.US and a zone set on the parser. A
     * trailing zone field in the input is not part of this pattern, and parse(String) does not
     * need to consume all the text.
     */
    private String getRelativeTimeString(String dataObjectsDate) {
        long timeInMilliseconds = 0;
        String dateTimeString = "EEE, dd MMM yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeString, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/Utc"));
        Date mDate = null;
        try {
            mDate = simpleDateFormat.parse(dataObjectsDate);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // A date that does not parse is shown as no date.
            return "";
        }
        // With minute resolution, recent items read like "5 minutes ago". FORMAT_NUMERIC_DATE
        // makes older ones fall back to a slash-separated date.
        String timeString = (String) DateUtils.getRelativeTimeSpanString(timeInMilliseconds, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE);
        // Numeric dates (older items) are shown as "Month day" instead
        if (timeString.contains("/")) {
            try {
                // Uses the default locale and zone: full month name, then a two-digit day. The
                // caller uppercases the result.
                Format formatter = new SimpleDateFormat("MMMM dd");
                timeString = formatter.format(mDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeString;
    }


    /**
     * Implemented by the hosting context. It receives the card's video id when a thumbnail with
     * that id is tapped.
     */
    public interface CardThumbCallback {
        void navigateToVideoPlayer(String kalturaId);
    }

    private boolean isFutureDate(String futureDateStr)
    {
        boolean isFuture;
        try {
            Calendar c = Calendar.getInstance();
            // Unlike getRelativeTimeString, this pattern expects a numeric zone offset at the end,
            // such as +0000. Input without one fails to parse, and the method returns false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.US);
            Date TodayDate = c.getTime();
            Date futureDate = simpleDateFormat.parse(futureDateStr);
            isFuture = futureDate.after(TodayDate);
        } catch(ParseException e) {
            e.printStackTrace();
            isFuture = false;
        }
        return isFuture;
    }
}
