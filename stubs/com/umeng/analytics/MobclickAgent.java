// Stand-in for Umeng analytics' MobclickAgent (analytics service; keeps the last event so it can be checked).
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    /** Id of the last event handed to onEvent. */
    public static volatile String lastEventId;
    /** Copy of the attribute map of the last event handed to onEvent. */
    public static volatile Map<String, String> lastEventMap;

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        lastEventMap = map == null ? null : new HashMap<>(map);
        lastEventId = eventId;
    }
}
