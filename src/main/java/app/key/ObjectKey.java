package app.key;

import java.security.MessageDigest;

import q0.j_2;

/**
 * Cache key built from any object; equality, hash and digest all follow that object.
 */
public final class ObjectKey implements u.b_2 {

    private final Object key;

    public ObjectKey(Object object) {
        // Wraps the argument through j_2.d before it is stored.
        key = j_2.d(object);
    }

    @Override
    public void b(MessageDigest messageDigest) {
        // Digest bytes come from toString, so equal keys must also print the same text.
        messageDigest.update(key.toString().getBytes(u.b_2.a_5));
    }

    @Override
    public boolean equals(Object o) {
        // Only another ObjectKey can be equal, so two different key types never match.
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + key + '}';
    }
}
