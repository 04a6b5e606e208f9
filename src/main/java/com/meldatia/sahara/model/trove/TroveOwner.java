package com.meldatia.sahara.model.trove;

/**
 * Owner of a trove stream. The code reads none of its values.
 */
public class TroveOwner {

}
