// Stand-in for the statistics SDK (com.qihoo.stat): keeps the events it is given, name and
// params, so that they can be read back, and logs them.
package com.qihoo.stat;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QHStatDo {

    /** One event as it was given. */
    public static class Event {
        public final String name;
        public final Map params;

        Event(String name, Map params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<Event>();

    public static synchronized void event(String name, Map params) {
        EVENTS.add(new Event(name, params));
        Log.i("QHStatDo", "event " + name + " " + params);
    }

    public static void pay(int amount, int count, String channel) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("amount", amount);
        params.put("count", count);
        params.put("channel", channel);
        event("pay", params);
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(EVENTS);
    }
}
