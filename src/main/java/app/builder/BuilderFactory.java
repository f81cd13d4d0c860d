package app.builder;

public abstract class BuilderFactory {

    public static final ResponseBuilder create(int size) {
        return new ResponseBuilderImpl(size);
    }

    // Falls back to a size of 8 when bit 0 of mask is set.
    public static ResponseBuilder provide(
            final int size, final int mask, final Object unused) {
        int i = size;
        // Only bit 0 of the mask matters; the third argument is ignored.
        if ((mask & 1) != 0) {
            i = 8;
        }
        return create(i);
    }
}
