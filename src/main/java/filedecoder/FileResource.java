package filedecoder;

import resource.ValueResource;

import java.io.File;

/**
 * Resource whose value is the File itself, with no decoding done.
 */
public class FileResource extends ValueResource {
    public FileResource(File file) {
        super(file);
    }
}
