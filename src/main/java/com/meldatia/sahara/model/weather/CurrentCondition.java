package com.meldatia.sahara.model.weather;

/**
 * Current weather condition of a weather response. The code reads none of its values.
 */
public class CurrentCondition {

}
