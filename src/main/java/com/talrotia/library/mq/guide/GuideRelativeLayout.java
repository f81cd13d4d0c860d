package com.talrotia.library.mq.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout over a panel that shows a first-use guide. While its callback says a guide is
 * showing, a touch is taken here: onIntercepted dismisses the guide and the tap does not reach the
 * content below.
 */
public class GuideRelativeLayout extends RelativeLayout {
    private TouchCallback callBack;

    public GuideRelativeLayout(Context context) {
        super(context);
    }

    public GuideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBack(TouchCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (callBack != null && ev.getAction() == MotionEvent.ACTION_DOWN && callBack.shouldIntercept()) {
            callBack.onIntercepted();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface TouchCallback {
        boolean shouldIntercept();

        void onIntercepted();
    }
}
