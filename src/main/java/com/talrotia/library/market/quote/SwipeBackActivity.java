package com.talrotia.library.market.quote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talrotia.library.external.struct.DataStruct;

import java.util.List;

/**
 * Base of the revamp screens opened over the main screen: they take pushed and requested data
 * through their own handler, carry the quote code they show, and close on a swipe from the left
 * edge when swipe-back is on.
 */
public abstract class SwipeBackActivity extends AppCompatActivity {

    public String quoteCode;
    public int marketType;

    /** As BaseFragment.uiHandler: a positive what goes to _refreshUI, else obj is the data list. */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                _refreshUI(msg);
            } else {
                @SuppressWarnings("unchecked")
                List<DataStruct> ds = (List<DataStruct>) msg.obj;
                _refresh(ds);
            }
        }
    };

    private View swipeView;
    private float downX, downY;
    private boolean fromEdge;

    public abstract void _refresh(List list);

    public abstract void _refreshUI(Message msg);

    /** The screen's root view: a drag from the left edge across a third of it finishes the screen. */
    protected void setupSwipeBack(View root) {
        swipeView = root;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeView != null && RevampUtils.swipeBackEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    fromEdge = downX < swipeView.getWidth() / 20f;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    if (fromEdge && dx > swipeView.getWidth() / 3f && dx > Math.abs(ev.getY() - downY)) {
                        fromEdge = false;
                        finish();
                        return true;
                    }
                    fromEdge = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
