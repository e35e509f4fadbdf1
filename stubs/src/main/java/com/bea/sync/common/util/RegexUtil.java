package com.bea.sync.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the host framework's RegexUtil.
 */
public class RegexUtil {

    /**
     * Every match of the pattern in the text, in order.
     */
    public static List<String> getMatches(Pattern pattern, String text) {
        List<String> matches = new ArrayList<String>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            matches.add(matcher.group());
        }
        return matches;
    }
}
