package com.meldatia.sahara.model.trove;

/**
 * One author of a trove item. The code reads none of its values.
 */
public class TroveAuthors {

}
