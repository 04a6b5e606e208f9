package com.meldatia.sahara.model;

/**
 * Element of TroveStructure's content list. The code reads none of its values.
 */
public class TroveStructureContent {

}
