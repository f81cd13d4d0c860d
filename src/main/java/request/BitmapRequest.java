package request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Loads an image, decoded to fit within width x height (0 keeps that side unbounded).
 */
public class BitmapRequest extends ImageRequest {
    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int width, int height, Bitmap.Config config, Response.ErrorListener errorListener) {
        super(url, listener, width, height, ImageView.ScaleType.CENTER_INSIDE, config, errorListener);
    }
}
