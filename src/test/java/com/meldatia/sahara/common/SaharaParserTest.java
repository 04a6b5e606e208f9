package com.meldatia.sahara.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.meldatia.sahara.controllers.ReachPresenterImp;
import com.meldatia.sahara.database.DatabaseManager;
import com.meldatia.sahara.model.BaseModel;
import com.meldatia.sahara.model.reach.CardFeed;
import com.meldatia.sahara.model.twitter.TwitterFeedGroup;
import com.meldatia.sahara.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The parser's rules per content type, and what it stores, on which the home feed rests. */
@RunWith(RobolectricTestRunner.class)
public class SaharaParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void entriesBecomeCardsByTheRulesOfTheirType() throws Exception {
        List<BaseModel> models = SaharaParser.parseGroupFeeds(new JSONObject("{\"groups\":[{\"title\":\"Tw\",\"content\":["
                // a second Twitter entry does not add the group again
                + "{\"type\":\"twitter\",\"usernames\":[\"u\"]},{\"type\":\"Twitter\"}]},{\"content\":["
                // summary wins over description, displayName over title, url over link; last image and video win
                + "{\"type\":\"Article\",\"id\":\"a\",\"displayName\":\"Shown\",\"title\":\"Hidden\",\"summary\":\"S\","
                + "\"description\":\"D\",\"url\":\"http://u/a\",\"link\":\"http://l/a\",\"images\":[{\"url\":\"i1\"},{\"url\":\"i2\"}],"
                + "\"thumbUrl\":\"th\",\"videos\":[{\"kalId\":\"k1\"},{\"kalId\":\"k2\"}]},"
                // without images the thumbUrl is the image; description and link are the fallbacks
                + "{\"type\":\"Livestream\",\"id\":\"l\",\"title\":\"Live\",\"description\":\"D\",\"thumbUrl\":\"th\",\"link\":\"http://l/l\"},"
                // no summary nor description: no card; unknown or lower-case types: no card
                + "{\"type\":\"Section\",\"id\":\"none\",\"title\":\"Nothing\"},"
                + "{\"type\":\"Weather\",\"id\":\"w\",\"summary\":\"S\"},{\"type\":\"article\",\"id\":\"lc\",\"summary\":\"S\"},"
                // an Rss description without src stays whole and gives no image
                + "{\"type\":\"Rss\",\"id\":\"r\",\"title\":\"R\",\"description\":\"plain text\"},"
                // an Rss description with src but no title stays whole and gives the image
                + "{\"type\":\"Rss\",\"id\":\"r2\",\"title\":\"R\",\"description\":\"<img src=\\\"x.jpg\\\">\"},"
                // a Trove card without source or image
                + "{\"type\":\"Trove\",\"id\":\"t\",\"title\":\"T\",\"summary\":\"S\"},"
                + "{\"type\":\"Gallery\",\"id\":\"g\",\"title\":\"G\",\"summary\":\"S\",\"images\":[{\"url\":\"g1\"},{},{\"url\":\"g3\"}]}"
                + "]}]}"), context);

        assertEquals(7, models.size());
        TwitterFeedGroup twitter = (TwitterFeedGroup) models.get(0);
        assertEquals("Twitter", twitter.getType());
        assertEquals("Tw", twitter.getTitle());

        CardFeed article = (CardFeed) models.get(1);
        assertEquals("Shown|S|http://u/a|i2|k2", article.getHeaderText() + "|" + article.getDescriptionText() + "|"
                + article.getWebLink() + "|" + article.getImageURL() + "|" + article.getKalturaId());
        CardFeed live = (CardFeed) models.get(2);
        assertEquals("Live|D|http://l/l|th|", live.getHeaderText() + "|" + live.getDescriptionText() + "|"
                + live.getWebLink() + "|" + live.getImageURL() + "|" + live.getKalturaId());
        CardFeed rss = (CardFeed) models.get(3);
        assertEquals("plain text|", rss.getDescriptionText() + "|" + rss.getImageURL());
        CardFeed rssImage = (CardFeed) models.get(4);
        assertEquals("<img src=\"x.jpg\">|x.jpg", rssImage.getDescriptionText() + "|" + rssImage.getImageURL());
        CardFeed trove = (CardFeed) models.get(5);
        assertEquals("|", trove.getSourceName() + "|" + trove.getImageURL());
        assertEquals("[g1, , g3]", ((CardFeed) models.get(6)).getGalleryImageUrls().toString());

        // What was returned is what was stored, in the file and as rows.
        assertEquals(7, DatabaseManager.desializeBaseModel(context).size());
        assertEquals(6, DatabaseManager.getCardFeedListFromBD().size());
        assertEquals("http://l/l", DatabaseManager.getArticleWebLink("l"));
        assertEquals("URL_NOT_FOUND", DatabaseManager.getArticleWebLink("none"));
    }

    @Test
    public void aDateThatDoesNotParseGivesNoTextAndTheReachPresenterIsHad() throws Exception {
        assertEquals("", Utils.calculateTimeDifference(context, "yesterday"));
        assertNotNull(ReachPresenterImp.getInstance());
    }

    @Test
    public void aMalformedGroupGivesNullAndWritesNoFile() throws Exception {
        assertNull(DatabaseManager.desializeBaseModel(context));
        assertNull(SaharaParser.parseGroupFeeds(new JSONObject("{\"groups\":[{\"content\":[{\"type\":\"Article\","
                + "\"id\":\"a\",\"summary\":\"S\"}]},{\"content\":\"not a list\"}]}"), context));
        assertNull(DatabaseManager.desializeBaseModel(context));
    }
}
