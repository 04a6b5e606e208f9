package com.belmenia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows a message's title and text; opened when an in-app notification is tapped and no content
 * intent is configured. The message is marked as read when shown.
 */
public class MessageActivity extends Activity {

    /**
     * @param bundle  the payload extras, passed on to the activity
     * @param message the message to show
     */
    static Intent intentForMessage(Context context, Bundle bundle, Message message) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtras(bundle);
        intent.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, padding);
        layout.addView(titleView);

        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        layout.addView(textView);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);

        Message message = getIntent().getParcelableExtra(Carnival.EXTRA_PARCELABLE_MESSAGE);
        if (message != null) {
            setTitle(message.getTitle());
            titleView.setText(message.getTitle());
            textView.setText(message.getText());
            Carnival.setMessageRead(message, null);
        }
    }
}
