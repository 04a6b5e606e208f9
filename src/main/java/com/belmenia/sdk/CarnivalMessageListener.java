/*
 * Abstract callback a subclass implements to handle an incoming message bundle and return a
 * boolean; the Message argument may be null.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public abstract class CarnivalMessageListener {
    public abstract boolean onMessageReceived(@NonNull Context context, @NonNull Bundle bundle, @Nullable Message message);
}
