/*
 * Base gesture callback class whose methods mostly do nothing: onTouchUp and onError return false,
 * getHeader and getFooter return null, and the rest have empty bodies. Only drawOverlay and
 * onIndexChanged forward anything, to the LinkHandler from setDrawer and the IndexListener from
 * setIndexListener. dataListener is only stored and returned.
 */
package app.touch;

import android.view.MotionEvent;
import androidx.annotation.Nullable;
import link.LinkHandler;
import pdf.PdfLinkInfo;

public class GestureAdapter {

    private LinkHandler drawer;

    /**
     * Until setDrawer supplies a handler, or after it is given null, the link is dropped with no
     * error.
     */
    public void drawOverlay(PdfLinkInfo link) {
        if (drawer != null)
            drawer.onLink(link);
    }

    private IndexListener indexListener;

    /**
     * Same null guard: with no IndexListener set, the index change is ignored.
     */
    public void onIndexChanged(int index) {
        if (indexListener != null)
            indexListener.onIndex(index);
    }

    public void onTouchDown(MotionEvent event) {
    }

    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    public void onScroll(PaintFactory focus) {
    }

    public void onLongPress(FutureQuote stockValue) {
    }

    public void onFling(AxisMapper stockValue) {
    }

    public void onDoubleTap(ChartController stockValue) {
    }


    public void onScale(int view, float scale) {
    }

    public void onRotate(AppGlobals viewprops) {
    }

    public void onPageSelected(int page) {
    }

    @Nullable
    public Drawer getHeader() {
        return null;
    }

    @Nullable
    public Drawer getFooter() {
        return null;
    }

    public void onHeaderAttached(Drawer view) {
    }

    public void onFooterAttached(Drawer view) {
    }
    public void onZoom(DataListUtil util) {
    }

    public void onSizeChanged(int w, int h) {
    }

    private AuthorNewsItem dataListener;

    /**
     * Returns false here for every code and throwable, including a null one.
     */
    public boolean onError(int code, @Nullable Throwable t) {
        return false;
    }

    public AuthorNewsItem getDataListener() {
        return dataListener;
    }

    public void setDrawer(LinkHandler refer) {
        this.drawer = refer;
    }

    public void setDataListener(AuthorNewsItem dataListener) {
        this.dataListener = dataListener;
    }

    public void setIndexListener(IndexListener indexListener) {
        this.indexListener = indexListener;
    }
}
