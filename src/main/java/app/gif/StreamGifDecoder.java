/*
 * Glide ResourceDecoder for InputStream sources that accepts only GIF data and hands the actual
 * decoding to a wrapped ByteBuffer decoder. handles first checks that animation is not disabled,
 * then asks the header parsers for the image type. decode reads the whole stream into memory,
 * wraps the bytes in a ByteBuffer and passes it to the wrapped decoder with the same size and
 * options.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder {
    private final ArrayPool arrayPool;
    private final ResourceDecoder decoder;
    private final List parsers;

    public StreamGifDecoder(List parsers, ResourceDecoder decoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.decoder = decoder;
        this.arrayPool = arrayPool;
    }

    /**
     * Reads in 16 KiB chunks (0x4000 = 16384) until read returns -1. On an IOException it logs at
     * level 5 (Log.WARN) and returns null instead of a partial array.
     */
    private static byte[] readStream(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(0x4000);
        try {
            byte[] buffer = new byte[0x4000];
            int read = inputStream.read(buffer);
            while (read != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }
            byteArrayOutputStream.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) throws IOException {
        return decode((InputStream) source, width, height, options);
    }

    @Override
    public boolean handles(Object source, Options options) throws IOException {
        return isGif((InputStream) source, options);
    }

    public Resource decode(InputStream inputStream, int width, int height, Options options) throws IOException {
        byte[] data = readStream(inputStream);
        // A failed read yields no resource, and null tells the caller that nothing was decoded.
        if (data == null) {
            return null;
        }
        return decoder.decode(ByteBuffer.wrap(data), width, height, options);
    }

    public boolean isGif(InputStream inputStream, Options options) throws IOException {
        // Glide returns the option's default (FALSE) when it is unset, so the unboxing here has a
        // value to work with.
        if (((Boolean) options.get(GifOptions.DISABLE_ANIMATION)).booleanValue()) {
            return false;
        }
        // The source counts as a GIF only when the parsers report ImageType.GIF; any other or
        // unknown type is rejected.
        return ImageHeaderParserUtils.getType(parsers, inputStream, arrayPool) == ImageHeaderParser.ImageType.GIF;
    }
}
