package com.meldatia.sahara.model.trove;

import java.util.List;

/**
 * Top level of a trove feed response, as mapped by Gson: the items sit under "result".
 */
public class TroveJSONResponse {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        private List<TroveItem> items;

        public List<TroveItem> getItems() {
            return items;
        }
    }
}
