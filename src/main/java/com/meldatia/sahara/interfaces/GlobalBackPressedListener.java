package com.meldatia.sahara.interfaces;

/**
 * Implemented by the fragments HomeActivity loads into its holder; HomeActivity forwards a back
 * press to the fragment it loaded last.
 */
public interface GlobalBackPressedListener {

    void onBackPressedListener();
}
