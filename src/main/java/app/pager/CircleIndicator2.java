/*
 * Draws a row of dot indicators for a ViewPager and reacts to its page events. The constructor
 * reads the selected and unselected colours from the current activity's theme, falling back to
 * blue and grey. It then renders one filled-circle bitmap per state and adds one ImageView per
 * page to the container, with the first dot shown as selected. Every dot shares those two bitmaps,
 * so recycleBitmaps belongs after the dots are no longer shown. Page selection swaps the bitmaps
 * and forwards the position to the listener, scroll-state changes toggle a global flag and refresh
 * charts, and scrolling after a drag disables pull-to-refresh.
 */
package app.pager;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.PullToRefreshLayout;

import chart.ChartRefresher;
import app.res.AttrRes;

public class CircleIndicator2 implements ViewPager.OnPageChangeListener {
	private PageSelectListener listener;
	/**
	 * Dot sizes in pixels are a square of 10 scaled units with the circle centred at 6, radius 4
	 * when selected and 3 when unselected; for example, scale 1 and density 2 give a 20 px bitmap
	 * centred at 12 with radii 8 and 6.
	 */
	private int bitmapSize = (int) ((6 + 4) * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private int center = (int) (6 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private int selectedRadius = (int) (4 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private int unselectedRadius = (int) (3 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
	private int selectedColor;
	private int unselectedColor;
	private ImageView[] dots;
	private LinearLayout container;
	Bitmap selectedBitmap;
	Bitmap unselectedBitmap;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Starts true and is cleared on the first drag; nothing here sets it back.
	 */
	private boolean idle =true;
	public CircleIndicator2(int count, PageSelectListener listener, LinearLayout container, PullToRefreshLayout refreshLayout) {
		this.listener = listener;
		this.container = container;
		this.refreshLayout = refreshLayout;
		TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[] { AttrRes.com_talrotia_future_view_pager_circle_selected,
				AttrRes.com_talrotia_future_view_pager_circle_unselected });
		selectedColor = ta.getColor(0, Color.BLUE);
		unselectedColor = ta.getColor(1, Color.GRAY);
		ta.recycle();
		createDots(count);
	}

	private void createDots(int count) {
		// A zero or negative count leaves dots null and the bitmaps uncreated, which
		// onPageSelected and recycleBitmaps both tolerate.
		if (count <= 0) {
			return;
		}
		dots = new ImageView[count];
		unselectedBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		selectedBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(unselectedColor);
		new Canvas(unselectedBitmap).drawCircle(center, center, unselectedRadius, paint);
		paint.setColor(selectedColor);
		new Canvas(selectedBitmap).drawCircle(center, center, selectedRadius, paint);
		// Clears earlier children so the container holds exactly count dots.
		container.removeAllViews();
		for (int i = 0; i < count; i++) {
			dots[i] = new ImageView(AppJumpUtil.currentActivity);
			if (i == 0) {
				dots[i].setImageBitmap(selectedBitmap);
			} else {
				dots[i].setImageBitmap(unselectedBitmap);
			}
			container.addView(dots[i]);
		}
	}
	/**回收bitmap，释放内存*/
	public void recycleBitmaps(){
		if(unselectedBitmap!=null&&!unselectedBitmap.isRecycled()) unselectedBitmap.recycle();
		if(selectedBitmap!=null&&!selectedBitmap.isRecycled()) selectedBitmap.recycle();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 is idle, 1 dragging and 2 settling, matching ViewPager's SCROLL_STATE constants.
		if (state == 0) {//停止滚动
			AppJumpUtil.debugMode=false;
			ChartRefresher.refresh();
		} else if (state == 1) {//开始拖动
			idle = false;
			AppJumpUtil.debugMode=true;
		}else if (state == 2) {//松开滑动
			AppJumpUtil.debugMode=true;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Once a drag has happened, every scroll callback keeps pulling disabled on the refresh
		// layout; nothing here re-enables it.
		if (refreshLayout != null && !idle)
			refreshLayout.setPullable(false);
	}

	@Override
	public void onPageSelected(int position) {
		if (listener != null)
			listener.onPageSelected(position);
		// Repaints every dot so only the one at position shows the selected bitmap; a position
		// outside the array leaves all dots unselected.
		if (dots != null && dots.length > 0) {
			for (int i = 0; i < dots.length; i++) {
				if (i == position) {
					dots[i].setImageBitmap(selectedBitmap);
				} else {
					dots[i].setImageBitmap(unselectedBitmap);
				}
			}
		}
	}
}
