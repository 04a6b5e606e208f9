/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.meldatia.sahara.loader;

public class SaharaLoader {

}
