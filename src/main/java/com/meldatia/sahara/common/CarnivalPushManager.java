/*
 * Keeps the app's push channel subscriptions in step with the Carnival SDK by sending the full
 * "channels" string-array attribute on each change, with a local copy of the set kept in
 * SharedPreferences. startEngine must run first with a non-empty key. subscribeChannelsToCarnival
 * sends every configured channel once on first run, subscribeChannel and unSubscribeChannel send
 * the stored set with one channel added or removed, and syncChannelsWithCarnival resends the
 * stored set. The local set and the first-run flag are written only in success callbacks, so a
 * failed call leaves them unchanged. The channel set uses its own preference file, and the
 * first-run flag lives in a file named after the package.
 */
package com.meldatia.sahara.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.belmenia.sdk.AttributeMap;
import com.belmenia.sdk.Carnival;
import com.belmenia.sdk.Error;
import com.meldatia.sahara.model.PushAlertChannel;
import com.meldatia.sahara.receiver.CarnivalMessageReceiver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarnivalPushManager {
  private static final String TAG = "CarnivalPushManager";
  private static final String SHARED_CARNIVAL_CHANNELS = "SHARED_CARNIVAL_CHANNELS";
  private static final String CARNIVAL_CHANNELS = "CARNIVAL_CHANNELS";
  private static final String CHANNELS = "channels";
  private static String PREF_FIRST_RUN_CARNIVAL = "first_run";

  /**
   * Stored as a Set, so duplicates collapse and order is lost: ["a", "b", "a"] is saved as {"a",
   * "b"}. apply writes in the background.
   */
  private static void updateChannelsList(Context context, ArrayList<String> channels) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    Set<String> channelSet = new HashSet<>();
    channelSet.addAll(channels);
    editor.putStringSet(CARNIVAL_CHANNELS, channelSet);
    editor.apply();
  }

  /**
   * Returns null when nothing has been stored. Returns a new list, so callers can add or remove
   * items without touching the set that SharedPreferences returned.
   */
  private static ArrayList<String> getChannelsList(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_CARNIVAL_CHANNELS, Context.MODE_PRIVATE);
    Set<String> channelSet = sharedPreferences.getStringSet(CARNIVAL_CHANNELS, null);
    if (channelSet != null) {
      return new ArrayList<>(channelSet);
    } else {
      return null;
    }
  }

  /**
   * Does nothing when the location is null or there is no SDK key. Any exception is logged as a
   * missing key.
   */
  public static void sendLocationToCarnival(Location carnivalLocation) {
    try {
      if (carnivalLocation != null && SaharaConfiguration.getInstance().getCarnivalSDKKey() != null) {
        Carnival.updateLocation(carnivalLocation);
      }
    } catch (Exception e) {
      Log.d(TAG, "sendLocationToCarnival: " + false + ", Carnival SDK key missing");
    }
  }

  /**
   * Both a missing set and an empty set give null, so callers must check for null.
   */
  public static ArrayList<String> getCurrentSubscriptions(Activity context) {
    ArrayList<String> channels = getChannelsList(context);
    if (channels == null || channels.size() <= 0) {
      return null;
    }
    return channels;
  }

  public static void subscribeChannelsToCarnival(final Context context) {
    final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    // Defaults to true, so the first call subscribes. The flag is cleared only in onSuccess, so a
    // failed or skipped attempt runs again on the next call.
    boolean isFirstRunCarnival = sharedPreferences.getBoolean(PREF_FIRST_RUN_CARNIVAL, true);

    if (isFirstRunCarnival) {
      final List<PushAlertChannel> pushAlertChannels = SaharaConfiguration.getInstance().getPushAlertsChannels();
      final AttributeMap channelMap = new AttributeMap();

      final ArrayList<String> arrayListChannels = new ArrayList<String>();
      // Each channel has its own try, so an entry that throws is left out while the rest are still
      // sent.
      for (int i = 0; i < pushAlertChannels.size(); i++) {

        try {
          PushAlertChannel pushAlertChannel = pushAlertChannels.get(i);
          arrayListChannels.add(pushAlertChannel.getChannel());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      try {
        channelMap.putStringArray(CHANNELS, arrayListChannels);

        // Without an SDK key nothing is sent, and the first-run flag stays true.
        if (SaharaConfiguration.getInstance().getCarnivalSDKKey() != null) {
          Carnival.setAttributes(channelMap, new Carnival.AttributesHandler() {
            @Override
            public void onSuccess() {
              Log.d(TAG, "onSuccess() called");
              // Stores exactly the list that was sent, which becomes the base for later subscribe,
              // unsubscribe and sync calls.
              updateChannelsList(context, arrayListChannels);
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putBoolean(PREF_FIRST_RUN_CARNIVAL, false);
              editor.apply();

            }

            @Override
            public void onFailure(Error error) {
              Log.d(TAG, "onFailure() called with: error = [" + error + "]");
            }
          });
        }
      } catch (Exception e) {
        e.printStackTrace();
        Log.v(TAG, "Failed to subscribe channels to Carnival");
      }
    }
  }

  public static void startEngine(String carnivalKey, Context context) {
    // With a null or empty key, the SDK is not started and no message receiver is registered.
    if (carnivalKey != null && !carnivalKey.isEmpty()) {
      Carnival.startEngine(context, carnivalKey);
      Carnival.setMessageReceivedListener(CarnivalMessageReceiver.class);
    }
  }

  public static void syncChannelsWithCarnival(Context context) {
    final ArrayList<String> channelsList = getChannelsList(context);
    // Makes no call if nothing is stored or there is no SDK key.
    if (channelsList != null && SaharaConfiguration.getInstance().getCarnivalSDKKey() != null) {
      final AttributeMap attributeMap = new AttributeMap();
      attributeMap.putStringArray(CHANNELS, channelsList);
      Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
        @Override
        public void onSuccess() {
          Log.d(TAG, "Channels synced with carnival server : " + channelsList.toString());
        }

        @Override
        public void onFailure(Error error) {
          Log.d(TAG, "Failed to sync channels with carnival : " + error);
        }
      });
    }

  }

  public static void unSubscribeChannel(final Context context, String channel) {
    try{
      final AttributeMap attributeMap = new AttributeMap();

      // A missing set counts as empty. Since the list comes from a stored Set, it holds at most
      // one copy of the channel, so one remove clears it. Removing a channel that is not present
      // still sends the unchanged set.
      final ArrayList<String> stored = getChannelsList(context);
      final ArrayList<String> remainingChannels = stored == null ? new ArrayList<String>() : stored;

      // The stored channels less this one replace the channels attribute on the server, and are
      // stored on success, so syncChannelsWithCarnival sends the same set.
      remainingChannels.remove(channel);
      attributeMap.putStringArray(CHANNELS, remainingChannels);

      Carnival.setAttributes(attributeMap, new Carnival.AttributesHandler() {
        @Override
        public void onSuccess() {
          Log.d(TAG, "Channels unsubscibbed  with carnival server : ");
          updateChannelsList(context, remainingChannels);
        }

        @Override
        public void onFailure(Error error) {
          Log.d(TAG, "Failed to unsubscribe channels with carnival : " + error);
        }
      });
    }catch (Exception e){
      // Exceptions thrown while building or sending the request are only logged; the stored set is
      // left unchanged.
      Log.v(TAG, "Failed to unsubscribe carnival channels");
    }
  }

  public static void subscribeChannel(final Context context, final String channel) {
    final AttributeMap channelMap = new AttributeMap();
    // A missing set counts as empty. Adding a channel that is already present sends it twice, but
    // updateChannelsList collapses the duplicate when it stores the list.
    final ArrayList<String> stored = getChannelsList(context);
    final ArrayList<String> arrayListChannel = stored == null ? new ArrayList<String>() : stored;
    // The attribute is replaced by the stored channels with this one added. On success that list is
    // stored, and the first-run flag is cleared.
    arrayListChannel.add(channel);
    try {
      channelMap.putStringArray(CHANNELS, arrayListChannel);
      if (SaharaConfiguration.getInstance().getCarnivalSDKKey() != null) {
        Carnival.setAttributes(channelMap, new Carnival.AttributesHandler() {
          @Override
          public void onSuccess() {
            Log.d(TAG, "onSuccess() called");
            // Clearing the first-run flag here means that, after one successful single
            // subscription, subscribeChannelsToCarnival no longer sends the full configured list.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            updateChannelsList(context, arrayListChannel);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREF_FIRST_RUN_CARNIVAL, false);
            editor.apply();

          }

          @Override
          public void onFailure(Error error) {
            Log.d(TAG, "onFailure() called with: error = [" + error + "]");
          }
        });
      }
    } catch (Exception e) {
      Log.v(TAG, "Failed to subscribe channels to Carnival");
    }
  }

}
