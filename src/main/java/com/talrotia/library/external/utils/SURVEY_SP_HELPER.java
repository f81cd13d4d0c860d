/*
 * Stores survey answers (gender and birth year) and the dismiss count and last dismiss time in the
 * private SharedPreferences file SURVEY_SP_FILE. Every public getter and updater except
 * getSharedPreference first calls isSurveyValid. When that check fails, resetSurveyData wipes the
 * file and writes defaults: gender U, birth year -1, count 0, time 0, and the value of
 * NewsHelper.getVersionCode. Values are then read straight from the file, so a read right after a
 * reset returns those defaults.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.talrotia.library.android.util.StringUtil;

import java.util.Calendar;

import app.news2.NewsHelper;

public class SURVEY_SP_HELPER {

	private final static String SURVEY_SP_FILE = "SURVEY_SP_FILE";
	private final static String SURVEY_VERSION_KEY = "survey_version_key";
	private final static String SURVEY_DISMISS_COUNT = "survey_dismiss_count";
	private final static String LAST_DISMISS_TIME = "last_survey_dismiss_time";
	private final static String GENDER = "gender";
	/**
	 * The stored key spelling is brithYear. Changing this string would leave earlier answers
	 * unread, fail hasSurveyKeys and wipe the file.
	 */
	private final static String BIRTH_YEAR = "brithYear";

	/**
	 * 重设所有survey数据.
	 * */
	private static void resetSurveyData(Context context) {
		// Any exception is swallowed, so on failure the file keeps its previous contents.
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.putString(SURVEY_VERSION_KEY, String.valueOf(NewsHelper.getVersionCode(context)));
			editor.putString(GENDER, "U");
			editor.putInt(SURVEY_DISMISS_COUNT, 0);
			editor.putLong(LAST_DISMISS_TIME, 0L);
			editor.putInt(BIRTH_YEAR, -1);
			editor.apply();
		} catch (Exception e) {
			// empty
		}
	}

	/**
	 * 验证survey数据存在/数据有效性.
	 * 
	 * @return 如果数据已经存在，而且数据是有效数据 return true,其它return false;
	 */
	private static boolean isSurveyValid(Context context) {
		boolean isValid = hasSurveyKeys(context);
		SharedPreferences sp = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
		// When the version key is present, only key presence decides; the stored version value is
		// not read here.
		if (sp.contains(SURVEY_VERSION_KEY))
			return isValid;
		else {
			// Data without a version key is kept only if it holds real answers. Birth year 1990
			// with gender M gets the key stamped and passes, while gender U or birth year -1 fails
			// and the caller resets.
			if (isValid && sp.getInt(BIRTH_YEAR, -1) >= 0 && !"U".equals(sp.getString(GENDER, "U"))) {
				sp.edit().putString(SURVEY_VERSION_KEY, String.valueOf(NewsHelper.getVersionCode(context))).apply();
				isValid = true;
			} else
				isValid = false;
		}
		return isValid;
	}

	/**
	 * 验证 dismiss count、dismiss time、性别和出生年等key都存在.
	 * 
	 * */
	private static boolean hasSurveyKeys(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
		return sp.contains(SURVEY_DISMISS_COUNT) && sp.contains(LAST_DISMISS_TIME) && sp.contains(GENDER) && sp.contains(BIRTH_YEAR);
	}

	/**
	 * 获取出生年
	 * 
	 * @return -1,表示没有数据； 其他,表示出生年
	 * */
	public static int getBirthYear(@NonNull Context context) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		return context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE).getInt(BIRTH_YEAR, -1);
	}

	/**
	 * 获取性别
	 * 
	 * @return "U",表示没有数据；其他,表示性别
	 * */
	public static String getGender(@NonNull Context context) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		return context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE).getString(GENDER, "U");
	}
	
	/**
	 * 获取上一次调查问卷 dismis time
	 * 
	 * @return 若无记录则返回为0L
	 * */
	public static long getLastDismissTime(@NonNull Context context) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		return context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE).getLong(LAST_DISMISS_TIME, 0L);
	}

	/**
	 * 获取survey share preference.
	 * */
	public static SharedPreferences getSharedPreference(@NonNull Context context) {
		// Skips validation and returns the raw file.
		return context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取调查问卷对话框 dismiss 次数
	 * 
	 * @return 0,表示没有数据；其他,非零数字
	 */
	public static int getSurveyDismissedCount(@NonNull Context context) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		return context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE).getInt(SURVEY_DISMISS_COUNT, 0);
	}

	/**
	 * 更新出生年
	 * 
	 * @param currentAge
	 *            当前年纪
	 * */
	public static void updateBirthYearByCurrentAge(@NonNull Context context, int currentAge) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		SharedPreferences sp = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
		Calendar calendar = StringUtil.getCalendar();
		// An age of 30 stores the year from StringUtil.getCalendar() minus 30.
		int brith = calendar.get(Calendar.YEAR) - currentAge;
		sp.edit().putInt(BIRTH_YEAR, brith).apply();
	}
	
	/**
	 * 更新调查对话框 dismissed count,但更新后的值不能大于最大值3.
	 * 
	 * */
	public static void updateDismissCount(@NonNull Context context) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		int MAX_DISMISS_COUNT = 3;
		SharedPreferences sp = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
		int num = sp.getInt(SURVEY_DISMISS_COUNT, 0);
		num += 1;
		// The count is capped at 3: a stored 3 becomes 4 and is clamped back to 3.
		num = num > MAX_DISMISS_COUNT ? 3 : num;
		sp.edit().putInt(SURVEY_DISMISS_COUNT, num).apply();
		// The dismiss time is written on every call through a second editor, even when the count
		// is already at the cap.
		sp.edit().putLong(LAST_DISMISS_TIME, System.currentTimeMillis()).apply();
	}

	/**
	 * 更新性别
	 * 
	 * @param gender
	 *            性别
	 * */
	public static void updateGender(@NonNull Context context, String gender) {
		if (!isSurveyValid(context))
			resetSurveyData(context);
		SharedPreferences sp = context.getSharedPreferences(SURVEY_SP_FILE, Context.MODE_PRIVATE);
		// Stored as given. With SharedPreferences a null value removes the key, which makes the
		// next validation fail and reset the file.
		sp.edit().putString(GENDER, gender).apply();
	}
}
