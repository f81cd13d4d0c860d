package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.status.BaseActivity;

import java.util.List;

/**
 * A page opened over the main screen (swipe-back mode): dragging from the left edge moves the
 * page with the finger and, past a third of its width, closes it. Its handler passes a message
 * with a positive what to _refreshUI, any other carries a list of quote results for _refresh.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    /** The code of the stock this page shows. */
    public String stockCode;

    /** The quote code the page was opened for and its market type (RevampUtils.getMarketType). */
    public String quoteCode;
    public int marketType;
    protected int isNeedRtMenu;

    /** The fragment the page hosts. */
    protected RefreshContentFragment childFM;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                _refreshUI(msg);
            } else {
                _refresh((List) msg.obj);
            }
        }
    };

    private View swipeView;
    private float downX;
    private boolean dragging;

    public abstract void _refreshUI(Message msg);

    public abstract void _refresh(List list);

    /** The page takes the chosen theme, and in front is the current activity, as MainActivity is (its handler gets the quote rows). */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuxiliaryUtil.setTheme(this, false);
        MainHelper.setCurActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHelper.setCurActivity(this);
    }

    /** The view that follows the finger while the page is swiped away. */
    protected void setupSwipeBack(View root) {
        swipeView = root;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeView == null) {
            return super.dispatchTouchEvent(ev);
        }
        int width = swipeView.getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                int edge = (int) (20 * getResources().getDisplayMetrics().density);
                if (!dragging && downX < edge && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    swipeView.setTranslationX(Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (swipeView.getTranslationX() > width / 3f) {
                        finish();
                    } else {
                        swipeView.animate().translationX(0).start();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
