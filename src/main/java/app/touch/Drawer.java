/*
 * Callback that paints onto a Canvas using the given offset, drawMax and view index.
 */
package app.touch;

import android.graphics.Canvas;

public interface Drawer {
    void draw(Canvas canvas, float offset, float drawMax, int viewIndex);
}
