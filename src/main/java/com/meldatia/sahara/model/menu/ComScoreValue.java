/*
 * Holds the two comScore strings read from the configuration, the C2 value and the publisher
 * secret code, through plain getters and setters. Both stay null until set.
 */
package com.meldatia.sahara.model.menu;

/**
 * The comScore values of the configuration (SERVICES.COMSCORE).
 */
public class ComScoreValue {

    private String c2Value;
    private String publisherSecretCode;

    public String getC2Value() {
        return c2Value;
    }

    public void setC2Value(String c2Value) {
        this.c2Value = c2Value;
    }

    public String getPublisherSecretCode() {
        return publisherSecretCode;
    }

    public void setPublisherSecretCode(String publisherSecretCode) {
        this.publisherSecretCode = publisherSecretCode;
    }
}
