package app.pager;

/** Told the page that a pager settles on (CircleIndicator2). */
public interface PageSelectListener {
    void onPageSelected(int position);
}
