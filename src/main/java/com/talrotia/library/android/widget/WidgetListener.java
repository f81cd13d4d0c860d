/*
 * Parses a list of text lines into quote codes and per-code column maps, then hands them to the
 * subclass via onParsed, or calls onEmpty for a null or empty list. A "content_rt" line opens a
 * block and "*****" closes it. Inside a block, the row two below the marker holds the refresh
 * time, the next row holds comma-separated column keys, and each later row is a CSV of values.
 * Each value row becomes a map from column key to value, stored under the value of its column "1".
 * The other columns are formatted according to which group that code falls in.
 */
package com.talrotia.library.android.widget;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.StringRes2;

public  abstract class WidgetListener implements Response.Listener<List<String>> {
	/**
	 * These select the formatting branch in decodeValue. A row's step stays -1 until its column
	 * "1" is read.
	 */
	private final int stepZero = 0;

	private final int stepOne = 1;

	private final int stepTwo = 2;

	private final int stepThree = 3;

	/**
	 * codes follow row order. refreshTitle is null if no block reached its refresh-time row.
	 */
	public abstract void onParsed(List codes,Map data,String refreshTitle);

	public abstract void onEmpty();

	@Override
	public void onResponse(List lines) {
		// A non-empty list with no block still reaches onParsed, with an empty list and map.
		if (lines != null && lines.size() > 0) {

			int len = lines.size();

			List codes = new ArrayList();
			Map table = new HashMap();
			String refreshTitle = null;
			List<String> DATA_TYPES = null;

			int stepStart = -1;			// start row index of step
			int stepIndex;		// row index of step
			int colIndex;
			int colLen;

			// parse row
			for (int y = 0; y < len; y++) {
				String separator = ",";
				// With the marker at index 5, row 7 is the refresh time, row 8 the column keys,
				// and rows 9 onward are values.
				if ("content_rt".equals(lines.get(y))) {
					stepStart = y;
				} else if ("*****".equals(lines.get(y))) {
					stepStart = -1;
				} else if (stepStart != -1) {
					stepIndex = y - stepStart;
					switch (stepIndex) {
						case 0:
							break;
						case 1:
							break;
						case 2:					// refresh time
							// The title is the refresh label resource followed by the raw time
							// text.
							refreshTitle = AppJumpUtil.getResString(StringRes2.com_talrotia_widget_refresh) + lines.get(y);
							break;
						case 3:					// column keys
							// These keys apply to every value row until another block's key row
							// replaces them.
							DATA_TYPES = QuoteHelper.splitToList((String) lines.get(y), separator);
							break;
						default:		        // value
							// A failing row is printed and skipped, but the code and map it
							// already added stay. This includes value rows without a key row and
							// rows with more values than keys.
							try {
								String[] data = StringUtil.splitCsv((String) lines.get(y));
								if (data != null) {
									String dk;
									String dv;

									colLen = data.length;
									Map tempTable=new HashMap();
									int step = -1;
									for (colIndex = 0; colIndex < colLen; colIndex++) {
										dv = data[colIndex];
										dk = DATA_TYPES.get(colIndex);
										// The row's map is stored under its code before the
										// remaining columns are filled, since it is the same
										// object. Columns before the code column are decoded with
										// step -1 and kept raw.
										if (dk.equals("1")) {								// code
											codes.add(dv);
											// A repeated code appears twice in codes, but its map
											// entry is replaced by the later row.
											table.put(dv, tempTable);

											if ("HSIS.AOI".equals(dv)) {
												step = stepZero;
											} else if ("GLOBAL.SHCI".equals(dv) || "HSIS.HSI".equals(dv) || "HSIS.CEI".equals(dv)) {
												step = stepOne;
											} else if (dv.matches("^\\w{3}\\.\\d+$")) {
												step = stepTwo;
											} else {
												step = stepThree;
											}
										}else{
											dv=decodeValue(step, dk, dv);
										}
										tempTable.put(dk, dv);
									}
								}
							}catch (Exception e){
								e.printStackTrace();
							}
					}
				}
			}
			onParsed(codes, table, refreshTitle);
		}else{
			onEmpty();
		}
	}
	/**
	 * Formats only the listed column keys for each step. Any other key, or a step of -1, returns
	 * the value unchanged.
	 */
	private  String decodeValue(int step, String dk, String dv) {
		switch (step) {
			case 0:			// HSIS.AOI
				if (dk.equals("37")) {
					// An empty value under column 37 becomes "" rather than a formatted zero.
					if (TextUtils.isEmpty(dv)) {
						dv = "";
					} else {
						dv = StringUtil.formatByLanguage(StringUtil.parseDoubleSafe(dv),2);
					}
				}
				break;
			case 1:			// GLOBAL.SHCI, HSIS.HSI, HSIS.CEI
				if (dk.equals("40")) {
					dv = StringUtil.formatNumber(dv, 0, true);
				}else if (dk.equals("36")) {
					dv = StringUtil.formatPercent(dv, 2, true);
				}else if (dk.equals("34")) {
					dv = StringUtil.formatFixed(dv, 0);
				}
				break;

			case 2: // codes of three word characters, a dot and digits
				if (dk.equals("40")) {
					dv = StringUtil.formatNumber(dv, 0, true);
				} else if (dk.equals("36")) {
					dv = StringUtil.formatPercent(dv, 2, true);
				} else if (dk.equals("34")) {
					dv = StringUtil.formatFixed(dv, 0);
				} else if (dk.equals("409")) {
					dv =  StringUtil.formatFixed(dv, 0);
				}
				break;
			case 3: // all other codes
				if (dk.equals("34")) {
					dv =  StringUtil.formatPrice(dv, 3);
				} else if (dk.equals("36")) {
					dv =StringUtil.formatPercent(dv, 2, true) ;
				} else if (dk.equals("40")) {
					dv =  StringUtil.formatNumber(dv, 3, true);
				} else if ((dk.equals("41"))) {
					dv =  StringUtil.formatPrice(dv, 3);
				} else if ((dk.equals("42"))) {
					dv =  StringUtil.formatPrice(dv, 3);
				}
				break;
		}
			return dv;
	}
}
