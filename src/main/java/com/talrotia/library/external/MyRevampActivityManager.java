/*
 * Keeps at most five activities in push order. Pushing a sixth removes the oldest from the front
 * and finishes it unless it is already finishing. removeActivity drops an entry without finishing
 * it, and exit finishes every entry and empties the deque. The single instance is created lazily
 * by getInstance.
 */
package com.talrotia.library.external;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * description: used for remaining max 5 activities, others will be finished
 */

public class MyRevampActivityManager {

    private final Deque activities = new ArrayDeque();
    private static MyRevampActivityManager instance = null;

    @Keep
    public static MyRevampActivityManager getInstance() {
        if (instance == null) {
            instance = new MyRevampActivityManager();
        }
        return instance;
    }

    public void removeActivity(Activity activity) {
        if(activity != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    public void pushActivity(Activity activity) {
        // With five tracked, a push evicts the first entry and adds the new one at the end, so the
        // count stays at 5. ArrayDeque rejects null, so pushing null throws.
        if(activities.size() >= 5) {
            Activity oldestActivity = (Activity) activities.getFirst();
            activities.removeFirst();
            if(oldestActivity != null && !oldestActivity.isFinishing()) {
                oldestActivity.finish();
            }
        }
        activities.addLast(activity);
    }

    public int getActivityCount() {
        return activities.size();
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
        activities.clear();
    }

}
