package com.belmenia.sdk;

import org.json.JSONObject;

/**
 * An analytics record. toCsv gives the line kept in the event store, whose first token names the
 * kind ("session" or "custom"), and toJson the form posted to the server.
 */
interface Event {
    JSONObject toJson();

    String toCsv();

    EventType getType();
}
