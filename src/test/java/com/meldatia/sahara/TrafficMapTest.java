/*
 * Opens the Traffic entries of MenuTest.MENU and checks the WSI map each one shows: member and map
 * ids, camera target and zoom, map type, active raster layer and which geo overlays are on.
 * openMap taps a menu row and polls until the map view has a width and at least one overlay on.
 * turnedOn then lists those overlay names in order.
 */
package com.meldatia.sahara;

import static com.meldatia.sahara.MenuTestSupport.*;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.CameraPosition;
import com.meldatia.sahara.activity.HomeActivity;
import com.meldatia.sahara.fragments.WSIMapFragment;
import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 11: a Traffic entry opens the WSI map at MAX_MAP's location with the entry's MAP overlays on. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMapTest {

    @After
    public void tearDown() throws Exception {
        serveNothing();
    }

    @Test
    public void trafficEntryShowsTheMapAtTheDefaultLocationWithItsOverlays() throws Exception {
        serve("feed/home.json", LaunchTest.TWO_CARDS);
        applyMenu(MenuTest.MENU);
        HomeActivity home = startHome();

        WSIMap map = openMap(home, 8);
        WSIMapView view = shown(home).getView().findViewById(R.id.map_view);
        assertEquals("1001/2002", view.getMemberId() + "/" + view.getMapId());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(30.3322, camera.target.latitude, 1e-4);
        assertEquals(-81.6557, camera.target.longitude, 1e-4);
        // Zoom is compared with no tolerance, while the coordinates allow 1e-4.
        assertEquals(10f, camera.zoom, 0f);
        assertEquals(WSIMapType.HYBRID, map.getMapType());
        assertEquals("Traffic Flow And Radar", map.getActiveRasterLayer().getName());
        // Compared as a list, so exactly this one overlay may be on.
        assertEquals(Arrays.asList("Storm Tracks"), turnedOn(map));
        // Overlays shown around a location get the default one.
        WSIMapGeoOverlay incidents = map.getAvailableGeoOverlays().get(0);
        assertEquals(30.3322, incidents.getLocation().latitude, 1e-4);

        // An entry without MAP gets TrafficMap's default overlay.
        assertEquals(Arrays.asList("Traffic Incidents"), turnedOn(openMap(home, 9)));
    }

    private static WSIMap openMap(HomeActivity home, int position) throws Exception {
        tapMenu(home, position);
        final WSIMapView view = ((WSIMapFragment) shown(home)).getView().findViewById(R.id.map_view);
        await("the map to be laid out and centred", new Until() {
            boolean done() {
                // Needs both a laid-out view and an overlay turned on, so an entry that turns on
                // no overlay would time out here.
                return view.getWidth() > 0 && !turnedOn(view.getWSIMap()).isEmpty();
            }
        });
        return view.getWSIMap();
    }

    private static List<String> turnedOn(WSIMap map) {
        List<String> names = new ArrayList<>();
        // Names keep the order getTurnedOnGeoOverlays returns them in, which the list comparisons
        // in the test depend on.
        for (WSIMapGeoOverlay overlay : map.getTurnedOnGeoOverlays()) {
            names.add(overlay.getName());
        }
        return names;
    }
}
