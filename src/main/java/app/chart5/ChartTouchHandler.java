/*
 * Turns touches on a chart view into panning, flinging, edge auto-scroll and point selection,
 * using ChartCallback and the x LinearScale. A press near an edge starts a repeating 100 ms timer;
 * any other press starts a long-press thread. A horizontal move of more than 5 pixels becomes a
 * scroll that shifts the visible range with the finger. Release either starts a fling, which
 * applyFlingScroll applies step by step, or schedules the selection to clear after two seconds.
 * touchState, downTime and scaledPosition are shared by the UI thread, the long-press thread and
 * the timer posts.
 */
package app.chart5;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChartTouchHandler implements View.OnTouchListener {
    private ChartCallback callback;
    /**
     * Maps pixel x to a fractional item index through inverse(); its domain is the visible index
     * range this handler moves.
     */
    private ChartUtils.LinearScale axis;
    /** 持续按住的时间：单位毫秒 */
    private int holdDelay = 200;
    private float moveSlop = 50;
    /** 没有移动距离的点击事件. */
    private static final int TYPE_TAP = 1;
    /** 横向移动的事件. */
    private static final int TYPE_SCROLL = 0;
    /** touch后的默认的状态. */
    private static final int TYPE_DEFAULT = -1;
    /** 持续按住的事件. */
    private static final int TYPE_HOLD = 3;
    private static final int TYPE_EDGE_SCROLL = 4;
    /**
     * Current gesture. It stays DEFAULT until a move, an edge press or a selection decides it, and
     * a selection stays TAP after release until it is cleared.
     */
    int touchState = TYPE_DEFAULT;
    float downX;
    float downY;
    /**
     * Item index under the finger at the last handled event, so each move shifts the range by the
     * change in index rather than in pixels.
     */
    double scaledPosition;
    /**
     * Time of the current press, or -1 once released. The long-press thread and posted selections
     * check it to drop stale work.
     */
    long downTime = -1;
    private Timer scrollTimer;
    /**
     * Mirrors the last request sent to ancestors, so repeated calls with the same value return
     * early.
     */
    private boolean intercepting = false;
    /**
     * Pull-to-refresh layouts that this handler disabled; only these are re-enabled later.
     */
    private final List<PullToRefreshLayout> pausedLayouts = new ArrayList<>();
    Scroller scroller = null;
    // 处理 手势滑动
    private VelocityTracker velocityTracker = null;
    /**
     * Scroller x at the previous fling step; applyFlingScroll turns the difference into an index
     * offset.
     */
    private int lastScrollX;

    public ChartTouchHandler(final ChartCallback callback, final ChartUtils.LinearScale xScale) {
        this.callback = callback;
        this.axis = xScale;
        scroller = new Scroller(AppJumpUtil.appContext);
    }

    /**
     * 停止 手势滑动
     */
    private void stopFling() {
        // A new press stops any running fling, so the range does not keep moving under the finger.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * 记录触摸事件，用于计算 手势滑动速度
     * 
     * @param event 触摸事件
     */
    private void trackVelocity(final MotionEvent event) {
        // The tracker is obtained lazily and released by resetVelocity after a fling.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Asks scroll containers above the view to stop (yes) or resume intercepting touches, and
     * pauses or restores pull-to-refresh. The walk starts at the grandparent and ends at the root.
     * A layout is paused only if it was pullable, and restored only if this handler paused it.
     */
    private void setParentIntercept(final View view, final boolean yes) {
        if (intercepting == yes) {
            return;
        }
        intercepting = yes;
        ViewParent pp = view.getParent();
        while (pp.getParent() != null) {
            pp = pp.getParent();
            if (pp instanceof PullToRefreshLayout) {
                PullToRefreshLayout layout = (PullToRefreshLayout) pp;
                if (yes && layout.getPullable()) {
                    layout.setPullable(false);
                    pausedLayouts.add(layout);
                } else if (!yes && pausedLayouts.remove(layout)) {
                    layout.setPullable(true);
                }
            }
            if (pp instanceof ScrollView || pp instanceof ViewPager || pp instanceof AbsListView || pp instanceof NestedScrollView
                || pp instanceof RecyclerView) {
                pp.requestDisallowInterceptTouchEvent(yes);
            }
        }
    }

    interface ChartCallback {
        /**
         * Returns a hit area code, where -1 means no hit; openAt selects only for areas 0 and 1.
         */
        int indexAt(int x, int y);

        /**
         * A null or empty list makes onTouch ignore every event. When snapping, the search in
         * openAt reads it as ascending int positions.
         */
        List getItems();

        boolean isSnapping();

        /**
         * Receives a fractional index range that the handler has already clamped to -0.5 through
         * count − 0.5.
         */
        void setVisibleRange(double start, double end);

        int getItemCount();

        int getMaxIndex();

        /**
         * 监听 left or right edge.
         * 
         * @param event -要在边缘上监听的触摸事件。
         * @return 0 for Left; 1 for right;
         */
        int getEdgeFor(MotionEvent event);

        /**
         * Called with NaN, NaN, -1, -1 to clear the selection.
         */
        void select(double xPos, double yPos, int index, int type);

        void setSelecting(boolean selecting);
    }

    /**
     * 延迟触发长按选择.
     */
    class LongPressTask implements Runnable {
        private View view;
        private float startX;
        private float startY;

        public LongPressTask(View view, MotionEvent event) {
            this.view = view;
            startX = event.getX();
            startY = event.getY();
        }

        @Override
        public void run() {
            try {
                // Runs on its own thread. It waits holdDelay, then selects only if the finger is
                // still down and no scroll or edge scroll has started; openAtPoint posts the
                // actual selection to the UI thread.
                Thread.sleep(holdDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (downTime == -1) { // already released;
                return;
            }
            if (touchState == TYPE_DEFAULT) {
                openAtPoint(view, startX, startY, true);
            }
        }
    }

    /**
     * immediate is true when called off the UI thread, so openAt posts its work instead of running
     * it directly.
     */
    private void openAtPoint(final View view, final float x, final float y, boolean immediate) {
        openAt(view, x, y, immediate);
    }

    /**
     * 释放 速度追踪器.
     */
    private void resetVelocity() {
        // The field returns to null so that trackVelocity obtains a fresh tracker on the next
        // event.
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 更新 快速滑动后后的 相关信息
     */
    public void applyFlingScroll() {
        // Applies one fling step per call, so the owner must call it every frame until
        // computeScrollOffset returns false. The pixel change is turned into an index change and
        // clamped. Example: domain [10, 50], 60 items and offset −12 give 50 + 12 = 62 > 59.5, so
        // the offset becomes −9.5 and the range ends at [19.5, 59.5].
        if (scroller != null && callback != null && axis != null && scroller.computeScrollOffset()) {
            int scrollX = scroller.getCurrX();
            double baseStart = axis.inverse(lastScrollX).doubleValue();// 上次滚动位置
            double baseRealStart = axis.inverse(scrollX).doubleValue(); // 当前滚动位置
            double offset = baseRealStart - baseStart; // 计算差值
            double[] domain = axis.getDomain(); // 当前显示 左右边
            if (domain[0] - offset < -.5) { // 向左极限
                offset = domain[0] + .5;
            } else if (domain[1] - offset > callback.getItemCount() - .5) { // 向右极限
                offset = domain[1] - (callback.getItemCount() - .5);
            }
            callback.setVisibleRange(domain[0] - offset, domain[1] - offset);
            lastScrollX = scrollX;
        }
    }

    /** Moves the visible range back by offset indexes, clamped so that it stays within -0.5 and the item count - 0.5. */
    private void shiftVisibleRange(double offset) {
        // Example: domain [2, 42] with offset 5 would reach −3, so the offset is cut to 2.5 and
        // the range becomes [−0.5, 39.5]. The window width never changes.
        final double[] domain = axis.getDomain();
        double finalOffset = offset;
        if (domain[0] - offset < -.5) {
            finalOffset = domain[0] + .5;
        } else if (domain[1] - offset > callback.getItemCount() - .5) {
            finalOffset = domain[1] - (callback.getItemCount() - .5);
        }
        callback.setVisibleRange(domain[0] - finalOffset, domain[1] - finalOffset);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Velocity is recorded for every event, including those ignored below when there are no
        // items.
        trackVelocity(event); // 处理 手势滑动记录
        if (callback == null || callback.getItems() == null || callback.getItems().isEmpty()) {
            return false;
        }
        if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
            // flag stays true for the whole press and is reset on release or cancel.
            AppJumpUtil.flag = true;
            stopFling(); // 停止 手势滑动
            // A press while a selection is shown dismisses it and returns to the default state
            // before the new gesture begins.
            if (touchState == TYPE_TAP) {
                callback.select(Double.NaN, Double.NaN, -1, -1);
                callback.setSelecting(false);
                v.setTag(null);
                setParentIntercept(v, false);
                touchState = TYPE_DEFAULT;
                downTime = -1;
            }
            scaledPosition = axis.inverse(event.getX()).doubleValue();
            downX = event.getX();
            downY = event.getY();
            downTime = System.currentTimeMillis();
            final int edge = callback.getEdgeFor(event);
            // A left-edge press starts auto-scroll only from the default state; a right-edge press
            // starts it in any state. The Timer fires on its own thread, so each shift is posted
            // to the view: left moves the range back one index, right moves it forward one.
            if (((touchState == TYPE_DEFAULT) && (edge == 0)) || (edge == 1)) {
                setParentIntercept(v, true);
                touchState = TYPE_EDGE_SCROLL;
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }
                scrollTimer = new Timer();
                scrollTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                shiftVisibleRange(edge == 0 ? 1 : -1);
                            }
                        });
                    }
                }, 0, 100);
                return true;
            } else {
                // Otherwise the press may become a hold selection, which LongPressTask checks
                // after holdDelay.
                callback.indexAt((int) downX, (int) downY);
                new Thread(new LongPressTask(v, event)).start();
            }
            return true;
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            // More than 5 horizontal pixels from the press point turns an undecided press into a
            // scroll and keeps ancestors from taking the gesture.
            if ((touchState == TYPE_DEFAULT) && (Math.abs(event.getX() - downX) > 5)) {
                touchState = TYPE_SCROLL;
                setParentIntercept(v, true);
            }
            if (touchState == TYPE_SCROLL) {
                // Dragging right raises the index under the finger, and the positive change moves
                // the range back, so the data follows the finger.
                shiftVisibleRange(axis.inverse(event.getX()).doubleValue() - scaledPosition);
                scaledPosition = axis.inverse(event.getX()).doubleValue();
            } else if (touchState == TYPE_TAP) {
                // While a selection is showing, moving drags it; this runs on the UI thread, so
                // the selection happens at once.
                openAt(v, event.getX(), event.getY(), false);
                return true;
            }
        } else if ((MotionEvent.ACTION_UP == event.getAction()) || (MotionEvent.ACTION_CANCEL == event.getAction())) {
            if (touchState == TYPE_TAP) {
                // The tag holds the time of the latest selection. After two seconds the selection
                // is cleared only if no newer selection has replaced the tag.
                final long tag = v.getTag() == null ? -1 : (long) v.getTag();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long time = v.getTag() == null ? -1 : (long) v.getTag();
                        if (tag == time) {
                            callback.select(Double.NaN, Double.NaN, -1, -1);
                            callback.setSelecting(false);
                            v.setTag(null);
                            touchState = TYPE_DEFAULT;
                        }
                    }
                }, 2000);
            } else if (touchState == TYPE_SCROLL) {
                // Velocity is in pixels per second. lastScrollX starts at the release x, so the
                // first applyFlingScroll step measures from there.
                velocityTracker.computeCurrentVelocity(1000); // 计算 手势滑动速度
                lastScrollX = (int) event.getX();
                scroller.fling((int) event.getX(), (int) event.getY(), (int) velocityTracker.getXVelocity(), (int) velocityTracker.getYVelocity(),
                    -10000, 10000, -10000, 10000);
                resetVelocity();
                touchState = TYPE_DEFAULT;
            } else if (touchState == TYPE_EDGE_SCROLL) {
                // Releasing ends the edge auto-scroll timer.
                if (scrollTimer != null) {
                    scrollTimer.cancel();
                }
                touchState = TYPE_DEFAULT;
            }
            int index = callback.indexAt((int) event.getX(), (int) event.getY());
            if (index == 0) {
                // A release on hit area 0 within holdDelay of touch-down sets
                // quickTap; a cancel never does.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (downTime != -1) {
                        if (System.currentTimeMillis() - downTime < holdDelay) {
                            AppJumpUtil.quickTap = true;
                        }
                    }
                }
            }
            if (touchState == TYPE_HOLD) {
                if (index > 0) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        // 松开,检查是不是在点选位置的moveSlop范围内
                        if (Math.abs(event.getX() - downX) < moveSlop) {
                            if (Math.abs(event.getY() - downY) < moveSlop) {
                            }
                        }
                    }
                }
            }
            // Every release or cancel clears the flag, gives ancestors back their touch handling
            // and marks the press as over, which stops any pending long-press selection.
            AppJumpUtil.flag = false;
            setParentIntercept(v, false);
            downTime = -1;
        }
        return true;
    }

    /**
     * Selects the item under x when the hit area is 0 or 1 and the press has lasted longer than
     * holdDelay. Any other hit area except -1 only turns a default press into HOLD.
     */
    private void openAt(final View view, final float x, final float y, boolean immediate) {
        final int hit = callback.indexAt((int) x, (int) y);
        if (hit != -1) {
            if ((hit == 0) || (hit == 1)) {
                if (System.currentTimeMillis() - downTime > holdDelay) {
                    scaledPosition = axis.inverse(x).doubleValue();
                    final double[] domain = axis.getDomain();
                    // The rounded index is clamped to at least 0 and at least the first visible
                    // index, and to at most getMaxIndex().
                    final int value = Math.min(callback.getMaxIndex(), Math.max(Math.max(0, (int) Math.ceil(domain[0])), Double.valueOf(Math.round(scaledPosition)).intValue()));
                    int index = 0;
                    int finalValue = value;
                    if (callback.isSnapping()) {
                        final List list = callback.getItems();
                        // With snapping, a value missing from the list moves to the nearest entry:
                        // above the last entry it takes the last, below the first it keeps index
                        // 0. For list [930, 935, 940] and value 937, 940 is the first larger entry
                        // and 3 > 2, so index 1 and value 935 win; a tie keeps the larger entry.
                        if (list.indexOf(value) < 0) {
                            // 取最接近的数据点
                            if (value > (int) list.get(list.size() - 1)) {
                                index = list.size() - 1;
                            } else if (value >= (int) list.get(0)) {
                                index = 1;
                                while (true) {
                                    if (index >= list.size()) {
                                        index = value;
                                        break;
                                    }
                                    final int item = (int) list.get(index);
                                    if (item > value) {
                                        if (item - value > value - (int) list.get(index - 1)) {
                                            index = index - 1;
                                        }
                                        break;
                                    }
                                    index++;
                                }
                            }
                            finalValue = (int) list.get(index);
                        } else {
                            index = list.indexOf(value);
                        }
                    } else {
                        index = value;
                    }
                    if (index >= 0) {
                        final int finalIndex = index;
                        final int selectedValue = finalValue;
                        // A call from the long-press thread posts the selection and re-checks on
                        // the UI thread that the finger is still down and no other gesture has
                        // started; a call from a move selects directly.
                        if (immediate) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (downTime == -1 || touchState != TYPE_DEFAULT) {
                                            return;
                                        }
                                        setParentIntercept(view, true);
                                        callback.select(selectedValue, y, finalIndex, hit);
                                        // The stored time lets the delayed clear after release
                                        // tell whether this selection is still the current one.
                                        view.setTag(Long.valueOf(System.currentTimeMillis()));
                                        callback.setSelecting(true);
                                        touchState = TYPE_TAP;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            try {
                                setParentIntercept(view, true);
                                callback.select(finalValue, y, index, hit);
                                view.setTag(Long.valueOf(System.currentTimeMillis()));
                                callback.setSelecting(true);
                                touchState = TYPE_TAP;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (touchState == TYPE_DEFAULT) {
                touchState = TYPE_HOLD;
            }
        }
    }
}
