/*
 * Passes each string that page script sends to onPostMessage on to the MessageListener given at
 * construction; nothing is passed on when that listener is null.
 */
package com.talrotia.library.mq.ai;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {

    private Context mContext;
    private MessageListener mListener;

    public interface MessageListener {
        void onMessage(String message);
    }

    public WebAppInterface(Context context, MessageListener listener) {
        mContext = context;
        mListener = listener;
    }

    @JavascriptInterface
    public void onPostMessage(String message) {
        // 处理来自 JavaScript 的消息
        if (mListener != null) {
            mListener.onMessage(message);
        }
    }
}
