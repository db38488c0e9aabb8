/*
 * Stand-in for the date-pick dialog library (no registry serves it): a Dialog with Android's date
 * and time pickers for the type, opening on the start date; its confirm button hands the picked
 * date to the sure listener.
 */
package com.codbking.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import com.codbking.widget.bean.DateType;

public class DatePickDialog extends Dialog {
    private int yearLimit;
    private DateType type = DateType.TYPE_ALL;
    private Date startDate = new Date();
    private OnChangeLisener changeListener;
    private OnSureLisener sureListener;

    public DatePickDialog(Context context) {
        super(context);
    }

    /** Years before and after this one that the picker offers. */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    /** The format the picked date is shown in; shown here as the title. */
    public void setMessageFormat(String format) {
        setTitle(format);
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setOnChangeLisener(OnChangeLisener changeListener) {
        this.changeListener = changeListener;
    }

    public void setOnSureLisener(OnSureLisener sureListener) {
        this.sureListener = sureListener;
    }

    @Override
    public void show() {
        Calendar picked = Calendar.getInstance();
        picked.setTime(startDate);
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (type != DateType.TYPE_HM) {
            DatePicker datePicker = new DatePicker(getContext());
            if (yearLimit > 0) {
                Calendar limit = Calendar.getInstance();
                limit.add(Calendar.YEAR, -yearLimit);
                datePicker.setMinDate(limit.getTimeInMillis());
                limit.add(Calendar.YEAR, 2 * yearLimit);
                datePicker.setMaxDate(limit.getTimeInMillis());
            }
            datePicker.init(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH), (view, year, month, day) -> {
                picked.set(year, month, day);
                if (changeListener != null) {
                    changeListener.onChanged(picked.getTime());
                }
            });
            layout.addView(datePicker);
        }
        if (type != DateType.TYPE_YMD) {
            TimePicker timePicker = new TimePicker(getContext());
            timePicker.setIs24HourView(true);
            timePicker.setHour(picked.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(picked.get(Calendar.MINUTE));
            timePicker.setOnTimeChangedListener((view, hour, minute) -> {
                picked.set(Calendar.HOUR_OF_DAY, hour);
                picked.set(Calendar.MINUTE, type == DateType.TYPE_YMDH ? 0 : minute);
                if (changeListener != null) {
                    changeListener.onChanged(picked.getTime());
                }
            });
            layout.addView(timePicker);
        }
        Button sure = new Button(getContext());
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            dismiss();
            if (sureListener != null) {
                sureListener.onSure(picked.getTime());
            }
        });
        layout.addView(sure);
        setContentView(layout);
        super.show();
    }
}
