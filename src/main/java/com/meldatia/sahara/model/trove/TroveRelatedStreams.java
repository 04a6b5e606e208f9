package com.meldatia.sahara.model.trove;

/**
 * One related stream of a trove item. The code reads none of its values.
 */
public class TroveRelatedStreams {

}
