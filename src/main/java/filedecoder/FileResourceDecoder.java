package filedecoder;

import java.io.File;

import load.FutureQuote;
import load.LoadCallback;

import pool.ObjectPool;

/**
 * Decoder that accepts any File source and wraps it unchanged; width, height and callback are
 * ignored.
 */
public class FileResourceDecoder implements FutureQuote {
    @Override // load.FutureQuote
    public ObjectPool decode(Object file, int width, int height, LoadCallback callback) {
        // The cast throws ClassCastException if the loader passes a non-File model.
        return decodeFile((File) file, width, height, callback);
    }

    @Override // load.FutureQuote
    public boolean handles(Object source, LoadCallback callback) {
        return handlesFile((File) source, callback);
    }

    public ObjectPool decodeFile(File file, int width, int height, LoadCallback callback) {
        return new FileResource(file);
    }

    public boolean handlesFile(File source, LoadCallback callback) {
        // Claims every File, so this decoder must be registered after any more specific File
        // decoder.
        return true;
    }
}
