package com.meldatia.sahara.model;

/**
 * One push channel offered on the settings screen: the text shown to the user and the channel
 * name sent to the push SDK.
 */
public class PushAlertChannel {

    private String text;
    private String channel;

    public PushAlertChannel(String text, String channel) {
        this.text = text;
        this.channel = channel;
    }

    public String getText() {
        return text;
    }

    public String getChannel() {
        return channel;
    }
}
