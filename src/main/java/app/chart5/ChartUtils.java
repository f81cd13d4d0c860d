/*
 * Static chart helpers: paint and gradient factories, text measurement, and routines that draw
 * filled areas or line segments for an inclusive index range of x and y data through ValueMapper.
 * Stroke widths scale by AppJumpUtil's scale factor and density. LinearScale maps a numeric domain
 * onto a pixel range and back, and is the mapper the touch listener inverts. IndexList,
 * TimeSegments and the two buffers supply index lists, clock-time step positions and fixed arrays.
 */
package app.chart5;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ChartUtils {

	/**
	 * Modifies range in place. A NaN start becomes {0, 1}; otherwise a span narrower than the
	 * minimum (0.001, or a single value passed in) is widened by that amount on each side.
	 * Example: {5, 5} with minimum 2 becomes {3, 7}. It returns true in every case.
	 */
	public static boolean ensureMinRange(double range[], double... minimum) {
		double value = 0.001D;
		if (Double.isNaN(range[0])) {
			range[0] = 0;
			range[1] = 1;
			return true;
		} else if (minimum != null && minimum.length == 1) {
			value = minimum[0];
		}

		if (range[1] - range[0] < value) {
			range[0] = range[0] - value;
			range[1] = range[1] + value;
		}
		return true;
	}

	public static Paint createColorPaint(int color, boolean aa) {
		Paint p = createPaint(aa);
		p.setColor(color);
		return p;
	}

	public static Paint createPaint(boolean aa) {
		Paint p = new Paint();
		p.setAntiAlias(aa);
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setStrokeWidth(1.0f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		return p;
	}

	public static GradientDrawable createGradient(int[] colors) {
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		gradient.setShape(GradientDrawable.RECTANGLE);
		return gradient;
	}

	public static Paint createStrokePaint(int color, boolean aa,
			PathEffect effect, boolean scaling) {
		Paint p = new Paint();
		p.setAntiAlias(aa);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		float strokeWidth = scaling ? 1.0f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density
				: 1.0f;
		p.setStrokeWidth(strokeWidth);
		p.setPathEffect(effect);
		return p;
	}

	/**
	 * Returns a text paint instance with desired style.
	 * 
	 * @param color
	 *            text color
	 * @param aa
	 *            true to enable anti-aliasing
	 * @param textSize
	 *            text size in px
	 * @return paint instance
	 */
	public static Paint createTextPaint(int color, boolean aa, float textSize) {
		Paint p = new Paint();
		p.setAntiAlias(aa);
		p.setStyle(Paint.Style.FILL);
		p.setColor(color);
		p.setStrokeWidth(1.0f * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
		p.setTextSize(textSize);
		return p;
	}

	public interface ValueMapper {
		float toPixel(Object value);
	}

	/**
	 * Shared by getTextHeight and getTextWidth; each holds its lock across the measure and the
	 * read, so concurrent callers do not overwrite each other's bounds.
	 */
	static Rect textBounds = new Rect();

	/**
	 * Gets the text height of current text paint settings.
	 * 
	 * @param p
	 *            paint instance
	 * @return the text height in pixel
	 */
	public static int getTextHeight(Paint p, String s) {
		int height = 0;
		synchronized (textBounds) {
			// Null or empty text is measured as the empty string, so length is never called on
			// null.
			if (TextUtils.isEmpty(s)) {
				s = "";
			}
			p.getTextBounds(s, 0, s.length(), textBounds);
			height = textBounds.height();
		}

		return height;
	}

	/**
	 * Gets the text width of current text paint settings.
	 * 
	 * @param p
	 *            paint instance
	 * @return the text width in pixel
	 */
	public static int getTextWidth(Paint p, String s) {
		int width = 0;
		synchronized (textBounds) {
			if (TextUtils.isEmpty(s)) {
				s = "";
			}
			p.getTextBounds(s, 0, s.length(), textBounds);
			width = textBounds.width();
		}
		return width;
	}

	public static void drawFill(Canvas canvas, ValueMapper x, List xdata, ValueMapper y,
			List ydata, int[] selection, Paint apexStroke, Object areaFill,
			float baseline) {
		drawFillWithOffset(canvas, x, xdata, y, ydata, selection, apexStroke, areaFill, baseline, 0F);
	}
	
	/**
	 * When end exceeds start, the area path drops from baseline to the first point, follows each
	 * point and returns to baseline at the last x. It is then filled by clipping a Drawable to it
	 * or by drawing it with a Paint, and an apexStroke line over the same points goes on top. When
	 * start equals end, only a 4 px vertical apexStroke line from the point to baseline is drawn,
	 * and the stroke width is restored afterwards.
	 */
	public static void drawFillWithOffset(Canvas canvas, ValueMapper x, List xdata, ValueMapper y,
			List ydata, int[] selection, Paint apexStroke, Object areaFill,
			float baseline, float offset) {
		if (selection[1] > selection[0]) {
			Path line = new Path();
			Path area = new Path();
			float current_x = 0, current_y = 0;

			current_x = x.toPixel(xdata.get(selection[0])) + offset;
			current_y = y.toPixel(ydata.get(selection[0]));
			area.moveTo(current_x, baseline);
			area.lineTo(current_x, current_y);
			line.moveTo(current_x, current_y);
			
			if (apexStroke != null) {
				// With a stroke, indices past either list are skipped; without one, a failing
				// index is caught and printed.
				for (int i = selection[0] + 1; i <= selection[1]; i++) {
					if(xdata.size() > i && ydata.size() > i) {
						try {
							current_x = x.toPixel(xdata.get(i)) + offset;
							current_y = y.toPixel(ydata.get(i));
							area.lineTo(current_x, current_y);
							line.lineTo(current_x, current_y);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				for (int i = selection[0] + 1; i <= selection[1]; i++) {
					try {
						current_x = x.toPixel(xdata.get(i)) + offset;
						current_y = y.toPixel(ydata.get(i));
						area.lineTo(current_x, current_y);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Uses the last x that mapped, so a skipped tail point makes the area close at the
			// previous point.
			area.lineTo(current_x, baseline);
			area.close();
			if (areaFill instanceof Drawable) {
				int cc = canvas.save();
				canvas.clipPath(area);
				((Drawable) areaFill).draw(canvas);
				canvas.restoreToCount(cc);
			} else if (areaFill instanceof Paint) {
				canvas.drawPath(area, (Paint) areaFill);
			}
			if (apexStroke != null) {
				canvas.drawPath(line, apexStroke);
			}
		} else if (selection[0] == selection[1]) {
			if (ydata != null && selection[0] >= 0
					&& ydata.size() > selection[0]) {
				try {
					float data_x = x.toPixel(xdata.get(selection[0])) + offset;
					float data_y = y.toPixel(ydata.get(selection[0]));
					if (apexStroke != null) {
						float originStroke = apexStroke.getStrokeWidth();
						apexStroke.setStrokeWidth(4.0F);
						canvas.drawLine(data_x, data_y, data_x, baseline,
								apexStroke);
						apexStroke.setStrokeWidth(originStroke);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Draws one segment per consecutive pair from selection[0] through selection[1] and nothing
	 * when end is not above start; if a point fails to map, the next segment starts from the last
	 * point that did.
	 */
	public static void drawLines(Canvas canvas, ValueMapper x, List xdata, ValueMapper y,
			List ydata, int[] selection, Paint stroke) {
		if (selection[1] > selection[0]) {
			float current_x = 0, current_y = 0, last_x, last_y;
			last_x = x.toPixel(xdata.get(selection[0]));
			last_y = y.toPixel(ydata.get(selection[0]));
			for (int i = selection[0] + 1; i <= selection[1]; i++) {
				try {
					current_x = x.toPixel(xdata.get(i));
					current_y = y.toPixel(ydata.get(i));
					canvas.drawLine(last_x, last_y, current_x, current_y,
							stroke);
					last_x = current_x;
					last_y = current_y;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only leading nulls are skipped: drawing starts at the first non-null y at or after
	 * selection[0], and nothing is drawn when there is none.
	 */
	public static void drawLinesSkippingNulls(Canvas canvas, ValueMapper x, List xdata, ValueMapper y,
			List ydata, int[] selection, Paint stroke) {
		int[] range = new int[]{findNonNull(ydata, selection[0]), selection[1]};
		if(range[0] >= 0) {
			drawLines(canvas, x, xdata, y, ydata, range, stroke); 
		}
	}
	
	/**
	 * Same leading-null rule as drawLinesSkippingNulls, with yZero as the baseline and xOffset
	 * added to every x.
	 */
	public static void drawFillSkippingNulls(Canvas canvas, ValueMapper x, List xdata, ValueMapper y, List ydata,
			int[] selection, Paint apexStrokePaint, Object areaFillObject, float yZero, float xOffset) {
		int[] range = new int[]{findNonNull(ydata, selection[0]), selection[1]};
		if(range[0] >= 0) {
			drawFillWithOffset(canvas, x, xdata, y, ydata, range, apexStrokePaint, areaFillObject, yZero, xOffset); 
		}
	}

	/**
	 * Adjusts range such that it includes value. If range[0] was
	 * Double.NaN, fills it to range[0] = value, range[1] = value.
	 * 
	 * @param range
	 *            The range to adjust
	 * @param value
	 *            The value to include in range.
	 */
	public static double[] expandRange(double[] range, double value) {
		if (!Double.isNaN(range[0])) {
			range[0] = Math.min(range[0], value);
			range[1] = Math.max(range[1], value);
		} else {
			range[0] = value;
			range[1] = value;
		}
		return range;
	}
	
	/**
	 * Folds y values from start through end, with end clamped to the last index, into range, and
	 * creates {NaN, NaN} when range is null. Null and NaN values are ignored, so an all-missing
	 * span keeps NaN bounds. Non-null values must be Double because of the cast. Example: {2.0,
	 * NaN, 7.0, 3.0} over 0..10 gives {2, 7}.
	 */
	public static double[] computeRange(int start, int end, List yDataSeries,
			double[] range) {
		if (range == null)
			// for yRange
			range = new double[] { Double.NaN, Double.NaN };

		if (yDataSeries == null || yDataSeries.isEmpty())
			return range;
		Number value;
		end = Math.min(end, yDataSeries.size() - 1);
		for (int i = start; i <= end; i++) {
			value = (Number) yDataSeries.get(i);

			// update y range
			if (value != null && !Double.isNaN((Double) value)) {
				if (Double.isNaN(range[0]))
					range[0] = value.doubleValue();
				else
					range[0] = Math.min(range[0], value.doubleValue());
				if (Double.isNaN(range[1]))
					range[1] = value.doubleValue();
				else
					range[1] = Math.max(range[1], value.doubleValue());
			}
		}
		return range;
	}
	
	public static int findNonNull(List data, int start){
		if(data != null){
			for(int i=start; i<data.size(); i++){
				if(data.get(i) != null){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Takes 40% of the pixel gap between x values 0 and 1, minus one pixel, truncated before
	 * scaling and never negative. Example: a 21 px step gives (21 - 1) * 0.4 = 8.
	 */
	public static float getSpacing(ValueMapper x) {
		return ((int) Math.max(0,
				x.toPixel(1) - x.toPixel(0) - 1)) * 0.4f;
	}

	/**
	 * A List of 0..size-1 with no storage: size comes only from setSize, get returns its argument
	 * without a bounds check, toArray builds the sequence, and every change, search or iterator
	 * call throws UnsupportedOperationException.
	 */
	public static class IndexList implements List {

		@Override
		public void add(int index, Object element) {
			insertAt(index, (Integer) element);

		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 * 
		 * @param index
		 * @param element
		 */
		public void insertAt(int index, Integer element) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean addAll(Collection collection) {
			throw new UnsupportedOperationException("Not support.");
		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 * 
		 * @param element
		 */
		public boolean append(Integer element) {
			throw new UnsupportedOperationException("Not support.");
		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 */
		@Override
		public void clear() {
			throw new UnsupportedOperationException("Not support.");
		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 * 
		 * @param c
		 */
		@Override
		public boolean contains(Object c) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean containsAll(Collection collection) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public Integer get(int idx) {
			return idx;
		}

		@Override
		public int indexOf(Object c) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean isEmpty() {
			return size() == 0;
		}

		@Override
		public Iterator iterator() {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public int lastIndexOf(Object c) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public ListIterator listIterator() {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean remove(Object c) {
			throw new UnsupportedOperationException("Not support.");
		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 * 
		 * @param idx
		 */
		@Override
		public Integer remove(int idx) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean removeAll(Collection c) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public boolean retainAll(Collection collection) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public Object set(int index, Object element) {
			return replaceAt(index, (Integer) element);
		}

		/**
		 * Not supported; always throws UnsupportedOperationException.
		 * 
		 * @param index
		 *            Index of the element of interest within this list
		 * @param element
		 *            Any possibly valid Integer object
		 */
		public Integer replaceAt(int index, Integer element) {
			throw new UnsupportedOperationException("Not support.");
		}

		private int size = 0;

		public void setSize(int size) {
			if (size < 0) {
				throw new IllegalArgumentException("Size cannot be negative");
			}
			this.size = size;
		}

		@Override
		public int size() {
			return this.size;
		}

		@Override
		public List subList(int fromIndex, int toIndex) {
			return null;
		}

		@Override
		public Object[] toArray() {
			int size = size();
			Object[] array = new Object[size];
			for (int i = 0; i < size; i++) {
				array[i] = i;
			}
			return array;
		}

		@Override
		public Object[] toArray(Object[] array) {
			// The given array is ignored and a new Object array is returned.
			return toArray();
		}

		@Override
		public boolean add(Object object) {
			return append((Integer) object);
		}

		@Override
		public boolean addAll(int index, Collection collection) {
			throw new UnsupportedOperationException("Not support.");
		}

		@Override
		public ListIterator listIterator(int location) {
			throw new UnsupportedOperationException("Not support.");
		}
	}

	/**
	 * Holds one or two segments as {start, end} in minutes since midnight, plus in cumulative the
	 * running step count at the end of each segment. setRange must run before total, positionOf or
	 * findSegment, which read these arrays.
	 */
	public static class TimeSegments {
		private int[][] segments;
		private int[] cumulative;
		private int stepSize = 5;

		public static int toMinutes(int hhmm) {
			return (hhmm / 100) * 60 + (hhmm % 100);
		}
		
		/**
		 * Collects the hour marks of the given segments.
		 * 
		 * @param hours
		 *            segments as {start, end} in "hhmm"
		 * @return the hours in order of appearance
		 */
		public static ArrayList expandHours(int[][] hours) {
			// For each segment, adds its start hour when it begins on the hour and the previous
			// end did not, then each later hour through the end hour, skipping repeats. Example:
			// {{930, 1130}, {1300, 1500}} gives 10, 11, 13, 14, 15.
			ArrayList result = new ArrayList();
			int tmpEnd = 0;
			for (int i = 0; i < hours.length; i++) {
				int tmp = hours[i][0];
				int start = tmp / 100;
				int end = hours[i][1] / 100;

				// tmpEnd starts at 0, which counts as on the hour, so this never fires for the
				// first segment.
				if (tmp % 100 == 0 && tmpEnd % 100 != 0) {
					result.add(start);
				}

				// the first segment keeps its starting hour when it begins at x:00
				if (i != 0 || start * 100 != hours[i][0]) {
					start++;
				}

				for (int tHr = start; tHr <= end; tHr++) {
					if (!result.contains(tHr)) {
						result.add(tHr);
					}
				}
				tmpEnd = hours[i][1];
			}
			return result;
		}
		
		/**
		 * Whole steps between two minute values, truncated toward zero; a stepSize of zero throws
		 * ArithmeticException.
		 */
		protected int stepsBetween(int timeStart, int timeEnd) {
			return (timeEnd - timeStart) / stepSize;
		}

		public int total() {
			return cumulative[cumulative.length - 1];
		}

		/**
		 * Inside a segment, the position is the steps before that segment plus whole steps since
		 * its start. It is 0 before the first segment, and in a gap or after the last segment it
		 * is the preceding segment's cumulative end. Example: 0930-1130 and 1300-1500 at 5 minutes
		 * give cumulative {24, 48}; then 1310 maps to 24 + 2 = 26, and 1200 to 24.
		 */
		public int positionOf(int time) {
			int minutes = toMinutes(time);
			int segIndex = findSegment(minutes);
			final int position;
			if (segIndex < 0) {
				// before first segments
				if (-segIndex - 1 <= 0) {
					position = 0;
					// within gaps, beginning at end of specific segment
				} else {
					position = cumulative[-segIndex - 2];
				}
			} else {
				// within segment, beginning at end of previous segment plus
				// overshoot in this segment
				if (segIndex > 0) {
					position = cumulative[segIndex - 1]
							+ stepsBetween(segments[segIndex][0], minutes);
					// within first segment
				} else {
					position = stepsBetween(segments[segIndex][0], minutes);
				}
			}

			return position;
		}

		/**
		 * A time exactly at a segment's start is treated as before that segment, and a time after
		 * the last segment returns -(segments.length) - 1.
		 */
		protected int findSegment(int mins) {
			int seg = -(segments.length);
			for (int i = 0; i < segments.length; ++i) {
				if (mins > segments[i][0] && mins <= segments[i][1]) {
					return i;
				} else if (mins <= segments[i][0]) {
					seg = -i;
					break;
				}
			}
			// the segment index if within a segment, otherwise
			// -(number of segments before mins) - 1
			return seg - 1;
		}

		/**
		 * Sets the step size and two x-segment "hhmm" times; the segments are
		 * merged into one when end1 equals start2.
		 * 
		 * @param stepInMin
		 * @param start1
		 * @param end1
		 * @param start2
		 * @param end2
		 */
		public void setRange(int stepInMin, int start1, int end1, int start2,
				int end2) {
			this.stepSize = stepInMin;
			if (end1 == start2) {
				segments = new int[][] { { toMinutes(start1), toMinutes(end2) } };
			} else {
				segments = new int[][] { { toMinutes(start1), toMinutes(end1) },
						{ toMinutes(start2), toMinutes(end2) } };
			}
			// cumulative[i] counts steps up to the end of segment i, so the last entry is the
			// total width in steps.
			cumulative = new int[segments.length];
			int[] firstSeg = segments[0];
			cumulative[0] = stepsBetween(firstSeg[0], firstSeg[1]);
			for (int i = 1; i < cumulative.length; ++i) {
				cumulative[i] = cumulative[i - 1]
						+ stepsBetween(segments[i][0], segments[i][1]);
			}
		}
	}

	/**
	 * Two fixed int arrays sized at construction, plus start and end markers. setSize changes only
	 * the reported size, not the arrays, and getStart and getEnd return the markers whatever key
	 * is passed.
	 */
	public static class ValueBuffer {
		private int[] values;
		private int[] indices;
		private int size;
		private int start;
		private int end;

		public ValueBuffer(int size) {
			values = new int[size];
			indices = new int[size];
			this.size = size;
		}

		public int getIndex(int value) {
			return indices[value];
		}

		public int getSize() {
			return size;
		}

		public int getStart(int key) {
			return start;
		}

		public int getEnd(int key) {
			return end;
		}

		public void setIndex(int value, int index) {
			indices[value] = index;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public void setValue(int index, int value) {
			values[index] = value;
		}

		public int getValue(int index) {
			return values[index];
		}

	}

	public static class ObjectBuffer {

		private Object[] items;

		ObjectBuffer(int size) {
			items = new Object[size];
		}

		public int size() {
			return items.length;
		}

		public Object get(int index) {
			return items[index];
		}

		public void set(int index, Object value) {
			items[index] = value;
		}
	}

	/**
	 * Slope is stored as domain units per pixel, so scaleValue divides by it and inverse
	 * multiplies by it. Example: domain {0, 10} over range {0, 200} gives slope 0.05, so value 4
	 * maps to 80 and pixel 57 back to 2.85.
	 */
	public static class LinearScale implements ValueMapper {
		protected float[] range;
		protected double[] domain;
		protected double slope;

		/**
		 * The range starts at {0, 0} and slope at 0, so setRange and setDomain must both be called
		 * before mappings give finite results.
		 */
		public LinearScale() {
			this.domain = new double[] { 0, 1 };
			this.range = new float[2];
		}

		@Override
		public float toPixel(Object value) {
			return scaleValue((Number) value);
		}

		protected void updateSlope() {
			// An empty pixel range makes slope NaN, so both mapping directions return NaN until
			// the range is set again.
			if (range[1] != range[0]) {
				slope = (domain[1] - domain[0]) / (range[1] - range[0]);
			} else {
				slope = Double.NaN;
			}
		}

		public float[] getRange() {
			// Both getters return copies, so a caller can only change the scale through the
			// setters, which recompute slope.
			return range.clone();
		}

		public double[] getDomain() {
			return domain.clone();
		}

		public void setRange(float start, float end) {
			range[0] = start;
			range[1] = end;
			updateSlope();
		}

		public void setDomain(double start, double end) {
			domain[0] = start;
			domain[1] = end;
			updateSlope();
		}

		public float scaleValue(Number value) {
			return (float) (range[0] + ((value.doubleValue() - domain[0]) / slope));
		}

		public Number inverse(float pixel) {
			return domain[0] + ((pixel - range[0]) * slope);
		}

	}

}
