/*
 * Helps set up the date dialog: checkRange resets the start date to now when one part of the
 * page's default is out of range, and getDaysOfMonth gives a month's length.
 */
package com.alvenex.zhangjinggao.util;

import com.codbking.widget.DatePickDialog;

import java.util.Calendar;
import java.util.Date;

/** Checks of a default date the page gives to the date dialog. */
public class DatePickerUtil {
    /**
     * Opens the dialog on now when the digits at [start, end) of the value (to its end when end is
     * -1) lie outside [min, max].
     */
    public static void checkRange(DatePickDialog dialog, String value, int start, int end, int min, int max) {
        // Example: value "ab13" with start 2, end -1, min 1 and max 12 reads 13, so the dialog
        // starts at now; non-digits throw NumberFormatException.
        int number = Integer.parseInt(end == -1 ? value.substring(start) : value.substring(start, end));
        if (number < min || number > max) {
            dialog.setStartDate(new Date());
        }
    }

    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month argument counts from 1 while Calendar counts from 0, hence month - 1; clear()
        // first removes the current time's other fields.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
