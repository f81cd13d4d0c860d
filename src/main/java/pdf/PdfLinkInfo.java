/*
 * Holds a link's four edge coordinates, a RectF and the pdfium PdfDocument.Link. Only the link has
 * a getter, and the RectF is stored by reference rather than copied.
 */
package pdf;

import android.graphics.RectF;

import com.shockwave.pdfium.PdfDocument;

public class PdfLinkInfo {
    private float left;
    private float top;
    private float right;
    private float bottom;
    private RectF bounds;
    private PdfDocument.Link link;

    public PdfLinkInfo(float left, float top, float right, float bottom, RectF rf, PdfDocument.Link tempLink){
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.bounds = rf;
        this.link = tempLink;
    }

    public PdfDocument.Link getLink(){
        return this.link;
    }
}
