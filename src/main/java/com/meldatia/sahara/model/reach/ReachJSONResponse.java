package com.meldatia.sahara.model.reach;

import java.util.List;

/**
 * Top level of a reach feed response, as mapped by Gson.
 */
public class ReachJSONResponse {

    private List<ReachItem> items;

    public List<ReachItem> getItems() {
        return items;
    }
}
