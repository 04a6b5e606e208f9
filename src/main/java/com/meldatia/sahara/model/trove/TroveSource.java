package com.meldatia.sahara.model.trove;

/**
 * Source of a trove item. The code reads none of its values.
 */
public class TroveSource {

}
