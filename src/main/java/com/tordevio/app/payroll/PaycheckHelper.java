package com.tordevio.app.payroll;

import com.tordevio.sdk.loads.dao.LineItem;

import java.text.NumberFormat;
import java.util.Locale;

public class PaycheckHelper {
    /**
     * The value as its type reads: money as dollars ("$1,523.45"), hours as hours and minutes
     * ("6h 30m"), a number grouped ("1,200.5"), text as it is. A value that isn't a number
     * stays as it is.
     */
    public static String formatValue(LineItem item) {
        String value = item.getValue();
        if (value == null) {
            return "";
        }
        if (item.getType() == null || item.getType() == LineItem.ValueType.TEXT) {
            return value;
        }
        double number;
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return value;
        }
        switch (item.getType()) {
            case MONEY:
                return NumberFormat.getCurrencyInstance(Locale.US).format(number);
            case HOURS:
                long minutes = Math.round(number * 60);
                return (minutes / 60) + "h " + (minutes % 60) + "m";
            default:
                return NumberFormat.getNumberInstance(Locale.US).format(number);
        }
    }
}
