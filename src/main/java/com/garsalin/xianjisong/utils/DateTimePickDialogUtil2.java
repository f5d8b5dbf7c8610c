/*
 * Opens a date picker for an EditText. The starting date comes from the given string or from the
 * field's text and is parsed with the constructor's pattern. The picked date is formatted back
 * into the field with the same pattern, and isEdit is set.
 */
package com.garsalin.xianjisong.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框，选定后写回输入框并记下已修改
 */
public class DateTimePickDialogUtil2 {
    private Activity activity;
    private String initDateTime;
    private SimpleDateFormat dateFormat;
    /**
     * 是否已选择过日期
     */
    public boolean isEdit;

    /**
     * @param initDateTime 初始日期，为空时取输入框内容或今天
     * @param pattern      日期格式
     * @param showTime     日期控件只选日期，保留此参数
     * @param isEdit       初始的已修改状态
     */
    public DateTimePickDialogUtil2(Activity activity, String initDateTime, String pattern, boolean showTime, boolean isEdit) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        this.isEdit = isEdit;
    }

    public void dateTimePicKDialog(final EditText inputDate) {
        Calendar calendar = Calendar.getInstance();
        // A non-empty initDateTime takes priority over the field's text. If both are empty, the
        // picker opens on today.
        String init = TextUtils.isEmpty(initDateTime) ? inputDate.getText().toString() : initDateTime;
        try {
            if (!TextUtils.isEmpty(init)) {
                calendar.setTime(dateFormat.parse(init));
            }
        } catch (ParseException e) {
            // An unparsable value is only logged, and the calendar stays on today.
            TLog.e("DateTimePickDialogUtil2", "init date: " + init);
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it passes through
                // unchanged. Hour and minute stay at the current time and show only if the pattern
                // includes them.
                picked.set(year, month, dayOfMonth);
                inputDate.setText(dateFormat.format(picked.getTime()));
                isEdit = true;
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
