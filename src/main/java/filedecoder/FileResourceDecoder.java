/*
 * Lets Glide turn a File source into a FileResource holding that same File, without reading it.
 * handlesFile accepts every source, and decodeFile ignores width, height and options. Both Object
 * parameters are cast to File, so a source of any other type throws ClassCastException.
 */
package filedecoder;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class FileResourceDecoder implements ResourceDecoder {
    @Override
    public Resource decode(Object file, int width, int height, Options callback) {
        return decodeFile((File) file, width, height, callback);
    }

    @Override
    public boolean handles(Object source, Options callback) {
        return handlesFile((File) source, callback);
    }

    public Resource decodeFile(File file, int width, int height, Options callback) {
        return new FileResource(file);
    }

    public boolean handlesFile(File source, Options callback) {
        return true;
    }
}
