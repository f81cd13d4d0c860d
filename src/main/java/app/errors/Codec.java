package app.errors;

import java.io.IOException;
import java.util.List;

/**
 * Encodes lists to strings and decodes them back.
 */
public interface Codec {

    /**
     * Decode the encoded string into a list
     *
     * @param encoded The encoded string.
     * @return The decoded list.
     */
    List decode(String encoded);

    /**
     * Encode the list into a string
     *
     * @param object The list to encode.
     * @return The encoded string.
     * @throws IOException If encoding fails.
     */
    String encode(List object) throws IOException;
}
