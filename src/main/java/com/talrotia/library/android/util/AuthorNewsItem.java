package com.talrotia.library.android.util;

/**
 * Decodes the login query of an external link (QR-code and app links: "id=..&pwd=.."). Its
 * encoding and key are not part of these sources, so nothing decodes: every query gives null and
 * no link logs a user in.
 */
public class AuthorNewsItem {

    public String decodeQuery(String query) {
        return null;
    }
}
