/*
 * Persists analytics events as CSV strings inside one string set in the private "CorePushPrefs"
 * preferences file, and rebuilds Event objects from that set. saveEvent and saveEvents add to the
 * stored set, getEvents reads it unchanged, and clearEvents reads it, removes the key and returns
 * what was stored. Because storage is a set, events with identical CSV text are kept once, and the
 * returned order follows set iteration rather than save order.
 */
package com.belmenia.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class EventStoreImpl implements EventStore {

    private static final String TAG = EventStoreImpl.class.getSimpleName();

    // comma separated events (CSV)
    private static final String KEY_CSV_EVENTS_SET = "com.belmenia.sdk.CSV_EVENTS_SET";

    private Context context;

    public EventStoreImpl(Context context) {
        this.context = context;
    }

    @Override
    public List<Event> getEvents() {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        Set<String> eventSet = appSharedPrefs.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>());
        return createEventsFromCsvSet(eventSet);
    }

    @Override
    public void saveEvent(Event event) {
        saveEvents(Collections.singletonList(event));
    }

    @Override
    public void saveEvents(List<Event> events) {
        saveEventsCsv(context, events);
    }

    @Override
    public List<Event> clearEvents() {

        SharedPreferences appSharedPrefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        Set<String> eventSet = appSharedPrefs.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>());
        List<Event> events = createEventsFromCsvSet(eventSet);

        // apply() removes the key asynchronously; the events parsed just before are returned to
        // the caller.
        appSharedPrefs.edit().remove(KEY_CSV_EVENTS_SET).apply();

        return events;
    }

    private void saveEventsCsv(Context context, List<Event> events) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("CorePushPrefs", Context.MODE_PRIVATE);
        // Copies the stored set before adding to it, since the set returned by getStringSet is not
        // to be modified in place.
        Set<String> eventSet = new HashSet<>(appSharedPrefs.getStringSet(KEY_CSV_EVENTS_SET, new HashSet<String>()));

        for (Event event : events) {
            eventSet.add(event.toCsv());
        }

        appSharedPrefs.edit().putStringSet(KEY_CSV_EVENTS_SET, eventSet).apply();
    }

    private ArrayList<Event> createEventsFromCsvSet(Set<String> csvEvents) {
        ArrayList<Event> events = new ArrayList<>();

        for (String csvEvent : csvEvents) {

            try {
                // Only CSV lines starting with "session" or "custom" become events; any other
                // line, and any line that fails to parse, is dropped without notice.
                if (csvEvent.startsWith("session")) {
                    events.add(SessionEvent.createEventFromCsv(csvEvent));
                } else if (csvEvent.startsWith("custom")) {
                    events.add(CustomEvent.createEventFromCsv(csvEvent));
                }
            } catch (ParseException e) {

            }
        }

        return events;
    }
}
