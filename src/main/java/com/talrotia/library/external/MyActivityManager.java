/*
 * Process-wide registry of activities kept in an unordered HashSet. pushActivity adds entries and
 * popActivity removes them, so callers can finish every activity of another class or finish them
 * all. The single instance is created lazily on the first getInstance call. On API levels at or
 * above VANILLA_ICE_CREAM, pushing a SwipeBackActivity first finishes and drops every registered
 * AdActivity.
 */
package com.talrotia.library.external;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.Keep;

import com.talrotia.library.market.quote.SwipeBackActivity;
import com.google.android.gms.ads.AdActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyActivityManager {

    private Set activities = new HashSet();
    private static MyActivityManager instance = null;

    private MyActivityManager() {
    }

    @Keep
    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void finishOtherActivities(Activity currActivity) {
        Iterator it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            try {
                // Classes are compared, not instances, so other instances of currActivity's class
                // survive too. Finished activities stay in the set until they are popped.
                if (activity != null && currActivity != null && !activity.getClass().equals(currActivity.getClass())) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public void exit() {
        Iterator it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = (Activity) it.next();
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing after the loop leaves the set empty even when some finish calls threw.
        activities.clear();
    }

    @Keep
    public void popActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @Keep
    public void pushActivity(Activity activity) {
        if(activity instanceof SwipeBackActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // removeIf drops exactly the entries that finishAdActivity finished, because it
            // returns true only for a non-null AdActivity.
            activities.removeIf((Object object) -> {
                return finishAdActivity((Activity) object);
            });
        }
        activities.add(activity);
    }

    private static boolean finishAdActivity(Activity activity) {
        boolean tf = activity != null && activity instanceof AdActivity;
        if (tf) {
            activity.finish();
        }
        return tf;
    }

}
