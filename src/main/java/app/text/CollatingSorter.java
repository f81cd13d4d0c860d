/*
 * Sorts strings with a locale collator chosen by mode, then regroups the sorted result by first
 * character. One configured title string comes first, then the digit-, letter- and other-leading
 * groups in an order that depends on the mode. The mode set by setLocaleMode picks both the
 * collator and the group order, so it must be set before sortStrings is called; the constructor
 * does this.
 */
package app.text;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;

import java.text.CollationKey;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.res.StringRes2;

public class CollatingSorter implements Comparator {

	RuleBasedCollator collator;
	private int sortMode=0;
	public CollatingSorter(int mode) {
		setLocaleMode(mode);
	}

	/**
	 * Each string lands in exactly one group, and each group keeps collator order inside it, so
	 * result has the same length as s. For modes 0 and 1 the order is title, other, letters,
	 * digits; for any other mode it is title, letters, digits, other.
	 */
	public String[] sortStrings(String[] s) {
		String[] result = new String[s.length];
		List<String> digitGroup = new ArrayList<String>();
		List<String> letterGroup = new ArrayList<String>();
		List<String> otherGroup = new ArrayList<String>();
		List<String> otherGroupSp = new ArrayList<String>();
		CollationKey[] keys = new CollationKey[s.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = collator.getCollationKey(s[i]);
		}
		// Sorts by CollationKey's natural order, which matches collator.compare for keys made by
		// the same collator; this sort does not go through compare below.
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			String tmp = keys[i].getSourceString();
			if (isDigitStart(tmp)) {
				if(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title).equals(tmp)){
					otherGroupSp.add(tmp);
				}else {
					digitGroup.add(tmp);
				}
			} else if (isLetterStart(tmp)) {
				if(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title).equalsIgnoreCase(tmp)){
					otherGroupSp.add(tmp);
				}else {
					letterGroup.add(tmp);
				}
			} else {
				if(AppJumpUtil.getResString(StringRes2.com_talrotia_velbenix_stock_holding_header_Southbound_title).equals(tmp))
				{
					otherGroupSp.add(tmp);
				}else{
					otherGroup.add(tmp);
				}
			}
		}
		List<String> resultGroup = new ArrayList<String>();
		// the Southbound title always comes first
		resultGroup.addAll(otherGroupSp);
		if(sortMode==0||sortMode==1) {
			resultGroup.addAll(otherGroup);
			resultGroup.addAll(letterGroup);
			resultGroup.addAll(digitGroup);
		}else{
			resultGroup.addAll(letterGroup);
			resultGroup.addAll(digitGroup);
			resultGroup.addAll(otherGroup);
		}
		for (int i = 0; i < resultGroup.size(); i++) {
			result[i] = resultGroup.get(i);
		}

		return result;
	}

	public boolean isDigitStart(String s) {
		if (StringUtil.isBlank(s)) {
			return false;
		}
		return Character.isDigit(s.charAt(0));
	}

	public boolean isLetterStart(String s) {
		if (StringUtil.isBlank(s)) {
			return false;
		}
		return Character.isLetter(s.charAt(0));
	}

	/**
	 * Accepts only CollationKey arguments and compares their source strings, so it orders them the
	 * same way the keys order themselves.
	 */
	public int compare(Object o1, Object o2) {
		if (!(o1 instanceof CollationKey) || !(o2 instanceof CollationKey)) {
			throw new IllegalArgumentException();
		}
		return collator.compare(((CollationKey) o1).getSourceString(), ((CollationKey) o2).getSourceString());
	}

    /**
     * Mode 0 picks Traditional Chinese rules, 1 picks Simplified Chinese, and any other value
     * picks English; sortMode keeps the raw mode for the group order.
     */
    public void setLocaleMode(int mode) {
	    sortMode = mode;
	    if(mode==0){
	        collator = (RuleBasedCollator) RuleBasedCollator.getInstance(Locale.TRADITIONAL_CHINESE);
        }else if (mode == 1) {
            collator = (RuleBasedCollator) RuleBasedCollator.getInstance(Locale.SIMPLIFIED_CHINESE);
		} else {
			collator = (RuleBasedCollator) RuleBasedCollator.getInstance(Locale.ENGLISH);
		}
	}
}
