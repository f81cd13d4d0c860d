/*
 * Declares two Glide memory options that decoders read through Options.get. One sets the bitmap
 * decode format, defaulting to DecodeFormat.DEFAULT. The other disables animation and defaults to
 * false; StreamGifDecoder refuses a source when it is set.
 */
package app.gif;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.load.Option;

public abstract class GifOptions {
    public static final Option DECODE_FORMAT;
    public static final Option DISABLE_ANIMATION;

    static {
        DECODE_FORMAT = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
        DISABLE_ANIMATION = Option.memory("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.FALSE);
    }
}
