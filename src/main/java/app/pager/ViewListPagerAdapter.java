/*
 * Pages a fixed list of views through a ViewPager and reuses them cyclically, mapping page
 * position to view position % views.size(). The page count can be raised above the list size, up
 * to Integer.MAX_VALUE, to give a wrap-around pager. The object for each page is the view itself.
 * Each view's tag records which page position it currently holds, so destroyItem can tell whether
 * the view has already moved to another page.
 */
package app.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	private List views;
	private int count = Integer.MAX_VALUE;
	private PageClickListener listener;

	public static interface PageClickListener {
		public void onPageClick(int position);
	}

	public ViewListPagerAdapter(List views) {
		this.views = views;
		if (views != null) {
			count = views.size();
		} else {
			// A null list is rejected at construction, so later methods work on a non-null list.
			throw new ClassCastException("mViewList's null");
		}
	}

	public void setListener(PageClickListener listener) {
		this.listener = listener;
	}

	public void setCount(int count) {
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		try {
			// With 3 views, page 4 uses view 1; an empty list throws ArithmeticException here,
			// which is caught and yields null.
			final View v = (View) views.get(position % views.size());
			// The listener gets the page position each time the page is instantiated, posted to
			// the view's message queue to run later.
			if (listener != null)
				v.post(new Runnable() {
					public void run() {
						listener.onPageClick(position);
					}
				});
			// A view may still sit in the pager under an earlier page position, so it is detached
			// first, because adding a view that already has a parent throws.
			ViewGroup p = (ViewGroup) v.getParent();
			if (p != null){
				p.removeView(v);
			}
			v.setTag(Integer.valueOf(position));
			container.addView(v);
			return v;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if(views == null || views.size() == 0){
			return;
		}
		try{
			View v = (View) views.get(position % views.size());
			// Removes the view only if its tag still names this position; with 3 views, if page 4
			// has already reused view 1, destroying page 1 leaves it in place.
			if(((Integer)(v.getTag())).intValue() == position){
				container.removeView(v);
			}
			// If the destroyed slot maps to the same view as the current page, that view is
			// removed and re-added so the current page stays attached.
			int current = ((ViewPager) container).getCurrentItem() %views.size();
			if(current == position % views.size()){
				View currentView = (View) views.get(current);
				container.removeView(currentView);
				container.addView(currentView);
			}
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged, such as the one from setCount, rebuild
		// all pages.
		return POSITION_NONE;
	}

	public ViewListPagerAdapter(List views, int count) {
		this.views = views;
		// Requires at least three views so the current page and the two neighbours ViewPager keeps
		// by default map to distinct views.
		if (views != null && views.size() >= 3) {
			this.count = count;
		} else {
			throw new ClassCastException("mViewList's size must above 3");
		}
	}
}
