/*
 * Turns up to four map values, stored under the keys "219x" to "222x", into dated event rows and
 * shows them in a panel built from views found in the given root view. updateEvents drives the
 * flow: it calls clearEvents, parses each value with createEvent into an EventItem, sorts the list
 * by timestamp with sortEvents, then fills the rows in showEvents. showEvents only ever makes
 * views visible, so it depends on clearEvents having hidden every row first. The static expanded
 * flag, shared by every panel, decides whether the collapsible section starts open and is flipped
 * by animateOtherEvents. Row clicks go to an EventNoticeListener.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.pinnedheader.ExpandCollapseAnimation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.res.StringRes2;
import app.res.ViewIds;

public class EventNoticePanel {
    /**
     * Static, so every panel in the process shares it, and a newly bound panel opens in the state
     * the last toggle left. It flips only when the arrow rotation ends, not when the click
     * happens.
     */
    private static boolean otherEventsExpanded = true;

    private View view;
    private EventNoticeListener listener;
    private Handler handler = new Handler();
    /**
     * Holds at most four items, one per key, because updateEvents adds at most one item for each
     * of the four keys after clearing the list.
     */
    private List events = new ArrayList();
    private EventItem eventItem1, eventItem2, eventItem3, eventItem4;
    /**
     * Orders items by ascending timestamp. Collections.sort is stable, so items with equal
     * timestamps keep their insertion order, which is type 1 through 4.
     */
    private Comparator timeComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            EventItem event1 = (EventItem) o1;
            EventItem event2 = (EventItem) o2;
            return compareByTime(event1, event2);
        }
    };
    private String datePattern = "dd/MM/yyyy";
    /**
     * Created lazily from datePattern on the first createEvent call and reused after that.
     */
    private SimpleDateFormat dateFormat;
    private RelativeLayout events1Layout;
    private LinearLayout events2Layout, events3Layout, events4Layout, expandLayout, otherEvents;
    public LinearLayout eventsLayout;
    private ImageView eventIcon1, eventIcon2, eventIcon3, eventIcon4, expandIcon;
    private TextView eventTitle1, eventTitle2, eventTitle3, eventTitle4, expandText;
    private View events2Line, events3Line, events4Line, eventNoticeLine, eventNoticeBarLine;
    /**
     * Set when an expand or collapse starts and cleared only in the arrow rotation's end callback.
     * Clicks that arrive while it is true are ignored, so the section animation and the arrow
     * cannot get out of step.
     */
    private boolean animating;
    /**
     * Stored even before events are shown, so that showEvents can choose the separator line later.
     * When true, eventNoticeLine is shown and eventNoticeBarLine is hidden.
     */
    private boolean barLineShown = false;

    /**
     * Used for event types 1 to 3. It logs the same event name as expandClickListener, and does
     * nothing beyond logging when no listener was given.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickEventBar");

            if (listener != null) {
                listener.onBarClick();
            }
        }
    };

    /**
     * Used only for type 4 items. Despite the name, it forwards to onExpandClick and does not run
     * animateOtherEvents itself.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppGlobals.logEvent("Click", "NewQuote_Quote_ClickEventBar");

            if (listener != null) {
                listener.onExpandClick();
            }
        }
    };

    /**
     * Callbacks into the host. onEventsShown(true) fires whenever at least one parsed event
     * exists, and onEventsShown(false) fires when an update leaves none.
     */
    public interface EventNoticeListener {
        void onEventsShown(boolean show);

        void onBarClick();

        void onExpandClick();
    }

    /**
     * Binds every view immediately, so the root view must already hold all the ids looked up in
     * bindViews. Otherwise the unchecked calls such as setVisibility on eventsLayout fail.
     */
    public EventNoticePanel(View v, EventNoticeListener viewListener) {
        view = v;
        listener = viewListener;
        bindViews(v);
    }

    /**
     * Runs the section animation and a 180 degree arrow rotation together, both over 400 ms. The
     * flag and the visibility of the count text are updated only when the rotation ends. A second
     * call during that window is dropped.
     */
    private void animateOtherEvents(int heightPercent) {
        if (!animating) {
            animating = true;

            Animation expandAnim = new ExpandCollapseAnimation(otherEvents, heightPercent);
            expandAnim.setDuration(400);
            otherEvents.startAnimation(expandAnim);

            //rotate the arrow
            ViewCompat.animate(expandIcon).rotationBy(180).setDuration(400).setListener(new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                }

                @Override
                public void onAnimationEnd(View view) {
                    animating = false;
                    otherEventsExpanded = !otherEventsExpanded;
                    expandText.setVisibility(otherEventsExpanded ? View.INVISIBLE : View.VISIBLE);

                }

                @Override
                public void onAnimationCancel(View view) {
                }
            }).start();
        }
    }

    /**
     * Returns null for a null or empty value, for a value that does not split into exactly three
     * fields, or for a timestamp of zero or less. For example, "a|b|0" gives timestamp 0 and
     * returns null, and "a|b|" splits into only two fields, because String.split drops trailing
     * empty strings. A valid value keeps its millisecond timestamp and formats it as dd/MM/yyyy.
     */
    private EventItem createEvent(int eventItemType, String lineValue) {
        if (dateFormat == null) {
            dateFormat = StringUtil.getSimpleDateFormat(datePattern);
        }
        if (lineValue == null || lineValue.equals("")) {
            return null;
        }
        // expects three '|'-separated fields, the third being the timestamp
        String[] itemArgs = lineValue.split("\\|");
        if (itemArgs.length == 3) {
            long timestamp = StringUtil.parseLongSafe(itemArgs[2]);
            if (timestamp > 0) {
                Date date = new Date(timestamp);
                return new EventItem(eventItemType, timestamp, dateFormat.format(date));
            }
        }
        return null;
    }

    /**
     * Compares by the sign of the difference between the two timestamps and returns exactly 1, -1
     * or 0, which sorts items earliest first.
     */
    private static int compareByTime(EventItem e1, EventItem e2) {
        if (e1.timestamp - e2.timestamp > 0)
            return 1;
        else if (e1.timestamp - e2.timestamp < 0)
            return -1;
        else
            return 0;
    }

    private void sortEvents() {
        if (events != null && events.size() > 0) {
            Collections.sort(events, timeComparator);
        }
    }

    /**
     * With items present, it shows the panel, picks one of the two separator lines from
     * barLineShown, and notifies the listener before filling rows. Each case makes visible only
     * the rows and separators for that count. With one item the expand control stays hidden. With
     * 2 to 4 items it shows the count, for example "(3)".
     */
    private void showEvents() {
        if (events.size() > 0) {
            eventsLayout.setVisibility(View.VISIBLE);
            if (barLineShown) {
                eventNoticeBarLine.setVisibility(View.GONE);
                eventNoticeLine.setVisibility(View.VISIBLE);
            } else {
                eventNoticeLine.setVisibility(View.GONE);
                eventNoticeBarLine.setVisibility(View.VISIBLE);
            }

            if (listener != null)
                listener.onEventsShown(true);

            switch (events.size()) {
                case 1:
                    events1Layout.setVisibility(View.VISIBLE);
                    EventItem eventItem = (EventItem) events.get(0);
                    // Row text is the formatted date, a space, then the type's title.
                    eventTitle1.setText(eventItem.date + " " + eventItem.title);
                    events1Layout.setOnClickListener(eventItem.clickListener);
                    break;
                case 2:
                    events1Layout.setVisibility(View.VISIBLE);
                    events2Layout.setVisibility(View.VISIBLE);
                    events2Line.setVisibility(View.VISIBLE);
                    expandLayout.setVisibility(View.VISIBLE);
                    EventItem eventItem1 = (EventItem) events.get(0);
                    EventItem eventItem2 = (EventItem) events.get(1);
                    eventTitle1.setText(eventItem1.date + " " + eventItem1.title);
                    eventTitle2.setText(eventItem2.date + " " + eventItem2.title);
                    expandText.setText("(2)");
                    events1Layout.setOnClickListener(eventItem1.clickListener);
                    events2Layout.setOnClickListener(eventItem2.clickListener);
                    break;
                case 3:
                    events1Layout.setVisibility(View.VISIBLE);
                    events2Layout.setVisibility(View.VISIBLE);
                    events3Layout.setVisibility(View.VISIBLE);
                    events2Line.setVisibility(View.VISIBLE);
                    events3Line.setVisibility(View.VISIBLE);
                    expandLayout.setVisibility(View.VISIBLE);
                    EventItem eventItem3_1 = (EventItem) events.get(0);
                    EventItem eventItem3_2 = (EventItem) events.get(1);
                    EventItem eventItem3_3 = (EventItem) events.get(2);
                    eventTitle1.setText(eventItem3_1.date + " " + eventItem3_1.title);
                    eventTitle2.setText(eventItem3_2.date + " " + eventItem3_2.title);
                    eventTitle3.setText(eventItem3_3.date + " " + eventItem3_3.title);
                    expandText.setText("(3)");
                    events1Layout.setOnClickListener(eventItem3_1.clickListener);
                    events2Layout.setOnClickListener(eventItem3_2.clickListener);
                    events3Layout.setOnClickListener(eventItem3_3.clickListener);
                    break;
                case 4:
                    events1Layout.setVisibility(View.VISIBLE);
                    events2Layout.setVisibility(View.VISIBLE);
                    events3Layout.setVisibility(View.VISIBLE);
                    events4Layout.setVisibility(View.VISIBLE);
                    events2Line.setVisibility(View.VISIBLE);
                    events3Line.setVisibility(View.VISIBLE);
                    events4Line.setVisibility(View.VISIBLE);
                    expandLayout.setVisibility(View.VISIBLE);
                    EventItem eventItem4_1 = (EventItem) events.get(0);
                    EventItem eventItem4_2 = (EventItem) events.get(1);
                    EventItem eventItem4_3 = (EventItem) events.get(2);
                    EventItem eventItem4_4 = (EventItem) events.get(3);
                    eventTitle1.setText(eventItem4_1.date + " " + eventItem4_1.title);
                    eventTitle2.setText(eventItem4_2.date + " " + eventItem4_2.title);
                    eventTitle3.setText(eventItem4_3.date + " " + eventItem4_3.title);
                    eventTitle4.setText(eventItem4_4.date + " " + eventItem4_4.title);
                    expandText.setText("(4)");
                    events1Layout.setOnClickListener(eventItem4_1.clickListener);
                    events2Layout.setOnClickListener(eventItem4_2.clickListener);
                    events3Layout.setOnClickListener(eventItem4_3.clickListener);
                    events4Layout.setOnClickListener(eventItem4_4.clickListener);
                    break;
            }
        } else {
            // Reached when every key present in the update was blank or failed to parse. The panel
            // hides and the listener receives false.
            eventsLayout.setVisibility(View.GONE);

            if (listener != null)
                listener.onEventsShown(false);
        }
    }

    /**
     * Resets the panel to its empty state: all four rows, the separators, both notice lines, the
     * count text and the expand control are hidden or emptied. The null checks let it run on views
     * that are missing.
     */
    public void clearEvents() {
        eventItem1 = null;
        eventItem2 = null;
        eventItem3 = null;
        eventItem4 = null;

        events.clear();

        TextView[] textViews = {
                eventTitle1, eventTitle2, eventTitle3, eventTitle4
        };

        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setText("");
            }
        }

        View[] views = {
                events1Layout, events2Layout, events3Layout, events4Layout
        };
        for (View view : views) {
            if (view != null) {
                // Detaching the listener stops a hidden row from still firing the click of a
                // previous event.
                view.setOnClickListener(null);
                view.setVisibility(View.GONE);
            }
        }

        View[] views2 = {
                events2Line, events3Line, events4Line, eventNoticeLine, eventNoticeBarLine
        };
        for (View view : views2) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if (expandText != null) {
            expandText.setText("");
        }

        if (eventsLayout != null) {
            eventsLayout.setVisibility(View.GONE);
        }

        if (expandLayout != null)
            expandLayout.setVisibility(View.GONE);
    }

    /**
     * An inner class, not a static one, so each item can take one of the panel's two click
     * listeners. A type outside 1 to 4 would leave title and clickListener null, but createEvent
     * is only called with 1 to 4.
     */
    class EventItem {
        public int type;
        public Long timestamp;
        public String date, title;
        public View.OnClickListener clickListener;

        public EventItem(int type, Long timestamp, String date) {
            this.type = type;
            this.timestamp = timestamp;
            this.date = date;
            switch (type) {
                case 1: //Ex-date
                    title = AppGlobals.getResString(StringRes2.com_talrotia_event_s_exdate);
                    clickListener = barClickListener;
                    break;

                case 2: //Payable date
                    title = AppGlobals.getResString(StringRes2.com_talrotia_event_s_payable);
                    clickListener = barClickListener;
                    break;

                case 3: //Announcement
                    title = AppGlobals.getResString(StringRes2.com_talrotia_event_s_ann);
                    clickListener = barClickListener;
                    break;

                case 4: //Result
                    title = AppGlobals.getResString(StringRes2.com_talrotia_event_s_result);
                    clickListener = expandClickListener;
                    break;
            }
        }
    }

    /**
     * Public, so it can rebind to a new root, but it is also called from the constructor. Row and
     * line views are hidden later by clearEvents, while eventsLayout is hidden here so the panel
     * starts empty.
     */
    public void bindViews(View view) {
        eventsLayout = view.findViewById(ViewIds.quote_events_ll);
        eventsLayout.setVisibility(View.GONE);
        events1Layout = view.findViewById(ViewIds.quote_events_1);
        events2Layout = view.findViewById(ViewIds.quote_events_2);
        events3Layout = view.findViewById(ViewIds.quote_events_3);
        events4Layout = view.findViewById(ViewIds.quote_events_4);
        eventTitle1 = view.findViewById(ViewIds.event_notice_title_1);
        eventTitle2 = view.findViewById(ViewIds.event_notice_title_2);
        eventTitle3 = view.findViewById(ViewIds.event_notice_title_3);
        eventTitle4 = view.findViewById(ViewIds.event_notice_title_4);
        eventIcon1 = view.findViewById(ViewIds.event_notice_icon_1);
        eventIcon2 = view.findViewById(ViewIds.event_notice_icon_2);
        eventIcon3 = view.findViewById(ViewIds.event_notice_icon_3);
        eventIcon4 = view.findViewById(ViewIds.event_notice_icon_4);
        events2Line = view.findViewById(ViewIds.quote_events_2_line);
        events3Line = view.findViewById(ViewIds.quote_events_3_line);
        events4Line = view.findViewById(ViewIds.quote_events_4_line);

        eventNoticeLine = view.findViewById(ViewIds.event_notice_line);
        eventNoticeBarLine = view.findViewById(ViewIds.event_notice_bar_line);
        expandLayout = view.findViewById(ViewIds.expand_layout);
        expandText = view.findViewById(ViewIds.expand_txt);
        expandIcon = view.findViewById(ViewIds.event_expand);

        otherEvents = view.findViewById(ViewIds.other_events);

        AppGlobals.setViewSize(expandIcon, 21, 13);
        // Scales a 3-unit padding by screen density and the app scale factor. For example, density
        // 2 and factor 1 give 6 px on every side.
        int padding = (int) (3 * AppGlobals.density * AppGlobals.getScaleFactor());
        expandIcon.setPadding(padding, padding, padding, padding);
        expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 1 to collapse an expanded section and 0 to expand a collapsed one.
                animateOtherEvents(otherEventsExpanded ? 1 : 0);
            }
        });
        // Restores the shared expanded state without animating. rotationBy is relative to the
        // current rotation, so the zero-duration 180 degree turn flips the arrow to match the
        // collapsed section.
        if (!otherEventsExpanded) {
            otherEvents.setVisibility(View.GONE);
            expandText.setVisibility(View.VISIBLE);
            ViewCompat.animate(expandIcon).rotationBy(180).setDuration(0).start();
        } else {
            otherEvents.setVisibility(View.VISIBLE);
            expandText.setVisibility(View.GONE);
        }


    }

    public void onPause() {
    }

    /**
     * If neither line is currently visible, for example before any events are shown, only the flag
     * changes and showEvents applies it later. A null argument throws when it is unboxed.
     */
    public void setBarLineVisible(Boolean showBarLine){
        barLineShown = showBarLine;
        if(eventNoticeBarLine != null && eventNoticeLine != null) {
            // Swaps lines only when the visible one is the line the new flag should hide, so
            // repeating the same value changes nothing.
            if (showBarLine && eventNoticeBarLine.getVisibility() == View.VISIBLE) {
                eventNoticeBarLine.setVisibility(View.GONE);
                eventNoticeLine.setVisibility(View.VISIBLE);
            } else if (!barLineShown && eventNoticeLine.getVisibility() == View.VISIBLE) {
                eventNoticeLine.setVisibility(View.GONE);
                eventNoticeBarLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies only the keys present in source. Keys absent from source keep whatever value target
     * already has.
     */
    public void copyEventValues(Map source, Map target) {
        if (source.containsKey("219x")) {
            target.put("219x", QuoteHelper.getMapValue(source, "219x"));
        }
        if (source.containsKey("220x")) {
            target.put("220x", QuoteHelper.getMapValue(source, "220x"));
        }
        if (source.containsKey("221x")) {
            target.put("221x", QuoteHelper.getMapValue(source, "221x"));
        }
        if (source.containsKey("222x")) {
            target.put("222x", QuoteHelper.getMapValue(source, "222x"));
        }
    }

    /**
     * Does nothing unless at least one of the four keys is present. If one is present, even with a
     * blank value, the old events are cleared. For example, a map holding only a blank "219x"
     * clears the panel and ends with onEventsShown(false).
     */
    public void updateEvents(HashMap hashMap) {
        if (hashMap.containsKey("219x")
                || hashMap.containsKey("220x")
                || hashMap.containsKey("221x")
                || hashMap.containsKey("222x")) {
            clearEvents();

            if (hashMap.containsKey("219x")) {
                String eventsStr_219 = QuoteHelper.getMapValue(hashMap, "219x");
                // Values rejected by StringUtil.isBlank are skipped without calling createEvent.
                // Values that fail to parse are skipped by the null check.
                if (!StringUtil.isBlank(eventsStr_219)) {
                    eventItem1 = createEvent(1, eventsStr_219);
                    if (eventItem1 != null)
                        events.add(eventItem1);
                }
            }
            if (hashMap.containsKey("220x")) {
                String eventsStr_220 = QuoteHelper.getMapValue(hashMap, "220x");
                if (!StringUtil.isBlank(eventsStr_220)) {
                    eventItem2 = createEvent(2, eventsStr_220);
                    if (eventItem2 != null)
                        events.add(eventItem2);
                }
            }
            if (hashMap.containsKey("221x")) {
                String eventsStr_221 = QuoteHelper.getMapValue(hashMap, "221x");
                if (!StringUtil.isBlank(eventsStr_221)) {
                    eventItem3 = createEvent(3, eventsStr_221);
                    if (eventItem3 != null)
                        events.add(eventItem3);
                }
            }
            if (hashMap.containsKey("222x")) {
                String eventsStr_222 = QuoteHelper.getMapValue(hashMap, "222x");
                if (!StringUtil.isBlank(eventsStr_222)) {
                    eventItem4 = createEvent(4, eventsStr_222);
                    if (eventItem4 != null)
                        events.add(eventItem4);
                }
            }
            // Sorting must come before showEvents, because row order on screen is simply list
            // order.
            sortEvents();
            showEvents();
        }
    }
}
