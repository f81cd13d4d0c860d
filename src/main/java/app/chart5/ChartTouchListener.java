/*
 * Turns touches on a chart view into a level selection. A press records its time and position, and
 * once it has lasted longer than pressDelay the touched x is mapped back through the LinearScale
 * to a level index, which is passed to the ChartController. While a selection is shown, scrolling
 * ancestors are told not to intercept the gesture. After a lift the selection is cleared two
 * seconds later, unless the view's tag timestamp has changed in the meantime.
 */
package app.chart5;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.List;

public class ChartTouchListener implements View.OnTouchListener {
	/**
	 * Callbacks read by selectAt: hitTest returning -1 ignores the touch, 0 or 1 marks a
	 * selectable area, and any other value marks the outside; getLevels is read as a list of
	 * Integer.
	 */
	interface ChartController {
		List getLevels();

		boolean isDiscrete();

		int getLevelCount();

		void updateRange(double min, double max, int indexStart, int indexEnd);

		void setActive(boolean active);

		int hitTest(int x, int y);

		void prepare();

	}

	public ChartTouchListener(ChartController host, ChartUtils.LinearScale scale) {
		this.host = host;
		this.scale = scale;
	}

	/**
	 * Press start in epoch milliseconds, or -1 when no press is held; DelayedScrollTask copies it
	 * as a token for its own press.
	 */
	long downTime = -1;
	int activeState = -1;// -1 - idle, 1 - selecting, 3 - touch began outside the selectable area
	float downX, downY;

	/**
	 * A press must last longer than this many milliseconds to select, and a background lift
	 * shorter than this counts as a click.
	 */
	private int pressDelay = 200;
	private float touchSlop = 50;
	private ChartController host;
	private ChartUtils.LinearScale scale;

	private boolean interceptBlocked = false;

	double selectedValue;

	/**
	 * Acts only on a change of state. It then walks up from the view's parent, skipping that
	 * parent itself, and calls requestDisallowInterceptTouchEvent on each ScrollView, ViewPager,
	 * AbsListView or NestedScrollView above it.
	 */
	private void setInterceptBlocked(View view, boolean blocked) {
		if (blocked) { // long press
			AppJumpUtil.useUserId = false;
		}

		if (interceptBlocked == blocked) {
			return;
		} else {
			interceptBlocked = blocked;
		}

		ViewParent parent = view.getParent();
		while (parent.getParent() != null) {
			parent = parent.getParent();
			if (parent instanceof ScrollView
					|| parent instanceof ViewPager
					|| parent instanceof AbsListView
					|| parent instanceof NestedScrollView) {
				parent.requestDisallowInterceptTouchEvent(blocked);
			}
		}
	}

	class DelayedScrollTask implements Runnable {
		private float startX, startY;
		private long startTime;
		private View view;

		public DelayedScrollTask(View view, MotionEvent event) {
			this.view = view;
			startTime = downTime;
			startX = event.getX();
			startY = event.getY();
		}

