/*
 * Static helpers for the screens: empty checks, number parsing and unit conversion for price and
 * mileage text, energy-type names, a quoted list format, and window and keyboard tweaks. getValue
 * and getPrice both go through toNumber, which counts as empty the same inputs that isEmpty does,
 * and both fall back to the original text when it is not a number.
 */
package com.elvarix.mdcar.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Empty checks, the display of amounts and the keyboard/window helpers the screens share.
 * Prices come from the server in yuan and mileages in km; the lists show both in units of
 * 10,000 (万元, 万公里), so "125000" is shown as "12.5" and a mileage of "35000" as "3.5".
 */
public class ValidateUtil {

    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    /**
     * True for null, blank text and the text "null" (what "" + a null value gives).
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Any object is judged by its toString, so the number 0 is not empty but a StringBuilder
        // holding only spaces is.
        String text = obj.toString().trim();
        return text.isEmpty() || text.equals("null");
    }

    /**
     * A value in yuan or km as a number of 万, at most two decimals, no trailing zeros:
     * "125000" gives "12.5", "35000" gives "3.5", "1234567" gives "123.46". Empty gives "0";
     * text that is not a number is returned as it is.
     */
    public static String getValue(Object value) {
        BigDecimal number = toNumber(value);
        if (number == null) {
            return isEmpty(value) ? "0" : value.toString();
        }
        // Rounds half up at two decimals: "125" is 0.0125 and kept as 0.01, and "150" is 0.015 and
        // kept as 0.02.
        BigDecimal wan = number.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP);
        if (wan.signum() == 0) {
            // Values that round to zero, such as "40", return "0" directly, so the result never
            // depends on how stripTrailingZeros writes a zero.
            return "0";
        }
        // toPlainString undoes the exponent that stripTrailingZeros can produce: "100000" gives
        // 10.00, stripped to 1E+1, shown as "10".
        return wan.stripTrailingZeros().toPlainString();
    }

    /**
     * A price in yuan as 万 with two decimals, for the price labels: "125000" gives "12.50".
     * Empty gives "0.00"; text that is not a number is returned as it is.
     */
    public static String getPrice(Object price) {
        BigDecimal number = toNumber(price);
        if (number == null) {
            return isEmpty(price) ? "0.00" : price.toString();
        }
        // Trailing zeros are kept here, and a negative amount keeps its sign: "-5000" gives
        // "-0.50".
        return number.divide(TEN_THOUSAND, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * An amount without decimals, rounded: a bid of 12.34 万 times 10000 gives "123400".
     */
    public static String get0point(BigDecimal value) {
        // HALF_UP rounds .5 away from zero: 2.5 gives "3" and -2.5 gives "-3".
        return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The name of a car's energy type. The server's own words are shown as they come; the plain
     * English keys are put into Chinese.
     */
    public static String getFuel(Object energyType) {
        // String.valueOf turns null into "null", which matches no case and comes back as the text
        // "null".
        String type = String.valueOf(energyType).trim();
        switch (type.toUpperCase()) {
            case "GASOLINE":
            case "PETROL":
                return "汽油";
            case "DIESEL":
                return "柴油";
            case "ELECTRIC":
                return "纯电动";
            case "HYBRID":
                return "油电混合";
            default:
                return type;
        }
    }

    /**
     * Whole or decimal number, optionally negative: "2018" and "1.6" are, "2018款" is not.
     */
    public static boolean isNumber(String str) {
        // No leading "+", no exponent and no dot without digits on both sides: "+1", "1e3", ".5"
        // and "1." all fail.
        return str != null && Pattern.matches("-?[0-9]+(\\.[0-9]+)?", str);
    }

    /**
     * The uploaded image urls as FeedbackActivity.main builds them: "['u1','u2']".
     */
    public static String ArrayToStr(ArrayList<String> list) {
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            // Items are wrapped in single quotes as they are; an empty list gives "[]".
            builder.append("'").append(list.get(i)).append("'");
        }
        return builder.append("]").toString();
    }

    /**
     * Dims (alpha below 1) or restores (1) the activity's window while a popup is shown.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Changing the fetched LayoutParams has no effect until they are set back on the window.
        activity.getWindow().setAttributes(lp);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so there is always a window token when nothing has
            // focus.
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Context context, List<View> viewList) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input service or a null list ends the call without doing anything.
        if (imm == null || viewList == null) {
            return;
        }
        for (View view : viewList) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static BigDecimal toNumber(Object value) {
        if (isEmpty(value)) {
            return null;
        }
        try {
            // BigDecimal also accepts exponent forms, so "1e5" is read as 100000 and getValue
            // shows it as "10".
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
