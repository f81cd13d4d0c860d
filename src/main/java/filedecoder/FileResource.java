/*
 * Wraps a File as a Glide resource by handing it to SimpleResource.
 */
package filedecoder;

import com.bumptech.glide.load.resource.SimpleResource;

import java.io.File;

public class FileResource extends SimpleResource {
    public FileResource(File file) {
        super(file);
    }
}
