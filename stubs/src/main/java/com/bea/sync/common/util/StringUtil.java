package com.bea.sync.common.util;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host framework's StringUtil.
 */
public class StringUtil {

    private static final Pattern PROPERTY = Pattern.compile("([\\w.:-]+)\\s*=\\s*\"([^\"]*)\"");

    /**
     * The name="value" pairs found in the text; a name given twice keeps its last value.
     */
    public static Properties convertStringToProperties(String text) {
        Properties properties = new Properties();
        Matcher matcher = PROPERTY.matcher(text);
        while (matcher.find()) {
            properties.setProperty(matcher.group(1), matcher.group(2));
        }
        return properties;
    }

    /**
     * The text before the last separator, the whole text when there is none.
     */
    public static String getAllButLastPart(String text, char separator) {
        int last = text.lastIndexOf(separator);
        return last < 0 ? text : text.substring(0, last);
    }

    /**
     * The text after the last separator, the whole text when there is none.
     */
    public static String getLastPart(String text, char separator) {
        return text.substring(text.lastIndexOf(separator) + 1);
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }
}
