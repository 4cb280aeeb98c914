/*
 * Shows the current local date and time as a message built from Calendar fields.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public class ClockCommand implements Action {
	public static String timeStamp() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Fields are not zero-padded, so 9:05:03 is shown as 9:5:3.
		String time = "\nBây giờ là: " + cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
		// Calendar.MONTH counts from 0
		String day = "Ngày " + cal.get(Calendar.DAY_OF_MONTH) + "/"
				+ (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
		return day + time;
	}

	@Override
	public void perform() {
		main.GameCanvas.showMessage(ClockCommand.timeStamp());
	}
}
