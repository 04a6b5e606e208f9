/*
 * Builds a banner view from values fixed by a Builder, shows it, and later removes it. show() must
 * run on the UI thread: it adds the banner to the activity's android.R.id.content, starts the
 * image download on its own thread when a URL is set, schedules the timed removal and then calls
 * the show listener. The downloaded bitmap is posted back to the image view, so the image appears
 * only after it has fully loaded and decoded.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A small banner laid over the top of an activity's content: an image (when its URL loads), the
 * title and the text. A tap calls the click listener and removes the banner; otherwise it goes
 * away by itself after a few seconds.
 */
public class InAppNotification {

    /**
     * How long the banner stays, in milliseconds, when it is not tapped.
     */
    private static final long DISPLAY_MILLIS = 8000;

    public interface OnShowListener {
        void onShow(InAppNotification inAppNotification);
    }

    private final Activity activity;
    private final String title;
    private final String text;
    private final String imageUrl;
    private final OnShowListener onShowListener;
    private final View.OnClickListener onClickListener;

    /**
     * Set by show() and read by dismiss(), so dismiss() needs show() to have run first.
     */
    private View view;

    private InAppNotification(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.text = builder.text;
        this.imageUrl = builder.imageUrl;
        this.onShowListener = builder.onShowListener;
        this.onClickListener = builder.onClickListener;
    }

    /**
     * Adds the banner to the activity's content view. Must run on the UI thread.
     */
    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Padding is 12 dp in pixels; for example, a density of 2.0 gives 24 px.
        int padding = (int) (12 * density);

        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(padding, padding, padding, padding);
        banner.setBackgroundColor(0xEE333333);

        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image view stays hidden until a bitmap arrives, so a missing or failed image leaves
        // no empty 48 dp square next to the text.
        imageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (48 * density), (int) (48 * density));
        imageParams.rightMargin = padding;
        banner.addView(imageView, imageParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(title);
        texts.addView(titleView);

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        texts.addView(textView);

        // A width of 0 with weight 1 lets the text column take whatever width is left after the
        // image and its margin.
        banner.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // dismiss() runs after the app's listener, so the listener still sees the banner
                // attached.
                dismiss();
            }
        });

        view = banner;
        // The content view is a FrameLayout, so the Gravity.TOP params pin the banner to the top.
        // Because it is added last, it is drawn over the activity's own views.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        if (!TextUtils.isEmpty(imageUrl)) {
            loadImage(imageView);
        }

        // The removal is posted on the banner itself, so it runs on the UI thread.
        banner.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, DISPLAY_MILLIS);

        if (onShowListener != null) {
            // This is called synchronously once the banner is attached. ActivityMessageReceiver
            // records the in-app view impression here.
            onShowListener.onShow(this);
        }
    }

    private void dismiss() {
        // dismiss() may run twice, once for the tap and once for the timer. After the first
        // removal the view has no parent, so the second call does nothing.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * Downloads the image off the UI thread; the image view stays hidden when it fails.
     */
    private void loadImage(final ImageView imageView) {
        // Each banner with an image URL starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Bitmap bitmap;
                    try {
                        // decodeStream returns null for data it cannot decode. In that case the
                        // image stays hidden and nothing is logged.
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap != null) {
                        // The view is changed only through post(), because this code runs on the
                        // download thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Only I/O failures are caught here; they are logged with the URL.
                    Carnival.getLogger().e(Global.LOG_TAG, "Failed to load in-app notification image " + imageUrl + ": " + e);
                }
            }
        }).start();
    }

    /**
     * Only the activity is required. build() checks nothing, and a null title or text leaves that
     * TextView empty.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private String text;
        private String imageUrl;
        private OnShowListener onShowListener;
        private View.OnClickListener onClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setOnShowListener(OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public InAppNotification build() {
            return new InAppNotification(this);
        }
    }
}
