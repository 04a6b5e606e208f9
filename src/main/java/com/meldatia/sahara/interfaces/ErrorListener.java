/*
 * Declares a single callback for reporting a network error.
 */
package com.meldatia.sahara.interfaces;

public interface ErrorListener {

    void onNetworkError();

}
