/*
 * Adjusts the library date picker. newInstance uses the app's primary color as the accent and
 * turns vibration off. Choosing a year sets only the year on the parent's calendar and refreshes
 * the display. That step reaches a private field and a private method of the parent by reflection,
 * so it depends on their names in the library. If either is missing, the stack trace is printed
 * and the choice has no effect.
 */
package com.welvirex.app.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.welvirex.app.R;
import com.welvirex.app.main.BaseApplication;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class DatePicker extends DatePickerDialog {

    public static DatePicker newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        final DatePicker dialog = new DatePicker();
        dialog.initialize(callBack, year, monthOfYear, dayOfMonth);
        dialog.setAccentColor(ContextCompat.getColor(BaseApplication.Companion.getAppContext(), R.color.colorPrimary));
        dialog.vibrate(false);
        return dialog;
    }

    @Override
    public void onYearSelected(int year) {
        // Set the year on the parent's private calendar and refresh its display via reflection
        try {
            // The superclass is taken from the runtime class, so a further subclass would search
            // this class rather than the library one.
            Class parentClass = getClass().getSuperclass();
            Field field = parentClass.getDeclaredField("mCalendar");
            field.setAccessible(true);
            Calendar calendar = (Calendar) field.get(this);
            calendar.set(Calendar.YEAR, year);

            Method updateDisplay = getClass().getSuperclass().getDeclaredMethod("updateDisplay", boolean.class);
            updateDisplay.setAccessible(true);
            updateDisplay.invoke(this, true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
