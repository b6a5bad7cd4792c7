/*
 * Maps integer status codes to short Chinese display labels, with matchStatusLabel covering one
 * code set and quarterLabel another. Any code without a case, such as 1 or 3 in matchStatusLabel,
 * returns an empty string rather than null.
 */
package app.util;

public class MatchStatusText {

	public static String matchStatusLabel(int i)
	{
		String statusStr = "";
		switch (i) {
			case -1:
				statusStr = "完赛";
				break;
			case 0:
				statusStr = "未";
				break;
			case 2:
				statusStr = "中场";
				break;
			case 4:
				statusStr = "加时";
				break;
			case 5:
				statusStr = "点球";
				break;
			case -14:
				statusStr = "推迟";
				break;
			case -13:
				statusStr = "中断";
				break;
			case -12:
				statusStr = "腰斩";
				break;
			case -11:
				statusStr = "待定";
				break;
			case -10:
				statusStr = "取消";
				break;
		}
		return statusStr;
	}

	public static String quarterLabel(int q) {
		String quarter = "";
		switch (q) {
		case 0:
			quarter = "未开始";
			break;
		case -1:
			quarter = "完赛";
			break;
		case -2:
			quarter = "待";
			break;
		case 1:
			// Quarter labels 1 to 4 carry two trailing spaces, and so does the overtime label.
			quarter = "1st  ";
			break;
		case 2:
			quarter = "2nd  ";
			break;
		case 3:
			quarter = "3rd  ";
			break;
		case 4:
			quarter = "4th  ";
			break;
		// Codes 5, 6 and 7 all share the same overtime label.
		case 5:
		case 6:
		case 7:
			quarter = "OT  ";
			break;
		case 50:
			quarter = "中场";
			break;
		case -5:
			quarter = "推迟";
			break;
		case -4:
			quarter = "取消";
			break;
		case -3:
			quarter = "断";
			break;
		}
		return quarter;
	}
}
