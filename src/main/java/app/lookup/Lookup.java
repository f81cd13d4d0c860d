package app.lookup;

import java.util.List;

/**
 * Looks up a list of results for a keyword.
 */
public interface Lookup {
    /**
     * Returns the results found for the keyword as a raw list.
     */
    List find( String keyword );
}
