/*
 * Displays one tweet image full screen: the address from the TWITTER_IMAGE_URL extra is loaded
 * into a NetworkImageView through the shared Volley image loader.
 */
package com.meldatia.sahara.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.meldatia.sahara.common.SaharaConstants;
import com.meldatia.sahara.common.VolleyHelper;

/**
 * Shows a tweet's image full screen. The image address comes in the TWITTER_IMAGE_URL extra.
 */
public class TwitterDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imageUrl = getIntent().getStringExtra(SaharaConstants.TWITTER_IMAGE_URL);

        NetworkImageView imageView = new NetworkImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // FIT_CENTER shows the whole image at its own aspect ratio, leaving black bars where the
        // screen shape differs.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageUrl(imageUrl, VolleyHelper.getInstance(this).getImageLoader());
        setContentView(imageView);
    }
}
