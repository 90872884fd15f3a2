/*
 * Formats numbers as text. appFormat gives two decimals, and taxFormat shifts an amount by the
 * step size implied by how many decimals a second number has.
 */
package com.alnenex.Util;

import com.alnenex.common.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalFormatter {

    public static String appFormat(double inputNumber) {
        // Uses the default locale, so the separator may be a comma; 3.14159 gives "3.14".
        return String.format("%.2f", inputNumber);
    }


    public static String appFormat(String inputString) {
        String appFormatResult = inputString;
        double inputNumber = 0;
        try {
            inputNumber = Double.parseDouble(inputString);
            appFormatResult = appFormat(inputNumber);
        } catch (Exception e) {
            Logger.e(e);
        }
        return appFormatResult;
    }

    public static String taxFormat(double inputNumber, double outputNumber) {

        try {
            // Locale.ROOT makes the separator '.' for the split below. If there is no fractional
            // part, index [1] fails and the catch returns inputNumber as it is.
            DecimalFormat df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ROOT));
            df.setMaximumFractionDigits(8);
            String temp = df.format(outputNumber);
            temp = temp.split("\\.")[1];
            // Example: outputNumber 0.25 formats to "25", so lastDigitNumber is 1 and moneyNumber
            // is 0.1. An inputNumber of 2.0 then becomes 1.85, and ROUND_DOWN at scale 1 returns
            // "1.8".
            int lastDigitNumber = temp.length() - 1;
            double moneyNumber = 1;
            for (int i = 0; i < lastDigitNumber; ++i) {
                moneyNumber = moneyNumber / 10;
            }
            inputNumber += moneyNumber - outputNumber;
            return String.valueOf(new BigDecimal(inputNumber).setScale(lastDigitNumber, BigDecimal.ROUND_DOWN));
        } catch (Exception e) {
            e.printStackTrace();
            return String.valueOf(inputNumber);
        }

    }
}
