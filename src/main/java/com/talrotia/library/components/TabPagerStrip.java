package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip over a ViewPager: its tabs are the pager's titles, a tap turns the pager and a
 * turned page selects its tab. A tab may carry an icon (flags of setTitles).
 */
public class TabPagerStrip extends TabAutoStrip {

    /** Like TabSelectedListener, and also told which tab lost the selection. */
    public interface OnTabSelectedListener {
        void onTabSelected(int position);

        default void onTabReselected(int position) {
        }

        default void onTabUnselected(int position) {
        }
    }

    private ViewPager pager;
    private TabSelectedListener tabListener;
    private OnTabSelectedListener onTabListener;
    private int selected;
    private boolean passing;

    public TabPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTabSelectedListener(new TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                if (onTabListener != null && position != selected) {
                    onTabListener.onTabUnselected(selected);
                }
                selected = position;
                setCurrentTab(position);
                if (pager != null && pager.getCurrentItem() != position) {
                    boolean outer = passing;
                    passing = true;   // the page change it causes is not passed back to the strip
                    pager.setCurrentItem(position);
                    passing = outer;
                }
                if (tabListener != null) {
                    tabListener.onTabSelected(position);
                }
                if (onTabListener != null) {
                    onTabListener.onTabSelected(position);
                }
            }

            @Override
            public void onTabReselected(int position) {
                if (tabListener != null) {
                    tabListener.onTabReselected(position);
                }
                if (onTabListener != null) {
                    onTabListener.onTabReselected(position);
                }
            }
        });
    }

    @Override
    public void setTabSelectedListener(TabSelectedListener listener) {
        tabListener = listener;
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        onTabListener = listener;
    }

    /** Builds one tab per title; flags[i] gives tab i an icon. */
    public void setTitles(ViewPager viewPager, String[] titles, boolean... flags) {
        pager = viewPager;
        setTabs(titles, flags);
        selected = viewPager.getCurrentItem();
        setCurrentTab(selected);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != selected && !passing) {
                    setCurrentItem(position);
                }
            }
        });
    }

    public LinearLayout getmTabsContainer() {
        return (LinearLayout) getChildAt(0);
    }

    public void setTabTitle(int index, String title) {
        View tab = getmTabsContainer().getChildAt(index);
        if (tab != null) {
            ((TextView) ((ViewGroup) tab).getChildAt(0)).setText(title);
        }
    }

    /** Shows the icon of a tab that setTitles gave one. */
    public void setTabIcon(int index, int drawableRes) {
        View tab = getmTabsContainer().getChildAt(index);
        if (tab != null && ((ViewGroup) tab).getChildCount() > 1) {
            ImageView icon = (ImageView) ((ViewGroup) tab).getChildAt(1);
            icon.setImageResource(drawableRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void updateTabIcon(int index, int drawableRes) {
        setTabIcon(index, drawableRes);
    }

    /** A thin line under the selected tab. */
    public void setShortIndicatorLine(boolean shortLine) {
        setIndicatorHeight(shortLine ? 2 : 0);
    }
}
