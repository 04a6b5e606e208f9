/*
 * Static helpers that store TweetBox and CardFeed rows through ActiveAndroid, and a List of
 * BaseModel through Java serialization in a private app file named "base_model". Saving tweets
 * first deletes the rows of that group, then inserts the new list. Each write runs in a
 * transaction that is committed only if every save completes, so a failure mid-loop rolls back
 * that transaction. Failures are logged or printed, not thrown.
 */
package com.meldatia.sahara.database;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.model.twitter.TweetBox;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class DatabaseManager {
  public static boolean saveTweetBoxListToDB(String groupId, List<TweetBox> list) {
    // Null or empty input returns false and leaves the stored tweets of the group untouched.
    if (list == null || list.size() == 0) {
      return false;
    }
    // The delete commits in its own transaction before the inserts begin. If the inserts then roll
    // back, the group is left with no rows.
    removeOlderTweetsFromDb(groupId);
    ActiveAndroid.beginTransaction();
    try {
      for (int iLoop = 0; iLoop < list.size(); iLoop++) {
        TweetBox tweetBox = list.get(iLoop);
        // The group id is stamped on each tweet, so the group_id delete and select find it later.
        tweetBox.setGroupId(groupId);
        tweetBox.save();
      }
      ActiveAndroid.setTransactionSuccessful();
    } catch (Exception e) {
      Log.v("DatabaseManager: ", "FAILED to save TweetBox List");
    } finally {
      ActiveAndroid.endTransaction();
    }
    // Returns true after a rolled-back save as well. Only empty or null input gives false.
    return true;
  }

  private static boolean removeOlderTweetsFromDb(String groupId) {
    ActiveAndroid.beginTransaction();
    try {
      new Delete().from(TweetBox.class).where("group_id = ?", groupId).execute();
      ActiveAndroid.setTransactionSuccessful();
    } catch (Exception e) {
      Log.v("DatabaseManager: ", "FAILED to save TweetBox List");
    } finally {
      ActiveAndroid.endTransaction();
    }
    return true;
  }

  public static List<TweetBox> getTweetBoxListFromDb() {
    // This is the same as performing a "select * from TweetBox"
    // SQL query
    return new Select().from(TweetBox.class).execute();
  }

  /**
   * The list must be non-null, and nothing is deleted first, so rows from earlier saves stay.
   */
  public static boolean saveCardListToDB(List<CardFeed> list) {
    ActiveAndroid.beginTransaction();
    try {
      for (int iLoop = 0; iLoop < list.size(); iLoop++) {
        CardFeed cardFeed = list.get(iLoop);
        cardFeed.save();
      }
      ActiveAndroid.setTransactionSuccessful();
    } catch (Exception e) {
      Log.v("DatabaseManager: ", "FAILED to save CardFeed List");
    } finally {
      ActiveAndroid.endTransaction();
    }
    return true;
  }

  public static List<CardFeed> getCardFeedListFromBD() {
    // This is the same as performing a "select * from CardFeed"
    // SQL query
    return new Select().from(CardFeed.class).execute();
  }

  /**
   * For an id with no matching row, this returns the "URL_NOT_FOUND" text instead of null.
   */
  public static String getArticleWebLink(String articleId) {
    CardFeed cardFeed = new Select().from(CardFeed.class).where("articleId = ?", articleId)
        .executeSingle();
    if (cardFeed == null) {
      return "URL_NOT_FOUND";
    }

    return cardFeed.getWebLink();
  }

  /**
   * Returns the first row with this articleId, or null if there is none.
   */
  public static CardFeed getArticle(String articleID) {
    // This is just like the other query
    CardFeed cardFeed = new Select().from(CardFeed.class).where("articleId = ?", articleID)
        .executeSingle();
    if (cardFeed != null) {
      return cardFeed;
    }

    return null;
  }
  /**
   * Reads back the list that serializeList wrote. A missing or unreadable file, or an unknown
   * class, gives null. The cast to List is unchecked.
   */
  public static List<BaseModel> desializeBaseModel(Context context) {
    List<BaseModel> list = null;
    try {
      FileInputStream fis = null;
      fis = context.openFileInput("base_model");
      ObjectInputStream is = new ObjectInputStream(fis);
      list = (java.util.List) is.readObject();
      is.close();
      fis.close();
    } catch (IOException e) {
      list = null;
    } catch (ClassNotFoundException e) {
      System.out.println("class not found");
      list = null;
    }
    return list;
  }

  /**
   * Replaces the whole "base_model" file. Every element must be Serializable, or writeObject
   * throws and the error is only printed.
   */
  public static void serializeList(List<BaseModel> baseModelList, Context context) {
    try {
      FileOutputStream fos = null;
      fos = context.openFileOutput("base_model", Context.MODE_PRIVATE);
      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.writeObject(baseModelList);
      os.close();
      fos.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  /**
   * Tweets are matched on the title of the feed group, the same value passed as groupId when
   * saving. An empty result or any query failure, including a null group, gives null, never an
   * empty list.
   */
  public static List<TweetBox> getTweetBoxListFromDb(TwitterFeedGroup twitterFeedGroup) {
    List<TweetBox> list = null;
    try {
      list = new Select().from(TweetBox.class).where("group_id = ?", twitterFeedGroup.getTitle()).execute();
      if (list.size() != 0) {
        return list;
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }
}
