package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public final class Carnival {

    /**
     * The stack walk in isCallingFromOnCreate() begins at this frame index and covers at most
     * MAX_SEARCH_DEPTH frames.
     */
    private static final int START_SEARCH_DEPTH = 2;
    private static final int MAX_SEARCH_DEPTH = 10;

    protected static final String EXTRA_PARCELABLE_MESSAGE = "com.belmenia.sdk.PARCELABLE_MESSAGE";
    public static final String EXTRA_MESSAGE_ID = "com.belmenia.sdk.MESSAGE_ID";
    public static final String EXTRA_MESSAGE_TYPE = "com.belmenia.sdk.MESSAGE_TYPE";
    public static final String ACTION_MESSAGE_READ = "com.belmenia.sdk.MESSAGE_READ";
    public static final String ACTION_MESSAGE_COUNT_UPDATE = "com.belmenia.sdk.MESSAGE_COUNT_UPDATE";
    public static final String EXTRA_UNREAD_MESSAGE_COUNT = "UNREAD_MESSAGE_COUNT";
    protected static final String NOTIFICATION_ICON = "com.belmenia.sdk.NotificationIcon";

    /**
     * Bitmask representing inbox messages.
     */
    public static final int MESSAGE_STREAM = 2;

    /**
     * Bitmask representing all events.
     */
    public static final int EVENTS = 0b100;

    /**
     * Bitmask representing all attributes.
     */
    public static final int ATTRIBUTES = 0b001;

    /**
     * Bitmask representing attributes, inbox messages and events together.
     */
    public static final int CLEAR_ALL = 0b111;

    /**
     * Holds the single shared instance. It is created lazily by getInstance() and cleared by
     * stopEngine().
     */
    private static Carnival instance;
    private Context applicationContext;

    private String appKey;
    private Class<? extends CarnivalMessageListener> onMessageReceivedListener;

    private InAppInteractionReceiver carnivalInterfaceReceiver;
    private ActivityMessageReceiver carnivalMessageReceiver;
    private SessionTracker sessionTracker;
    private RunnableExecutor executor;
    /**
     * Keyed by message ID. Filled by getMessages() and getMessage(), read by getMessage(), and
     * emptied only by clearMessageCache() or by stopEngine() replacing the instance.
     */
    private Map<String, Message> messageCache = Collections.synchronizedMap(new HashMap<String, Message>());

    private OnInAppNotificationDisplayListener notificationDisplayListener;

    private boolean inAppNotificationsEnabled = true;

    /**
     * A unique id set before startEngine(), stored by init() once preferences can be opened.
     */
    private String uniqueId;

    private Logger logger = new LoggerImpl();

    public interface OnInAppNotificationDisplayListener {
        /**
         * Deliver an opportunity for your application to intercept a chance to display the in-app
         * notification UI.
         *
         * @param message   The in-app message
         * @return          true to let Carnival display the in-app notification
         */
        boolean shouldPresentInAppNotification(Message message);
    }

    public interface CarnivalHandler<T> {
        void onSuccess(@Nullable T t);
        void onFailure(@NonNull Error error);
    }

    public interface MessagesHandler {
        void onSuccess(@NonNull ArrayList<Message> messages);
        void onFailure(@NonNull Error error);
    }

    public interface TagsHandler {
        void onSuccess(@NonNull List<String> tags);
        void onFailure(@NonNull Error error);
    }

    public interface AttributesHandler {
        void onSuccess();
        void onFailure(@NonNull Error error);
    }

    public interface MessagesReadHandler {
        void onSuccess();
        void onFailure(@NonNull Error error);
    }

    public interface MessageDeletedHandler {
        void onSuccess();
        void onFailure(@NonNull Error error);
    }

    private Carnival() { }

    /**
     * Get instance of Carnival
     *
     * @return the shared {@link Carnival} instance, created on first use
     */
    protected static
    @NonNull
    Carnival getInstance() {
        if (instance == null) {
            instance = new Carnival();
        }
        return instance;
    }

    /**
     * Intialize the SDK for use
     *
     * @param context
     * @param appKey
     * @return {@link Carnival}
     */
    protected static Carnival init(@NonNull Context context, @NonNull String appKey) {
        Carnival carnival = getInstance();
        carnival.appKey = appKey;
        carnival.applicationContext = context.getApplicationContext();
        if (carnival.uniqueId != null) {
            new Device().setUniqueId(carnival.uniqueId);
        }

        // An executor or session tracker that is already present is kept, so one set through
        // setExecutorQueue() before startEngine() is used. The two receivers, however, are
        // replaced on every init.
        carnival.executor = ((carnival.executor == null) ? new LockingExecutorService() : carnival.executor);
        carnival.sessionTracker = ((carnival.sessionTracker == null) ? new SessionTracker(context, carnival.executor) : carnival.sessionTracker);

        carnival.carnivalMessageReceiver = new ActivityMessageReceiver();
        carnival.carnivalInterfaceReceiver = new InAppInteractionReceiver();

        // Receivers are registered when an activity starts, or resumes after a pause, and
        // unregistered when it pauses, so once between pauses. The unregister path tolerates
        // receivers that were never registered.
        carnival.sessionTracker.setLifecycleCallback(new SessionTracker.LifecycleCallback() {
            @Override
            public void onActivityPaused(Activity activity) {
                Carnival.getInstance().unregisterActivityReceivers(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Carnival.getInstance().registerActivityReceivers(activity);
            }
        });

        return carnival;
    }

    /**
     * Stop the SDK and clear out any app cache
     */
    protected static void stopEngine() {
        if (instance != null) {
            Carnival carnival = getInstance();

            // shutdownNow() is skipped when there is no executor or it is already shut down.
            if (carnival.isQueueRunning()) {
                carnival.getExecutorQueue().shutdownNow();
            }

            // This must run before instance is cleared: afterwards getInstance() would build a
            // fresh instance whose context is null.
            Application context = (Application) Carnival.getInstance().getApplicationContext();
            if (context != null) {
                context.unregisterActivityLifecycleCallbacks(carnival.sessionTracker);
            }
            carnival.sessionTracker = null;

            // Dropping the instance also drops the listeners, logger, message cache and in-app
            // setting. The next getInstance() starts from defaults, and calls that need the
            // executor throw until startEngine() runs again.
            instance = null;

            //Clear any local cache
            Device.clearCache();
            GcmIntentService.setNotificationConfig(null);
        }
    }

    protected static Logger getLogger() {
        return getInstance().logger;
    }

    /**
     * Override notification icon
     *
     * @param iconID The notification icon drawable.
     */
    @Deprecated
    public static void setNotificationIcon(@DrawableRes int iconID) {
        GcmIntentService.getNotificationConfig().setSmallIcon(iconID);
    }

    /**
     * Override notification tap action
     *
     * @param intent The intent that controls the behavior of the launched activity (create, restart, etc.)
     */
    @Deprecated
    public static void setNotificationResponder(Intent intent) {
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

        // The mask keeps the low 28 bits of the clock, so the request code is never negative and
        // stays below 268,435,456. The value wraps about every 74.5 hours (268,435,456 ms).
        int uniqueRequestCode = (int) ((System.currentTimeMillis()) & 0xfffffff);
        GcmIntentService.getNotificationConfig().setDefaultContentIntent(intent, uniqueRequestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Set the notification config used by the GcmIntentService when launching notifications.
     *
     * @param notificationConfig
     */
    public static void setNotificationConfig(NotificationConfig notificationConfig) {
        GcmIntentService.setNotificationConfig(notificationConfig);
    }

    /**
     * Set the listener class to be notified about received messages.
     * @param listener the CarnivalMessageListener class, or null
     */
    public static void setMessageReceivedListener(Class<? extends CarnivalMessageListener> listener) {
        getInstance().onMessageReceivedListener = listener;
    }

    /**
     * Set whether or not to display the in-app notification UI.
     * <br /><br />
     * <b>Note:</b> The default setting is true, meaning the UI will be displayed.
     *
     * @param enabled   whether or not to enable in-app notifications
     */
    public static void setInAppNotificationsEnabled(boolean enabled) {
        boolean previousValue = getInstance().inAppNotificationsEnabled;

        if (!previousValue && enabled) { // If turned back on, check if there are now new messages ready
            // New messages are checked only when the setting goes from off to on. Turning it on
            // again before startEngine() fails, because the session tracker is still null.
            Carnival carnival = getInstance();
            carnival.getSessionTracker().checkForNewMessages(carnival.getApplicationContext());
        }

        getInstance().inAppNotificationsEnabled = enabled;
    }

    /**
     * Start Carnival.
     *
     * @param context Any easy to reach Context. Preferably, use your Application Context.
     * @param appKey  The 40 character app key for the application you would like to establish this device on.
     */
    public static void startEngine(Context context, @Size(40) String appKey) {

        // Arguments are checked before init() so that invalid input leaves the singleton
        // untouched.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (appKey == null) {
            throw new IllegalArgumentException("app key cannot be null");
        }

        // Only the length is checked; any 40 characters pass.
        if (appKey.length() != 40) {
            throw new IllegalArgumentException("app key has to be 40 characters long");
        }

        Carnival carnival = Carnival.init(context.getApplicationContext(), appKey);
        // getApplicationContext() normally returns the Application, which is what
        // registerActivityLifecycleCallbacks() needs.
        Application applicationContext = (Application) context.getApplicationContext();

        // The session tracker receives activity callbacks from this point on, which drives the
        // receiver registration set up in init().
        applicationContext.registerActivityLifecycleCallbacks(carnival.sessionTracker);

        final RequestRunnable.RefreshGcmTokenRunnable gcmRunnable = new RequestRunnable.RefreshGcmTokenRunnable(context);

        RequestRunnable.ResponseHandler<Device> handler = new RequestRunnable.ResponseHandler<Device>() {

            @Override
            public void onSuccess(int statusCode, Device response) {
                getLogger().d(Carnival.class.getSimpleName(), "Device registered with GCM");
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                getLogger().e(Carnival.class.getSimpleName(), "GCM Registration Error " + error.getMessage());
                
                // The same runnable is rescheduled on each failure, so its back-off state carries
                // over from one attempt to the next.
                long retryInterval = gcmRunnable.nextBackOffMillis();
                // -1 means no further retries
                if (retryInterval != -1L) {
                    Carnival.getInstance().getExecutorQueue().schedule(gcmRunnable, retryInterval, TimeUnit.MILLISECONDS);
                }
            }
        };
        gcmRunnable.setResponseHandler(handler);
        // The first token request also goes straight to the executor rather than through submit().
        // submit() would refuse it, because startEngine() is meant to run inside
        // Application.onCreate.
        carnival.getExecutorQueue().submit(gcmRunnable);
    }

    /**
     * Set a listener for in-app notifications going out to a user.
     *
     * @param listener - The listener that will deliver the in-app message
     */
    public static void setOnInAppNotificationDisplayListener(OnInAppNotificationDisplayListener listener) {
        getInstance().notificationDisplayListener = listener;
    }

    /**
     * Associate a location with the device.
     *
     * @param location The location to be associated with the device.
     */
    public static void updateLocation(final Location location) {
        RequestRunnable<Void> runnable = new RequestRunnable.PostLocationRunnable(location);
        submit(runnable);
    }

    /**
     * Set whether or not to use GeoIP locations for the device.
     *
     * @param enabledGeoIp Enable GeoIp tracking.
     */
    public static void setGeoIpTrackingEnabled(boolean enabledGeoIp) {
        RequestRunnable<Void> runnable = new RequestRunnable.PutGeoIpEnabledRunnable(enabledGeoIp, null);
        submit(runnable);
    }

    /**
     * Associate a user id with the device.
     *
     * @param userId          The userId to be associated with the Carnival io device, or null.
     * @param carnivalHandler Handler for success or failure
     */
    public static void setUserId(@Nullable String userId, @Nullable final CarnivalHandler<Void> carnivalHandler) {
        RequestRunnable<Void> runnable = new RequestRunnable.PutUserIdRunnable(userId, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
                if (carnivalHandler != null) {
                    carnivalHandler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Associate a user's email with the device.
     *
     * @param userEmail       The user's email to be associated with the Carnival io device, or null.
     * @param carnivalHandler Handler for success or failure
     */
    public static void setUserEmail(@Nullable String userEmail, @Nullable final CarnivalHandler<Void> carnivalHandler) {
        RequestRunnable<Void> runnable = new RequestRunnable.PutUserEmailRunnable(userEmail, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
                if (carnivalHandler != null) {
                    carnivalHandler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Returns an arrayList of tags that are set on the device.
     *
     * @param responseHandler
     */
    public static void getTags(TagsHandler responseHandler) {
        getTagsWithResponse(responseHandler);
    }

    /**
     * Get unread messages.
     *
     * @return The number of unread device messages.
     */
    public static int getUnreadMessageCount() {
        return Message.getUnreadMessageCount();
    }

    /**
     * Get the ID for this device.
     * <p/>
     * The device id is delivered asynchronously to the handler.
     *
     * @param carnivalHandler Handler receiving the Carnival.io Device ID, or the failure
     */
    public static void getDeviceId(@Nullable final CarnivalHandler<String> carnivalHandler) {
        // Only this getter checks for startEngine() up front. Other calls fail in
        // getExecutorQueue() instead.
        if (getInstance().getApplicationContext() == null) {
            throw new IllegalStateException("getDeviceId() must be called after Carnival.startEngine()");
        }

        RequestRunnable<Device> runnable = new RequestRunnable.GetDeviceRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device responseDevice) {
                if (carnivalHandler != null) {
                    carnivalHandler.onSuccess(responseDevice.getDeviceId());
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        });

        submit(runnable);
    }

    /**
     * Gets the current list of messages.
     *
     * @param messagesHandler Handler for success or failure
     */
    public static void getMessages(@Nullable final MessagesHandler messagesHandler) {

        RequestRunnable<List<Message>> runnable = new RequestRunnable.GetMessagesRunnable(new RequestRunnable.ResponseHandler<List<Message>>() {
            @Override
            public void onSuccess(int statusCode, List<Message> messages) {
                // Each message is cached under its ID, so a later message with the same ID
                // replaces the earlier one. The handler receives its own ArrayList copy.
                for (Message message : messages) {
                    Carnival.getInstance().putCachedMessage(message);
                }
                if (messagesHandler != null) {
                    messagesHandler.onSuccess(new ArrayList<>(messages));
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (messagesHandler != null) {
                    messagesHandler.onFailure(error);
                }
            }
        });

        submit(runnable);
    }

    /**
     * Gets a message for the MessageID.
     *
     * @param messageId      Message ID to get.
     * @param messageHandler Handler for success or failure
     */
    public static void getMessage(@Nullable String messageId, @Nullable final CarnivalHandler<Message> messageHandler) {
        // On a cache hit the handler runs synchronously on the caller's thread. On a miss it runs
        // later from the executor.
        Message message = getInstance().getCachedMessage(messageId);
        if (message != null) {
            if (messageHandler != null) {
                messageHandler.onSuccess(message);
            }
        } else {
            RequestRunnable<Message> runnable = new RequestRunnable.GetMessageRunnable(messageId, new RequestRunnable.ResponseHandler<Message>() {
                @Override
                public void onSuccess(int statusCode, Message message) {
                    Carnival.getInstance().putCachedMessage(message);
                    if (messageHandler != null) {
                        messageHandler.onSuccess(message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Error error) {
                    if (messageHandler != null) {
                        messageHandler.onFailure(error);
                    }
                }
            });
            submit(runnable);
        }
    }

    /**
     * Log a custom event. The source is always <i>Carnival</i>.
     *
     * @param action The custom event's action.
     */
    public static void logEvent(@Nullable String action) {
        logEvent(EventSource.SOURCE_CARNIVAL, action);
    }

    /**
     * Log a custom event.
     *
     * @param source custom source of the event
     * @param action custom event action to log.
     */
    public static void logEvent(@NonNull EventSource source, @Nullable String action) {
        // A null or empty action logs nothing and raises no error.
        if (!TextUtils.isEmpty(action)) {
            getInstance().logEvent(new CustomEvent(source.getName(), action));
        }
    }

    /**
     * Track an impression for a message. This is used to manually mark a message as viewed.
     *
     * @param impressionType The Impression type.
     * @param message        The Carnival.io {@link Message}.
     */
    public static void registerMessageImpression(CarnivalImpressionType impressionType, @Nullable final Message message) {
        if (message != null) {
            // The event name is the impression type's numeric code as a string, and the event is
            // tied to the message ID.
            SessionEvent event = new SessionEvent(String.valueOf(impressionType.getCode()));
            event.setMessageId(message.getMessageID());
            getInstance().logEvent(event);
        }
    }

    /**
     * Marks a message as read.
     *
     * @param message        Message to modify
     * @param messagesReadHandler Handler for success or failure
     */
    public static void setMessageRead(@Nullable final Message message, @Nullable final MessagesReadHandler messagesReadHandler) {
        // singletonList accepts null, so a null message arrives as a one-element list and passes
        // the empty check.
        setMessagesRead(Collections.singletonList(message), messagesReadHandler);
    }

    /**
     * Marks the messages as read.
     *
     * @param messages            messages to modify
     * @param messagesReadHandler Handler for success or failure
     */
    public static void setMessagesRead(@Nullable final List<Message> messages, @Nullable final MessagesReadHandler messagesReadHandler) {
        // A null or empty list returns without calling the handler.
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // Messages are marked read locally before the request is sent and stay marked even if the
        // request fails.
        for (Message message : messages) {
            if (message != null) {
                message.setRead(true);
            }
        }

        RequestRunnable<Void> runnable = new RequestRunnable.PostMessagesMarkAsReadRunnable(messages, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
                if (messagesReadHandler != null) {
                    messagesReadHandler.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (messagesReadHandler != null) {
                    messagesReadHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Delete a message from the inbox
     * @param message
     */
    public static void deleteMessage(@Nullable final Message message, @Nullable final MessageDeletedHandler messageDeletedHandler) {
        // A null message sends no request and never calls the handler.
        if (message != null) {
            RequestRunnable<Void> runnable = new RequestRunnable.DeleteMessageRunnable(message.getMessageID(), new RequestRunnable.ResponseHandler<Void>() {
                @Override
                public void onSuccess(int statusCode, Void response) {
                    if (messageDeletedHandler != null) {
                        messageDeletedHandler.onSuccess();
                    }
                }

                @Override
                public void onFailure(int statusCode, Error error) {
                    if (messageDeletedHandler != null) {
                        messageDeletedHandler.onFailure(error);
                    }
                }
            });
            submit(runnable);
        }
    }

    /**
     * Gets the device tags.
     * @param tagsHandler callback
     */
    public static void getTagsWithResponse(TagsHandler tagsHandler) {
        RequestRunnable<Device> runnable = new RequestRunnable.GetTagsRunnable(new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device response) {
                if (tagsHandler != null) {
                    tagsHandler.onSuccess(response.getTags());
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (tagsHandler != null) {
                    tagsHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Set tags on the device, note that with this new tags method it will replace the tags that you currently have on the device.
     * @param tags Tags to add.
     * @param responseHandler
     */
    public static void setTagsWithResponse(final List<String> tags, final TagsHandler responseHandler) {
        RequestRunnable<Device> runnable = new RequestRunnable.SetTagsRunnable(tags, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device response) {
                if (responseHandler != null) {
                    responseHandler.onSuccess(response.getTags());
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (responseHandler != null) {
                    responseHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Set tags on the device, note that with this new tags method it will replace the tags that you currently have on the device.
     * @param tags Tags to add.
     */
    public static void setTags(List<String> tags) {
        setTagsWithResponse(tags, null);
    }

    /**
     * Sets custom attributes on the device
     * @param attributeMap attribute map to set
     * @param attributesHandler optional callback to return success or failure
     */
    public static void setAttributes(AttributeMap attributeMap, @Nullable final AttributesHandler attributesHandler) {
        RequestRunnable<Device> runnable = new RequestRunnable.PutAttributeMapOnDeviceRunnable(attributeMap,
                new RequestRunnable.ResponseHandler<Device>() {
                    @Override
                    public void onSuccess(int statusCode, Device response) {
                        if (attributesHandler != null) {
                            attributesHandler.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Error error) {
                        if (attributesHandler != null) {
                            attributesHandler.onFailure(error);
                        }
                    }
                });
        submit(runnable);
    }

    /**
     * Set a custom String attribute for the device.
     *
     * @param key   key for the attribute
     * @param value value of the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, String value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom String attribute for the device.
     *
     * @param key               key for the attribute
     * @param value             value of the attribute
     * @param attributesHandler optional callback to return success or failure
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, String value, @Nullable final AttributesHandler attributesHandler) {
        Device.Attribute attribute = new Device.GenericAttribute<String>(value, String.class);
        submitAttribute(key, attribute, attributesHandler);
    }

    /**
     * Set a custom Integer attribute for the device.
     *
     * @param key   key for the attribute
     * @param value value of the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Integer value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom Integer attribute for the device.
     *
     * @param key               key for the attribute
     * @param value             value of the attribute
     * @param attributesHandler optional callback to return success or failure
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Integer value, @Nullable final AttributesHandler attributesHandler) {
        Device.Attribute attribute = new Device.GenericAttribute<Integer>(value, Integer.class);
        submitAttribute(key, attribute, attributesHandler);
    }

    /**
     * Set a custom Float attribute for the device.
     *
     * @param key   key for the attribute
     * @param value value of the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Float value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom Float attribute for the device.
     *
     * @param key               key for the attribute
     * @param value             value of the attribute
     * @param attributesHandler optional callback to return success or failure
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Float value, @Nullable final AttributesHandler attributesHandler) {
        Device.Attribute attribute = new Device.GenericAttribute<Float>(value, Float.class);
        submitAttribute(key, attribute, attributesHandler);
    }

    /**
     * Set a custom Date attribute for the device.
     *
     * @param key   key for the attribute
     * @param value value of the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Date value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom Date attribute for the device.
     *
     * @param key               key for the attribute
     * @param value             value of the attribute
     * @param attributesHandler optional callback to return success or failure
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Date value, @Nullable final AttributesHandler attributesHandler) {
        Device.Attribute<Date> attribute = new Device.DateAttribute(value);
        submitAttribute(key, attribute, attributesHandler);
    }

    /**
     * Set a custom boolean attribute for the device.
     *
     * @param key   key for the attribute
     * @param value value of the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Boolean value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom boolean attribute for the device.
     *
     * @param key               key for the attribute
     * @param value             value of the attribute
     * @param attributesHandler optional callback to return success or failure
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, Boolean value, @Nullable final AttributesHandler attributesHandler) {
        Device.Attribute attribute = new Device.GenericAttribute<Boolean>(value, Boolean.class);
        submitAttribute(key, attribute, attributesHandler);
    }

    /**
     * Set a custom array attribute of String, Integer, Float, Date or Boolean items for the device.
     * <p>If an empty ArrayList is passed in then the attribute is removed.</p>
     *
     * @param key   key for the attribute
     * @param value the ArrayList for the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(String key, ArrayList<?> value) {
        setAttribute(key, value, null);
    }

    /**
     * Set a custom array attribute of String, Integer, Float, Date or Boolean items for the device.
     * <p>If an empty ArrayList is passed in then the attribute is removed.</p>
     *
     * @param key   key for the attribute
     * @param value the ArrayList for the attribute
     * @deprecated it is now recommended to use the setAttributes(AttributeMap attributeMap) method
     */
    @Deprecated
    public static void setAttribute(@NonNull String key, @NonNull ArrayList<?> value, final @Nullable AttributesHandler attributesHandler) {
        // The element type comes from the first item only; later items are not checked. A null
        // first item throws from getClass().
        if (value.size() > 0) {
            Object firstItem = value.get(0);
            Class clazz = firstItem.getClass();

            // The comparison is by exact class, so subclasses such as java.sql.Timestamp are
            // rejected.
            if (String.class != clazz && Integer.class != clazz && Float.class != clazz && Date.class != clazz && Boolean.class != clazz) {
                throw new IllegalArgumentException("Array Attribute must be of type String, Integer, Float, Date, or Boolean");
            }

            Device.Attribute attribute = new Device.ArrayAttribute(value, clazz);
            submitAttribute(key, attribute, attributesHandler);
        } else {
            // An empty list removes the attribute instead of storing an empty array.
            removeAttribute(key, attributesHandler);
        }
    }

    /**
     * Remove a custom attribute for this device.
     *
     * @param key key for the attribute
     */
    public static void removeAttribute(String key) {
        removeAttribute(key, null);
    }

    /**
     * Remove a custom attribute for this device.
     *
     * @param key               key for the attribute
     * @param attributesHandler optional callback to return success or failure
     */
    public static void removeAttribute(String key, @Nullable final AttributesHandler attributesHandler) {
        RequestRunnable<Void> runnable = new RequestRunnable.RemoveAttributeRunnable(key, new RequestRunnable.ResponseHandler<Void>() {
            @Override
            public void onSuccess(int statusCode, Void response) {
                if (attributesHandler != null) {
                    attributesHandler.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (attributesHandler != null) {
                    attributesHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Set a custom unique identifier for this device.
     *
     * @param uniqueId A unique identifier for the device
     */
    public static void setUniqueId(String uniqueId) {
        // Before startEngine() the ID is kept and init() stores it through Device, with no
        // request. Afterwards it goes through submit() like other updates.
        if (getInstance().getApplicationContext() == null) {
            getInstance().uniqueId = uniqueId;
        } else {
            RequestRunnable<Void> runnable = new RequestRunnable.PutUniqueIdRunnable(uniqueId);
            submit(runnable);
        }
    }

    /**
     * Clears device data based on options passed in.
     *
     * <b>Example: </b>
     * <pre>
     * {<code>
     *  Carnival.clearDevice(Carnival.CLEAR_ALL, new CarnivalHandler<Void>() {
     *      &Override
     *      public void onSuccess(Void aVoid) {
     *          Log.d(TAG, "Clear Device Successful");
     *      }
     *      &Override
     *      public void onFailure(Error error) {
     *          Log.e(TAG, "Clear Device Error " + error.getMessage());
     *      }
     *  });
     *  </code>
     * }
     * </pre>
     *
     * @param options         bitmask representing items to be cleaned.
     *                        <ul>
     *                        <li>{@link #CLEAR_ALL}</li>
     *                        <li>{@link #ATTRIBUTES}</li>
     *                        <li>{@link #EVENTS}</li>
     *                        <li>{@link #MESSAGE_STREAM}</li>
     *                        </ul>
     * @param carnivalHandler Handler for success or failure
     * @see #ATTRIBUTES
     * @see #EVENTS
     * @see #MESSAGE_STREAM
     */
    public static void clearDevice(int options, @Nullable final CarnivalHandler<Void> carnivalHandler) {
        RequestRunnable<Device> runnable = new RequestRunnable.ClearDeviceRunnable(options, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device response) {
                if (carnivalHandler != null) {
                    carnivalHandler.onSuccess(null);
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (carnivalHandler != null) {
                    carnivalHandler.onFailure(error);
                }
            }
        });
        submit(runnable);
    }

    /**
     * Set your own custom logger for the sdk
     *
     * @param logger
     */
    public static void setLogger(Logger logger) {
        getInstance().logger = logger;
    }

    protected SessionTracker getSessionTracker() {
        return sessionTracker;
    }

    @NonNull
    RunnableExecutor getExecutorQueue() {
        // executor is null before startEngine() and again after stopEngine(), because the instance
        // is replaced.
        if (executor == null) {
            throw new IllegalStateException("Carnival.init() Must be called first\n" +
                    "Make Sure Carnival.startEngine() has been called from your Application's onCreate method");
        }
        return executor;
    }

    void setExecutorQueue(RunnableExecutor executorService) {
        executor = executorService;
    }

    @Nullable
    protected Class<? extends CarnivalMessageListener> getMessageReceivedListener() {
        return onMessageReceivedListener;
    }

    protected String getAppKey() {
        return appKey;
    }

    protected Context getApplicationContext() {
        return applicationContext;
    }

    protected void updateMessagesCache() {
        getMessages(null);
    }

    protected Message getCachedMessage(@Nullable String messageId) {
        return this.messageCache.get(messageId);
    }

    protected void putCachedMessage(Message message) {
        this.messageCache.put(message.getMessageID(), message);
    }

    protected void clearMessageCache() {
        this.messageCache.clear();
    }

    protected Boolean isStarted() {
        // "Started" is judged only by whether init() has stored an application context.
        return getApplicationContext() != null;
    }

    protected void logEvent(Event event) {
        // Events are discarded silently when there is no session tracker, that is before
        // startEngine() or after stopEngine().
        if (this.sessionTracker != null && event != null) {
            this.sessionTracker.saveEvent(event);
        }
    }

    protected boolean isInAppNotificationsEnabled() {
        return this.inAppNotificationsEnabled;
    }

    protected OnInAppNotificationDisplayListener getOnInAppNotificationDisplayListener() {
        return this.notificationDisplayListener;
    }

    private boolean isQueueRunning() {
        return this.executor != null && !this.executor.isShutdown();
    }

    private void registerActivityReceivers(Activity activity) {
        if (activity != null) {
            IntentFilter messageFilter = new IntentFilter("com.belmenia.MessageIntent");
            // The same two receiver objects serve every activity. Each is bound to the current
            // activity through setActivity() and then registered with it.
            activity.registerReceiver(carnivalMessageReceiver.setActivity(activity), messageFilter);

            IntentFilter notificationFilter = new IntentFilter("com.carnivalmobile.DISPLAY_STREAM");
            // The action matches the broadcast sent when an in-app notification is clicked in
            // testInAppMessage().
            activity.registerReceiver(carnivalInterfaceReceiver.setActivity(activity), notificationFilter);
        }
    }

    private void unregisterActivityReceivers(Activity activity) {
        if (activity != null) {
            try {
                activity.unregisterReceiver(carnivalMessageReceiver);
                activity.unregisterReceiver(carnivalInterfaceReceiver);
            } catch (IllegalArgumentException e) {
                // This can be safely ignored:
                // the receivers may not always have been registered.
            }
        }
    }

    /**
     * Evaluate whether Application.onCreate() is on the current call stack
     * @return true if onCreate() called this method
     */
    private static boolean isCallingFromOnCreate() {
        // Index 0 of this trace is this method and index 1 is submit(), so the walk starts at 2,
        // the caller of submit(). At most MAX_SEARCH_DEPTH frames are checked: indexes 2 to 11, or
        // fewer on a shorter stack. A call made from onCreate more than that many frames down is
        // not detected and the request goes ahead.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        for (int x = START_SEARCH_DEPTH; x < START_SEARCH_DEPTH + MAX_SEARCH_DEPTH && x < stackTrace.length; x++) {
            StackTraceElement stackTraceElement = stackTrace[x];
            try {
                // A frame counts only if its class is an Application subclass and its method is
                // named onCreate, so an Activity's onCreate does not match.
                if (Application.class.isAssignableFrom(Class.forName(stackTraceElement.getClassName()))
                        && "onCreate".equals(stackTraceElement.getMethodName())) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                // A class name that cannot be loaded ends the whole walk, not just that frame, and
                // the method then returns false.
                break;
            }
        }
        return false;
    }

    private static void submit(RequestRunnable runnable) {
        // Read before the onCreate check, so that a refused request can still be reported to its
        // handler.
        RequestRunnable.ResponseHandler handler = runnable.getResponseHandler();
        // When called from Application.onCreate the runnable is never queued. With a handler it is
        // failed at once with status -1 on the calling thread. Without one the request is dropped
        // silently.
        if (!isCallingFromOnCreate()) {
            getInstance().getExecutorQueue().submit(runnable);
        } else if (handler != null) {
            handler.onFailure(-1, new com.belmenia.sdk.Error("Carnival Device updates cannot be made during Application#onCreate()."));
        }
    }

    private static String debugInfo() {
        StringBuilder sb = new StringBuilder();
        Device cachedDevice = Device.fromCache();
        Device device = new Device();
        try {
            sb.append("Endpoint: ").append(Global.getBaseURL()).append("\n")
                    .append("App ID: ").append(getInstance().getAppKey()).append("\n")
                    .append("Project ID: ").append(GCMHelper.getGcmProjectId()).append("\n")
                    .append("Device ID: ").append((device.getDeviceId() != null ? device.getDeviceId() : "No Device ID")).append("\n")
                    .append("Device: ").append(cachedDevice != null ? cachedDevice.toJson().toString(2) : "No cached Device");
        } catch (JSONException e) {
            // On a JSON error the text built so far is still returned.
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Shows an in-app message notification and logs its impression
     *
     * @param activity currently active activity
     * @param message  the in-app message to show to the user
     */
    private static void testInAppMessage(Activity activity, final Message message) {
        final Context appContext = activity.getApplicationContext();

        InAppNotification.Builder builder = new InAppNotification.Builder(activity);
        builder.setTitle(message.getTitle())
                .setText(message.getText())
                .setImageUrl(message.getImageURL())
                .setOnShowListener(new InAppNotification.OnShowListener() {
                    @Override
                    public void onShow(InAppNotification inAppNotification) {
                        // Log the IAM impression
                        registerMessageImpression(CarnivalImpressionType.IMPRESSION_TYPE_IN_APP_VIEW, message);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // carnivalInterfaceReceiver is registered for this action on the started
                        // activity, so a click is delivered there.
                        Intent intentBroadcast = new Intent("com.carnivalmobile.DISPLAY_STREAM");
                        intentBroadcast.putExtra(Carnival.EXTRA_PARCELABLE_MESSAGE, message);
                        intentBroadcast.putExtra(Carnival.EXTRA_MESSAGE_ID, message.getMessageID());
                        appContext.sendBroadcast(intentBroadcast);
                    }
                });
        builder.build().show();
    }

    private static Device getDevice() {
        return Device.fromCache();
    }

    private static void submitAttribute(String key, Device.Attribute attribute, final AttributesHandler attributesHandler) {
        Runnable runnable = new RequestRunnable.PutAttributesOnDeviceRunnable(key, attribute, new RequestRunnable.ResponseHandler<Device>() {
            @Override
            public void onSuccess(int statusCode, Device response) {
                if (attributesHandler != null) {
                    attributesHandler.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Error error) {
                if (attributesHandler != null) {
                    attributesHandler.onFailure(error);
                }
            }
        });
        // Queued straight on the executor rather than through submit(), so the
        // Application.onCreate check does not apply to the deprecated setAttribute calls.
        Carnival.getInstance().getExecutorQueue().submit(runnable);
    }
}
