/*
 * Resizes a view tree laid out for a reference size to the size it actually gets. runWhenLaidOut
 * waits for the view's first pre-draw, takes its measured size, or a saved size when the
 * measurement contradicts the requested orientation, passes it to setScaleFactors and then runs
 * the caller's action, which can call scaleView. scaleView walks the tree, scaling margins per
 * axis and text by the smaller factor. Until setScaleFactors runs the factors are 0, so scaling
 * earlier shrinks everything to 0.
 */
package app.chart5;

import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;

public class ViewScaler {
    float refWidth;
    float refHeight;
    float refDensity;
    float scaleX;
    float scaleY;
    /**
     * The smaller of scaleX and scaleY. With reference 1080 by 1920 and an actual 2160 by 1920,
     * scaleX is 2, scaleY is 1 and text is multiplied by 1, so it still fits the tighter axis.
     */
    float scale;

    public ViewScaler(float refWidth, float refHeight, float refDensity) {
        this.refWidth = refWidth;
        this.refHeight = refHeight;
        this.refDensity = refDensity;
    }

    private void scaleTextView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so setting the product in PX units multiplies the
            // current size; calling this twice on one view scales it twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
        }
    }

    private void scaleMargins(ViewGroup.MarginLayoutParams layoutParams) {
        layoutParams.setMargins(
                (int)(layoutParams.leftMargin * scaleX),
                (int)(layoutParams.topMargin * scaleY),
                (int)(layoutParams.rightMargin * scaleX),
                (int)(layoutParams.bottomMargin * scaleY));
    }

    public void scaleView(View view) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            scaleMargins((ViewGroup.MarginLayoutParams)view.getLayoutParams());
        }

        // Groups only recurse and scale their own margins; text scaling applies to leaf views, and
        // only when they are TextViews.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) view);
            for (int count = 0; count < viewGroup.getChildCount(); count++) {
                scaleView(viewGroup.getChildAt(count));
            }
        } else {
            scaleTextView(view);
        }
    }

    public void runWhenLaidOut(final View view, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so this runs once per runWhenLaidOut call rather than on every
                // redraw.
                view.getViewTreeObserver().removeOnPreDrawListener(this);

                int newWidth = view.getWidth();
                int newHeight = view.getHeight();
                //use the saved size when the measured size does not match the requested orientation
                if (AppJumpUtil.currentActivity != null) {
                    if (AppJumpUtil.currentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        // Landscape was requested but the view is not wider than tall, so it was
                        // measured before rotating; the last saved landscape size is used instead,
                        // or 1794 by 1005 when none has been saved.
                        if (newWidth <= newHeight) {
                            newWidth = AppJumpUtil.getGeneralPreferences().getInt("landW", 1794);
                            newHeight = AppJumpUtil.getGeneralPreferences().getInt("landH", 1005);
                        } else {
                            //save the height/width when landscape is set
                            AppJumpUtil.getGeneralPreferences().edit().putInt("landW", newWidth).apply();
                            AppJumpUtil.getGeneralPreferences().edit().putInt("landH", newHeight).apply();
                        }
                    } else if (AppJumpUtil.currentActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                        if (newWidth >= newHeight) {
                            newWidth = AppJumpUtil.getGeneralPreferences().getInt("portW", 1080);
                            newHeight = AppJumpUtil.getGeneralPreferences().getInt("portH", 1719);
                        } else {
                            //save the height/width when portrait is set
                            AppJumpUtil.getGeneralPreferences().edit().putInt("portW", newWidth).apply();
                            AppJumpUtil.getGeneralPreferences().edit().putInt("portH", newHeight).apply();
                        }
                    }
                }

                setScaleFactors(newWidth, newHeight);

                if (action != null) {
                    action.run();
                }

                // Returning false cancels the current drawing pass.
                return false;
            }
        });
    }

    public void setScaleFactors(float newWidth, float newHeight) {
        // A refWidth or refHeight of 0 makes the factor infinite or NaN through float division.
        scaleX = newWidth / refWidth;
        scaleY = newHeight / refHeight;
        scale = Math.min(scaleX, scaleY);
    }
}
