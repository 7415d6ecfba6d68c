package talvimex.sip.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text and phone number helpers shared by the screens and the server calls.
 */
public class StringTools {

	private static final int HIGHLIGHT = Color.rgb(0x15, 0x65, 0xC0);
	/** Whether the last search condition given to checkHanzi holds Chinese characters. */
	private static Boolean hanziCondition = null;

	/**
	 * A blank string counts too: "  " is null here.
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Returns the text between startFlag and the next endFlag; "" when startFlag is absent, and the
	 * rest of the text when endFlag is empty or absent.
	 */
	public static String getValue(String text, String startFlag, String endFlag) {
		if (text == null || startFlag == null) {
			return "";
		}
		int start = text.indexOf(startFlag);
		if (start < 0) {
			return "";
		}
		start += startFlag.length();
		// The search for endFlag starts after startFlag, so equal flags work: getValue("a|b|c",
		// "|", "|") gives "b".
		int end = (endFlag == null || endFlag.length() == 0) ? -1 : text.indexOf(endFlag, start);
		return end < 0 ? text.substring(start) : text.substring(start, end);
	}

	/**
	 * Keeps only what can be dialled: digits, '+', '*' and '#'; "138-1234 5678" gives "13812345678".
	 */
	public static String convertToCallPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		return number.replaceAll("[^0-9+*#]", "");
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isChinaMobilePhoneNumber(String number) {
		return number != null && number.matches("1[3-9]\\d{9}");
	}

	/** Prefix that shows the caller's own number to the callee. */
	public static String Add9ToPhoneNumber(String number) {
		// A blank number gets no prefix and gives "".
		return isNull(number) ? "" : CallBackPreferencesWrapper.TC_PREFIX_SHOW + number;
	}

	/** Prefix that hides the caller's own number from the callee. */
	public static String Add0ToPhoneNumber(String number) {
		return isNull(number) ? "" : CallBackPreferencesWrapper.TC_PREFIX_HIDE + number;
	}

	/** Drops one leading "0", so "013812345678" and "13812345678" compare equal. */
	public static String Remove0ToPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		// Only one zero is dropped: "0013..." gives "013...".
		return number.startsWith("0") ? number.substring(1) : number;
	}

	/** Empty numbers and the negative ones the system log uses for private or unknown callers. */
	public static boolean isUnKnownPhoneNumber(String number) {
		return isNull(number) || number.startsWith("-");
	}

	/**
	 * Call this when a new search starts; checkHanzi keeps its first answer until then.
	 */
	public static void resetCache() {
		hanziCondition = null;
	}

	/** Notes whether the search condition holds Chinese characters, for name highlighting. */
	public static boolean checkHanzi(String condition) {
		// The answer is cached, so later conditions are ignored until resetCache() and every name
		// in one search is judged the same way.
		if (hanziCondition == null) {
			// U+4E00 to U+9FA5 is the main block of common CJK ideographs.
			hanziCondition = condition != null && condition.matches(".*[\\u4e00-\\u9fa5].*");
		}
		return hanziCondition;
	}

	/** The name with the searched Chinese characters highlighted; a digit search highlights none. */
	public static SpannableStringBuilder getSpanNameString(String name, String condition) {
		SpannableStringBuilder span = new SpannableStringBuilder(name == null ? "" : name);
		if (checkHanzi(condition)) {
			highlight(span, condition);
		}
		return span;
	}

	/** The number with the searched digits highlighted. */
	public static SpannableStringBuilder getSpanNumberString(String number, String condition) {
		SpannableStringBuilder span = new SpannableStringBuilder(number == null ? "" : number);
		highlight(span, condition);
		return span;
	}

	private static void highlight(SpannableStringBuilder span, String condition) {
		if (isNull(condition)) {
			return;
		}
		// Only the first match is coloured: "1381381" searched with "138" colours characters 0 to
		// 2.
		int index = span.toString().indexOf(condition);
		if (index > -1) {
			span.setSpan(new ForegroundColorSpan(HIGHLIGHT), index, index + condition.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
