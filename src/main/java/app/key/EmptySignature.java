package app.key;

import java.security.MessageDigest;

/**
 * Stateless signature that adds nothing to the digest, so all uses hash alike.
 */
public final class EmptySignature implements u.b_2 {
    private static final EmptySignature INSTANCE = new EmptySignature();

    /**
     * Private constructor keeps INSTANCE the only object.
     */
    private EmptySignature() { }

    public static EmptySignature getInstance() {
        return INSTANCE;
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
