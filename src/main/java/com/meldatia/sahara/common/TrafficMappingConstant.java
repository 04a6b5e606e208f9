/*
 * Maps weather layer and alert configuration keys to the labels shown to users. Two fixed tables
 * are filled by static initializers when the class loads; they are private and only read
 * afterwards. A lookup tries the current table first and falls back to the older table, so a key
 * present in both resolves to the current label.
 */
package com.meldatia.sahara.common;

import java.util.HashMap;

/**
 * Utility class for setting keyValue pair(of weather configuration) to cache configurations
 */
public class TrafficMappingConstant {


    /**
     * Current keys, including overlays and alert categories; two keys share the label Satellite
     * (Clouds).
     */
    private static HashMap<String, String> hashMapOfWeatherConfig;

    static {
        hashMapOfWeatherConfig = new HashMap<String, String>();

        hashMapOfWeatherConfig.put("wsisdk_OverlayTrafficIncidents", "Traffic Incidents");
        hashMapOfWeatherConfig.put("wsisdk_LayerSatellite", "Satellite (Clouds)");
        hashMapOfWeatherConfig.put("wsisdk_LayerRadarOverSatellite", "Radar And Satellite");
        hashMapOfWeatherConfig.put("wsisdk_LayerTemperature", "Temperature");
        hashMapOfWeatherConfig.put("wsisdk_LayerWindSpeed", "Wind Speed");
        hashMapOfWeatherConfig.put("wsisdk_LayerSnowCover", "Snow Cover");
        hashMapOfWeatherConfig.put("wsisdk_LayerRoadWeather", "Road Weather");
        hashMapOfWeatherConfig.put("wsisdk_LayerWaterTemperature", "Water Temperature");
        hashMapOfWeatherConfig.put("wsisdk_LayerHDSatelliteNAmerica", "Satellite (Clouds)");
        hashMapOfWeatherConfig.put("wsisdk_OverlayEarthquakes", "Earthquakes");
        hashMapOfWeatherConfig.put("wsisdk_OverlayStormTracks", "Storm Tracks");
        hashMapOfWeatherConfig.put("wsisdk_OverlayTropicalTracks", "Tropical Tracks");

        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsTropical", "Tropical");
        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsSevere", "Tornado/Severe Thunderstorms");
        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsFlood", "Flood");
        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsWinter", "Winter");
        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsMarine", "Marine");
        hashMapOfWeatherConfig.put("wsisdk_WeatherAlertsOther", "Other");
    }

    /**
     * Older layer keys, several with Conus variants, consulted only for keys the current table
     * lacks.
     */
    private static HashMap<String, String> hashMapOfWeatherConfigOld;

    static {
        hashMapOfWeatherConfigOld = new HashMap<String, String>();

        hashMapOfWeatherConfigOld.put("wsisdk_LayerRadar", "Radar (Precipitation)");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerRadarConus", "Radar Conus (Precipitation)");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerSatellite", "Satellite (Clouds)");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerHDSatelliteNAmerica", "Satellite (Clouds)");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerHDSatelliteTropics", "Tropical Satellite");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerRadarOverSatellite", "Radar And Satellite");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerRadarConusAndHDSatelliteNAmerica", "Radar Conus And Satellite");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerTemperatureConus", "Temperature");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerWindSpeed", "Wind Speed");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerWaterTemperature", "Water Temperature");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerSnowCoverConus", "Snow Cover");
        hashMapOfWeatherConfigOld.put("wsisdk_LayerRoadWeather", "Road Weather");
    }


    /**
     * Example: wsisdk_LayerRadar exists only in the old table and gives Radar (Precipitation),
     * while wsisdk_WeatherAlertsFlood gives Flood from the current one. A key in neither table, or
     * null, returns null.
     */
    public static String getWeatherConfigValue(String key) {
        return !hashMapOfWeatherConfig.containsKey(key) ? hashMapOfWeatherConfigOld.get(key) : hashMapOfWeatherConfig.get(key);
    }
}
