/*
 * Static checks for user input, each returning whether the value is acceptable and, on failure,
 * showing a message through Utils.showMessage with the given context. The one-argument overloads
 * pass a null context. The pattern checks call Pattern.matcher on the input, so they need a
 * non-null string. checkLoginStatus tests login state from LoginManager against a required mode.
 */
package com.mivono.charge.http;

import android.content.Context;

import com.mivono.charge.R;
import com.mivono.charge.android.util.Utils;
import com.mivono.charge.login.LoginManager;
import com.mivono.charge.utils.Constants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidityChecker {
	public static boolean checkAccountLength(Context context, String account) {
		boolean bOK = false;

		if (Utils.isEmpty(account)) {
			if (context != null) {
				Utils.showMessage(context, R.string.account_does_not_allow_nulls);
			}
		} else {
			bOK = true;
		}

		return bOK;
	}

	public static boolean checkAccountLength(String account) {
		return checkAccountLength(null, account);
	}

	/**
	 * Rules in order: not empty, 6 to 20 characters, then at least one letter and one digit with
	 * only ASCII letters and digits; the first failing rule decides the message.
	 */
	public static boolean checkPwdLength(Context context, String pwd) {
		boolean bOK = false;
		if (Utils.isEmpty(pwd)) {
			Utils.showMessage(context, R.string.password_does_not_allow_nulls);
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			Utils.showMessage(context, R.string.password_length_illegal);
		} else if (!isLetterDigit(pwd)) {
			Utils.showMessage(context, R.string.password_length_illegal1);
		} else {
			bOK = true;
		}

		return bOK;
	}

	/**
	 * Character.isLetter also accepts non-ASCII letters, but the closing regex rejects them.
	 * Examples: "abc123" is true, "abcdef" is false (no digit) and "abc12_" is false (underscore).
	 */
	public static boolean isLetterDigit(String str) {
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
		for (int i = 0; i < str.length(); i++) {
			// 用char包装类中的判断数字的方法判断每一个字符
			if (Character.isDigit(str.charAt(i))) {
				isDigit = true;
			}
			// 用char包装类中的判断字母的方法判断每一个字符
			else if (Character.isLetter(str.charAt(i))) {
				isLetter = true;
			}
		}
		String regex = "^[a-zA-Z0-9]+$";
		return isDigit && isLetter && str.matches(regex);
	}

	public static boolean checkPwdLength(String pwd) {
		return checkPwdLength(null, pwd);
	}

	public static boolean checkNicknameLength(Context context, String nikename) {
		boolean bOK = false;

		if (Utils.isEmpty(nikename)) {
			Utils.showMessage(context, R.string.nickname_does_not_allow_nulls);
		} else {
			// 昵称长度应为3-16位
			int len;
			try {
				// Length is counted in GB2312 bytes, so a Chinese character counts as 2 and an
				// ASCII one as 1: two Chinese characters (4 bytes) pass, one (2 bytes) fails. If
				// the encoding is unavailable, the character count is used instead.
				len = nikename.getBytes("GB2312").length;
			} catch (Exception e) {
				len = nikename.length();
			}

			if (len < 3 || len > 16) {
				Utils.showMessage(context, R.string.nickname_length_illegal);
			} else {
				bOK = true;
			}
		}

		return bOK;
	}

	public static boolean checkNicknameLength(String nikename) {
		return checkNicknameLength(null, nikename);
	}

	public static boolean checkAccountFormat(Context context, String account) {
		boolean bOK = false;
		Pattern pattern;
		// matches() must cover the whole input, so it is either 11 digits starting with 1 or a
		// dotted address with a domain of at least two labels.
		pattern = Pattern.compile("1[0-9]{10}$|[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+$", Pattern.CASE_INSENSITIVE);
		bOK = pattern.matcher(account).matches();
		if (!bOK) {
			Utils.showMessage(context, R.string.account_format_illegal);
		}

		return bOK;
	}

	public static boolean checkAccountFormat(String account) {
		return checkAccountFormat(null, account);
	}
	
	public static boolean checkMoblieFormat(Context context, String account) {
		boolean bOK = true;
		Pattern pattern;
		// Exactly 11 digits starting with 1; the case-insensitive flag has no effect on digits.
		pattern = Pattern.compile("1[0-9]{10}", Pattern.CASE_INSENSITIVE);
		Matcher muMobile = pattern.matcher(account);
		if (!muMobile.matches()) {
			Utils.showMessage(context,"请输入正确的手机号");
			return false;
		}

		return bOK;
	}
	
	public static boolean checkMoblieFormat(String account) {
		return checkMoblieFormat(null, account);
	}
	
	public static boolean checkEmailFormat(Context context, String account) {
		boolean bOK = true;
		Pattern Em;
		Em = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
		Matcher muEm = Em.matcher(account);
		if (!muEm.matches()) {
			Utils.showMessage(context,"请输入正确的邮箱");
			return false;
		}
		
		return bOK;
	}
	
	public static boolean checkEmailFormat(String account) {
		return checkEmailFormat(null, account);
	}

	// 昵称不允许是纯数字或邮箱
	public static boolean checkNicknameFormat(Context context, String nickname) {
		boolean bOK = false;
		Pattern pattern;
		// Rejects nicknames made only of digits or shaped like an email address.
		pattern = Pattern.compile("(\\d){1,}$|[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+$", Pattern.CASE_INSENSITIVE);
		bOK = !pattern.matcher(nickname).matches();
		if (!bOK) {
			Utils.showMessage(context, R.string.nickname_format_illegal);
		}

		return bOK;
	}

	public static boolean checkNicknameFormat(String nickname) {
		return checkNicknameFormat(null, nickname);
	}

	// 默认昵称不允许yfx-(\d){11,11}
	public static boolean checkNicknameFormat2(String nickname) {
		boolean bOK = false;
		Pattern pattern;
		// Case-insensitive, so "YFX-" followed by exactly 11 digits is also rejected; no message
		// is shown here.
		pattern = Pattern.compile("yfx-(\\d){11,11}$", Pattern.CASE_INSENSITIVE);
		bOK = pattern.matcher(nickname).matches();
		if (bOK) {
			return false;
		}

		return true;
	}

	public static boolean checkCommentLength(Context context, String comment) {
		boolean bOK = false;
		// Accepts 2 to 140 characters inclusive; an empty comment gets the same message.
		if (Utils.isEmpty(comment) || comment.length() < 2 || comment.length() > 140) {
			Utils.showMessage(context, R.string.comment_length_illegal);
		} else {
			bOK = true;
		}

		return bOK;
	}

	public static boolean checkCommentLength(String comment) {
		return checkCommentLength(null, comment);
	}

	public static boolean checkFileBriefLength(Context context, String brief) {
		boolean bOK = false;
		// Needs at least 2 characters; there is no upper limit.
		if (Utils.isEmpty(brief) || brief.length() < 2) {
			Utils.showMessage(context, R.string.file_brief_length_illegal);
		} else {
			bOK = true;
		}

		return bOK;
	}

	public static boolean checkFileBriefLength(String brief) {
		return checkFileBriefLength(null, brief);
	}

	public static boolean checkFeedbackLength(Context context, String feedback) {
		boolean bOK = false;
		// Accepts 3 to 200 characters inclusive.
		if (Utils.isEmpty(feedback) || feedback.length() < 3 || feedback.length() > 200) {
			Utils.showMessage(context, R.string.feedback_length_illegal);
		} else {
			bOK = true;
		}

		return bOK;
	}

	public static boolean checkFeedbackLength(String feedback) {
		return checkFeedbackLength(null, feedback);
	}

	/**
	 * Any mode other than the two listed returns true at once without checking login state.
	 */
	public static boolean checkLoginStatus(Context context, int mode) {
		boolean isMatch = false;
		switch (mode) {
		case Constants.STATUS_NEED_LOGIN:
			// 判断是否登录
			if (LoginManager.isLogin()) {
				isMatch =  true;
			}
			break;
		case Constants.STATUS_NEED_BIND_MOBILE:
			// 判断是否登录且是否绑定手机
			if (LoginManager.isLogin() && !Utils.isEmpty(LoginManager.getMobile())) {
				isMatch =  true;
			}
			break;

		default:
			return true;
		}
		return isMatch;

	}

}
