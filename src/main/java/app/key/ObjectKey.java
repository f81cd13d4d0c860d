/*
 * Wraps a non-null object as a Glide cache key, taking equality and hash from the wrapped object
 * and the disk key from the object's toString.
 */
package app.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class ObjectKey implements Key {

    private final Object key;

    public ObjectKey(Object object) {
        // A null object is refused here rather than on first use.
        key = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Objects with the same toString give the same disk key bytes, encoded with Key's CHARSET,
        // even if equals tells them apart.
        messageDigest.update(key.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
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
