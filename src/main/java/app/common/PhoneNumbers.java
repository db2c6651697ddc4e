/*
 * Static helpers that turn phone numbers and amounts into display text: normalizePhone strips
 * dashes and a +82 country code, formatPhone splits the digits into dash-separated groups, and
 * formatThousands adds comma grouping.
 */
package app.common;

import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class PhoneNumbers {
    public static Set<String> mobilePrefixes = new HashSet<String>();
    static {
        mobilePrefixes.add("010");
        mobilePrefixes.add("011");
        mobilePrefixes.add("016");
        mobilePrefixes.add("017");
        mobilePrefixes.add("018");
        mobilePrefixes.add("019");
    }

    public static String normalizePhone(String number) {
        if (number == null) {
            return "";
        }
        // Every "+82" becomes "0" and dashes are removed, e.g. "+82-10-1234-5678" → "01012345678".
        if (number.startsWith("+82")) {// korea only
            return number.replace("+82", "0").replace("-", "");
        }
        return number.replace("-", "");
    }

    public static String formatPhone(String phone) {
        phone = normalizePhone(phone);
        if (phone.length() < 3) {
            return phone;
        }
        String onlyphone1;
        String onlyphone2;
        // Numbers starting with 02 get a two-digit first group and all others get three, e.g.
        // "0212345678" → "02-1234-5678" and "01012345678" → "010-1234-5678".
        if (phone.startsWith("02")) {
            onlyphone1 = phone.substring(0, 2);
            onlyphone2 = phone.substring(2);
        } else {
            onlyphone1 = phone.substring(0, 3);
            onlyphone2 = phone.substring(3);
        }
        // When fewer than 7 digits remain, they stay as one group: "0101234" → "010-1234".
        if (onlyphone2.length() < 7) {
            return onlyphone1 + "-" + onlyphone2;
        }
        String onlyphone3 = onlyphone2.substring(onlyphone2.length() - 4);
        onlyphone2 = onlyphone2.substring(0, onlyphone2.length() - 4);
        phone = onlyphone1 + "-" + onlyphone2 + "-" + onlyphone3;
        return phone;
    }

    public static String formatThousands(String number) {
        try {
            // "1234567" → "1,234,567". Null or non-integer input throws NumberFormatException,
            // which is a subclass of the caught type, so the result is "".
            return new DecimalFormat("###,###").format(Integer.parseInt(number));
        } catch (IllegalArgumentException er) {
            return "";
        }
    }
}
