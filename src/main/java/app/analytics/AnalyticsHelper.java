package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide usage counter. start() opens a session: it counts the session and keeps its start
 * time in the "analytics" preferences.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance;
    private final Context context;

    private AnalyticsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsHelper getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsHelper(context);
        return instance;
    }

    public void start() {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        prefs.edit().putInt("sessions", prefs.getInt("sessions", 0) + 1)
                .putLong("sessionStart", System.currentTimeMillis()).apply();
    }
}
