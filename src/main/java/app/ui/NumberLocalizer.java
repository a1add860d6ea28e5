/*
 * Converts numbers into strings written with locale-specific digits taken from a string-array
 * resource, where entry i holds the glyph for digit i; the Bengali variant instead shifts each
 * digit into the Unicode Bengali block. Every method first writes the number with Latin digits,
 * then maps it character by character, copying '-' unchanged.
 */
package app.ui;

import android.content.Context;

import java.util.Locale;

public class NumberLocalizer {

    public static String toLocalizedDigits(int number, Context context) {
        String[] digitsForLocale = context.getResources().getStringArray(
                StringArrayIds.DIGIT_ARRAY);

        // String.valueOf yields only ASCII digits and an optional leading '-', so every other
        // character indexes the array; for -42 the result is "-" followed by entry 4 and entry 2.
        String integerInLatin = String.valueOf(number);
        char[] digit_array = integerInLatin.toCharArray();
        StringBuilder localizedDigit = new StringBuilder();

        for (char digit : digit_array){
            if(digit == '-'){
                localizedDigit.append("-");
            }else{
                localizedDigit.append(digitsForLocale[Character.getNumericValue(digit)]);
            }
        }
        return localizedDigit.toString();
    }

    public static String formatLocalizedInt(int number, String format, Context context){
        // Locale.ENGLISH keeps the formatted digits ASCII; each character other than '-' becomes
        // an index by subtracting '0', so the format must produce only digits and minus signs, for
        // instance "%03d" with 7 giving "007" and thus entry 0 twice then entry 7.
        String numberLatin = String.format(Locale.ENGLISH,format,number);
        String[] digitsForLocale = context.getResources().getStringArray(
                StringArrayIds.DIGIT_ARRAY);
        char[] digit_array = numberLatin.toCharArray();
        StringBuilder localizedDigit = new StringBuilder();

        for (char digit : digit_array){
            if(digit == '-'){
                localizedDigit.append("-");
            }else{
                localizedDigit.append(digitsForLocale[digit - '0']);
            }
        }
        return localizedDigit.toString();
    }

    public static String toLocalizedLong(long number, Context context) {
        String[] digitsForLocale = context.getResources().getStringArray(
                StringArrayIds.DIGIT_ARRAY);

        String integerInLatin = String.valueOf(number);
        char[] digit_array = integerInLatin.toCharArray();
        StringBuilder localizedDigit = new StringBuilder();

        for (char digit : digit_array){
            if(digit == '-'){
                localizedDigit.append("-");
            }else {
                localizedDigit.append(digitsForLocale[Character.getNumericValue(digit)]);
            }
        }
        return localizedDigit.toString();
    }

    public static String toBengaliDigits(int num) {
        char[] digit_array = String.valueOf(num).toCharArray();
        StringBuilder bn_digit = new StringBuilder();
        for (char digit : digit_array) {
            if (digit == '-') {
                bn_digit.append("-");
            } else {
                // U+09E6 is the Bengali digit zero
                int bengaliDigit = Integer.parseInt(String.valueOf(digit)) + 0x9E6;
                bn_digit.append((char) bengaliDigit);
            }
        }
        return bn_digit.toString();
    }

    public static String formatLocalizedFloat(float number, String format, Context context){
        String numberLatin = String.format(Locale.ENGLISH,format,number);
        String[] digitsForLocale = context.getResources().getStringArray(
                StringArrayIds.DIGIT_ARRAY);
        char[] digit_array = numberLatin.toCharArray();
        // With Locale.ENGLISH the decimal point is '.', which is copied as-is; for "%.2f" and 3.5
        // the Latin text "3.50" maps to entry 3, a '.', then entries 5 and 0.
        char decimal_separator = ".".toCharArray()[0];
        StringBuilder localizedDigit = new StringBuilder();
        for (char digit : digit_array){
            if (digit == decimal_separator){
                localizedDigit.append(".");
            }else{
                if(digit == '-'){
                    localizedDigit.append("-");
                }else{
                    localizedDigit.append(digitsForLocale[digit - '0']);
                }
            }

        }

        return localizedDigit.toString();
    }

}
