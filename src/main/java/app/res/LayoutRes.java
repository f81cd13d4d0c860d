package app.res;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

}
