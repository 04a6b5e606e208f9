/*
 * Tracks app foreground sessions from Android activity lifecycle callbacks by counting started
 * activities. A session opens on the first start after the app was in the background and closes
 * when the count falls back to zero. Each start and end becomes a SessionEvent carrying a random
 * UUID session hash; it is saved to an EventStore, and a delayed post of stored events is
 * scheduled on the RunnableExecutor. A session's first start may also queue device registration
 * and, when the app was not opened from a notification, an in-app message request whose result is
 * broadcast. A weakly held current activity is used to forward start and pause notices to an
 * optional LifecycleCallback.
 */
package com.belmenia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class SessionTracker implements Application.ActivityLifecycleCallbacks
{
	private static final String TAG = SessionTracker.class.getSimpleName();

	/**
	 * Static, so the delay is shared by every tracker and changed through setEventPostDelay.
	 */
	private static long eventPostDelay = 10; // as seconds
	
	private EventStore eventStorageManager;
	private RunnableExecutor runnableExecutor;
	private LifecycleCallback lifecycleCallback;

	/**
	 * Carries a configuration change from onActivityStopped to the next onActivityStarted, so that
	 * the pair neither changes stackCount nor starts a session.
	 */
	private boolean isRotating = false;
	private boolean firstAppOpen = true;
	/**
	 * Started but not yet stopped activities, with configuration-change restarts excluded; e.g. A
	 * starts (1), B starts (2), A stops (1), B stops (0) and the session ends.
	 */
	private int stackCount = 0;
	private String sessionHash;
	private String notificationId;
	private Date sessionStartTime;
	private ScheduledFuture postEventsFuture;

	/**
	 * Held weakly so the tracker does not keep a stopped activity alive.
	 */
	private WeakReference<Activity> currentActivity;

	private SessionTracker(Context context)
	{
		eventStorageManager = new EventStoreImpl(context);
	}

	/**
	 * runnableExecutor has to be set before saveEvent or checkForNewMessages run, since both
	 * submit work to it.
	 */
	public SessionTracker(Context context, RunnableExecutor executor)
	{
		this(context);
		this.runnableExecutor = executor;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		// no-op
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		// A configuration-change stop leaves stackCount as it is; the matching start clears the
		// flag instead of incrementing.
		if (activity.isChangingConfigurations())
		{
			isRotating = true;
		}

		else
		{
			stackCount--;

			// When the last activity stops while finishing, ending the session is left to
			// onActivityDestroyed, which checks the same count with isFinishing true.
			if (stackCount == 0 && !activity.isFinishing())
			{
				if (sessionHash != null)
					sessionEnd();

				firstAppOpen = true;
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		if (currentActivity == null || activity != currentActivity.get())
		{
			currentActivity = new WeakReference<Activity>(activity);

			// Before the in-app message check below, so its answer finds the receivers.
			if (lifecycleCallback != null)
				lifecycleCallback.onActivityStarted(activity);
		}

		final Context appContext = activity.getApplicationContext();
		// A "_nid" extra marks a launch from a notification; its id is attached to both events of
		// the session that starts here.
		String notificationId = activity.getIntent().getStringExtra("_nid");

		if (!isRotating)
		{
			if (firstAppOpen)
			{
				firstAppOpen = false;

				// Check if device is registered and if not, attempt
				if (Carnival.getInstance().isStarted() && Device.fromCache() == null)
				{
					// device is not registered, register/update device now
					Runnable registerDeviceRunnable = new RequestRunnable.UpdateDeviceRunnable(new RequestRunnable.ResponseHandler<Device>()
					{
						@Override
						public void onSuccess(int statusCode, Device response)
						{
							// log registration response
							Carnival.getLogger().d("Carnival", "Device Registered with Carnival: " + response.getDeviceId());
						}

						@Override
						public void onFailure(int statusCode, Error error)
						{
							Carnival.getLogger().e("Carnival", "Carnival Registration Error " + error.getMessage());
						}
					});

					// obtain executor from sdk and submit device registration request
					Carnival.getInstance().getExecutorQueue().submit(registerDeviceRunnable);

				}

				// Set before sessionStart so the start event carries it, and kept until the next
				// session start so sessionEnd reports the same id.
				this.notificationId = notificationId;

				// start session
				sessionStart();

				if (notificationId == null)
				{
					checkForNewMessages(appContext);
				}
			}

			stackCount++;
		}

		else
		{
			isRotating = false;
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		// A pause cleared the current activity, so a resume after it starts the activity again
		// for the callback. A resume right after its start finds it current and does not.
		if (currentActivity == null || activity != currentActivity.get())
		{
			currentActivity = new WeakReference<Activity>(activity);

			if (lifecycleCallback != null)
				lifecycleCallback.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (currentActivity != null && currentActivity.get() == activity)
		{
			if (lifecycleCallback != null)
				lifecycleCallback.onActivityPaused(activity);

			currentActivity = null;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
		// no-op
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
		// Fires only once stackCount is already zero, i.e. the last activity stopped while
		// finishing; the sessionHash check stops a second end event for a closed session.
		if (stackCount == 0 && activity.isFinishing())
		{
			if (sessionHash != null)
				sessionEnd();

			firstAppOpen = true;
		}
	}

	private void sessionStart()
	{
		// generate a random session hash
		sessionHash = UUID.randomUUID().toString();
		sessionStartTime = new Date();

		SessionEvent sessEvent = new SessionEvent(SessionEvent.EVENT_SESSION_START);
		sessEvent.setNotificationId(notificationId);
		sessEvent.setSessionHash(sessionHash);

		saveEvent(sessEvent);

	}

	private void sessionEnd()
	{
		Date currentTime = new Date();

		SessionEvent sessEvent = new SessionEvent(SessionEvent.EVENT_SESSION_END);
		sessEvent.setNotificationId(notificationId);
		// Duration in whole seconds, e.g. a start at 10000 ms and an end at 75500 ms gives 65.
		sessEvent.setValue((currentTime.getTime() - sessionStartTime.getTime()) / 1000);
		sessEvent.setSessionHash(sessionHash);

		saveEvent(sessEvent);
		// Clearing the hash marks the session closed, so later stop or destroy callbacks write no
		// further end event.
		sessionHash = null;
	}

	/**
	 * Retrieve the current session hash
	 * 
	 * @return the session hash
	 */
	protected final String getSessionHash()
	{
		return sessionHash;
	}

	protected void setEventStorageManager(@NonNull EventStore storageManager)
	{
		this.eventStorageManager = storageManager;
	}

	protected void saveEvent(Event event)
	{
		// if this is a session event, make sure the session hash is valid
		if (event instanceof SessionEvent)
		{
			SessionEvent sessEvent = (SessionEvent) event;

			// Events without a hash take the current session's, which is null between sessions.
			if (sessEvent.getSessionHash() == null)
				sessEvent.setSessionHash(sessionHash);
		}

		eventStorageManager.saveEvent(event);

		// At most one post is pending at a time; events saved while it waits are only stored and
		// schedule nothing new.
		if (postEventsFuture == null || postEventsFuture.isDone())
		{
			postEventsFuture = runnableExecutor.schedule(new RequestRunnable.PostEventsRunnable(eventStorageManager), getEventPostDelay(), TimeUnit.SECONDS);
		}

	}

	protected void checkForNewMessages(final Context context)
	{
		if (Carnival.getInstance().isInAppNotificationsEnabled())
		{
			Runnable messageRunnable = new RequestRunnable.GetInAppMessageRunnable(new RequestRunnable.ResponseHandler<Message>()
			{
				@Override
				public void onSuccess(int statusCode, Message msg)
				{
					// A null message means nothing is shown, so no broadcast is sent; otherwise
					// the broadcast carries both the message id and the parcelable message.
					if (msg != null)
					{
						// kick off broadcast
						Intent i = new Intent("com.belmenia.MessageIntent");
						i.putExtra("com.belmenia.sdk.MESSAGE_ID", msg.getMessageID());
						i.putExtra("com.belmenia.sdk.PARCELABLE_MESSAGE", msg);

						context.sendBroadcast(i);
					}
				}

				@Override
				public void onFailure(int statusCode, Error error)
				{
				}
			});

			runnableExecutor.submit(messageRunnable);
		}
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	protected SessionTracker setLifecycleCallback(LifecycleCallback lifecycleCallback)
	{
		this.lifecycleCallback = lifecycleCallback;
		return this;
	}

	protected interface LifecycleCallback
	{
		void onActivityStarted(Activity activity);

		void onActivityPaused(Activity activity);
	}
	
	protected static long getEventPostDelay()
	{
		return eventPostDelay;
	}

	protected static void setEventPostDelay(long delay)
	{
		eventPostDelay = delay;
	}
}
