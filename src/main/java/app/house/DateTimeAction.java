/*
 * Shows the current local date and time as a message when performed.
 */
package app.house;

import app.house.main.square;

import java.util.Calendar;
import java.util.Date;

public class DateTimeAction implements Action {

    // trả về chuối thời gian thực
    public static String getDateTimeText() {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Fields are not zero-padded, so 9:05:03 prints as 9:5:3.
        String time = "\nB\u00e2y gi\u1edd l\u00e0: " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        // Calendar months count from 0, hence the +1.
        String day = "Ng\u00e0y " + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
        return day + time;
    }

    public void perform() {
         square.showMessage(getDateTimeText());
    }
}
