/*
 * Pairs a rendered Bitmap with its page index, bounds rectangle, visibility flag and rotation.
 * Rotation is the only field that can change after construction.
 */
package pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class PdfRenderItem {
    private int pageIndex;
    private Bitmap bitmap;
    private RectF bounds;
    private boolean visible;
    private int rotation;

    public PdfRenderItem(int pageNo, Bitmap targetBitmap, RectF rectF, boolean isVisible, int rotation){
        pageIndex = pageNo;
        bitmap = targetBitmap;
        bounds = rectF;
        visible = isVisible;
        this.rotation = rotation;
    }

    public int getRotation(){ return rotation; }
    public int getPageIndex(){ return pageIndex; }
    public RectF getBounds(){ return bounds; }
    public Bitmap getBitmap(){ return bitmap; }
    public boolean isVisible(){ return visible; }

    @Override
    public boolean equals(Object o){
        if (!(o instanceof PdfRenderItem)) return false;
        PdfRenderItem item = (PdfRenderItem) o;
        // Two items are equal when their page index and all four bounds edges match exactly as
        // floats. Bitmap, visibility and rotation are ignored, so the same page region at another
        // rotation still counts as equal.
        return item.getPageIndex() == pageIndex
                && item.getBounds().left == bounds.left
                && item.getBounds().right == bounds.right
                && item.getBounds().top == bounds.top
                && item.getBounds().bottom == bounds.bottom;
    }

    public void setRotation(int rotation){ this.rotation = rotation; }
}