		/**
		 * Runs on a background thread, so the selection is posted back to the view. A lift or a
		 * new press before it runs changes downTime, and the selection is then dropped.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(pressDelay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			view.post(new Runnable() {
				@Override
				public void run() {
					if (downTime != startTime) {
						return;
					}

					selectAt(view, startX, startY, false);
				}
			});
		}

	}

	/**
	 * The clamped domain value runs from ceil(domain[0]) (at least 0) to getLevelCount, rounded in
	 * discrete mode and floored otherwise. Example: domain {0, 10} over pixels {0, 200} turns x 57
	 * into 2.85, which gives 3 in discrete mode and 2 otherwise.
	 */
	private void selectAt(final View view, float x, float y,
			boolean isFromDelayThread) {
		int hit = host.hitTest((int) x, (int) y);

		if (hit == -1) {
			return;
		}
		try {
			boolean isHit = hit == 0 || hit == 1;
			if (isHit) {
				if (System.currentTimeMillis() - downTime > pressDelay) {
					selectedValue = scale.inverse(x).doubleValue();
					double[] domain = scale.getDomain();
					int min = Math.max(0, (int) Math.ceil(domain[0]));
					int max = host.getLevelCount();
					int value = Math.min(max, Math.max(min,
							(int) (host.isDiscrete() ? Math.round(selectedValue)
									: Math.floor(selectedValue))));
					List levels = host.getLevels();
					int index;
					// Treats levels as ascending Integers. A value not in the list snaps to the
					// first or last level when outside them, and otherwise to the nearer
					// neighbour, with ties going up. Example: with levels {1, 4, 8}, 5 gives 4 and
					// 6 gives 8.
					if (host.isDiscrete()) {
						index = levels.indexOf(value);
						if (index < 0) {
							if (value > (Integer) levels.get(levels.size() - 1)) {
								index = levels.size() - 1;
							} else if (value < (Integer) levels.get(0)) {
								index = 0;
							} else {
								index = 1;
								for (; index < levels.size(); ++index) {
									int tempVal = (Integer) levels.get(index);
									if (tempVal > value) {
										int diffCurr = tempVal - value;
										int diffPrec = value
												- (Integer) levels
														.get(index - 1);
										if (diffCurr > diffPrec) {
											index -= 1;
										}
										break;
									}
								}
								if (index >= levels.size()) {
									index = value;
								}
							}
							value = (Integer) levels.get(index);
						} else {
							index = levels.indexOf(value);
						}
					} else {
						if (value > (Integer) levels.get(levels.size() - 1)) {
							index = levels.size() - 1;
						} else if (value < (Integer) levels.get(0)) {
							index = 0;
						} else {
							index = value;
						}
						value = index;
					}
					if (index >= 0) {
						if (isFromDelayThread) {
							final int valueFF = value;
							final int indexFF = index;
							final int hitFF = hit;
							final float yFF = y;
							view.post(new Runnable() {
								@Override
								public void run() {
									try {
										setInterceptBlocked(view, true);
										host.updateRange(valueFF, yFF, indexFF,
												hitFF);
										// The tag timestamp identifies this selection; the delayed
										// clear scheduled in onTouch fires only if the tag still
										// matches.
										view.setTag(System.currentTimeMillis());
										host.setActive(true);
										activeState = 1;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} else { // from onTouch
							try {
								setInterceptBlocked(view, true);
								host.updateRange(value, y, index, hit);
								view.setTag(System.currentTimeMillis());
								host.setActive(true);
								activeState = 1;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				if (activeState == -1) {
					activeState = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPressDelay(int pressDelay) {
		this.pressDelay = pressDelay;
	}

	/**
	 * Returns whether listener has been consumed.
	 * 
	 * @param view
	 * @param event
	 */
	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		if (host == null) {
			return false;
		}
		host.prepare();
		if (host.getLevels() == null || host.getLevels().isEmpty()) {
			return false;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new press ends any selection left from the previous gesture without waiting for
			// its delayed clear.
			if (activeState == 1) {// select
				host.updateRange(Double.NaN, Double.NaN, -1, -1);
				host.setActive(false);
				view.setTag(null);
				setInterceptBlocked(view, false);
				activeState = -1;
				downTime = -1;
			}

			downX = event.getX();
			downY = event.getY();
			downTime = System.currentTimeMillis();

			// On the background, the worker thread waits pressDelay before selecting. Elsewhere
			// selectAt runs at once but selects nothing until the press is older than pressDelay,
			// which later ACTION_MOVE events can satisfy.
			if (this.host.hitTest((int) downX, (int) downY) == 0) { // at bg
				new Thread(new DelayedScrollTask(view, event)).start();
			} else {
				selectAt(view, event.getX(), event.getY(), false);
			}

		} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
			if (downTime != -1) {
				selectAt(view, event.getX(), event.getY(), false);
			}
		} else if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			if (activeState == 1) {
				final long tag = view.getTag() == null ? -1 : (Long) view
						.getTag();
				// new Handler() posts to the calling thread's looper. The clear is skipped if a
				// newer selection has replaced the view's tag within the 2000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						final long currTag = view.getTag() == null ? -1
								: (Long) view.getTag();
						if (tag == currTag) {
							host.updateRange(Double.NaN, Double.NaN, -1, -1);
							host.setActive(false);
							view.setTag(null);
							activeState = -1;
						}
					}
				}, 2000);
			}

			int hit = this.host.hitTest((int) event.getX(), (int) event.getY());
			boolean isAllowClickEvent = isAllowClickEvent(event, hit);
			if (isAllowClickEvent) {
				AppJumpUtil.chartModeFlag = true;
			}
			if (activeState == 3 && hit > 0
					&& MotionEvent.ACTION_UP == event.getAction()
					&& Math.abs(event.getX() - downX) < touchSlop) {
				// released without dragging; nothing is done here
				Math.abs(event.getY() - downY);
			}

			// Each lift or cancel releases the ancestors and resets downTime, which also makes a
			// pending DelayedScrollTask drop its selection.
			setInterceptBlocked(view, false);
			downTime = -1;
		}

		return true;
	}

	private boolean isAllowClickEvent(MotionEvent event, int hit) {
		// a short tap on the background
		if (hit == 0) {
			// A background lift shorter than pressDelay counts as a click.
			if(MotionEvent.ACTION_UP == event.getAction()) {
				if(downTime != -1) {
					long dt = System.currentTimeMillis() - downTime;
					if(dt < pressDelay) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
