package com.belmenia.sdk;

/** The kinds of events the SDK stores and posts. */
enum EventType {
    TYPE_SESSION,
    TYPE_CUSTOM
}
