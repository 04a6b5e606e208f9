package com.meldatia.sahara.model.trove;

/**
 * Section of a trove stream. The code reads none of its values.
 */
public class TroveSection {

}
