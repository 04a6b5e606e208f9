/*
 * Holds one CurrentCondition, created empty with the object so the getter returns a non-null value
 * until the setter replaces it.
 */
package com.meldatia.sahara.model.weather;

public class WeatherResponse {
    private CurrentCondition mCurrentCondition = new CurrentCondition();

    public CurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    public void setCurrentCondition(CurrentCondition current_conditions) {
        mCurrentCondition = current_conditions;
    }
}
