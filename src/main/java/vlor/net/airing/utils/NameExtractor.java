package vlor.net.airing.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the people named in a server notice text. The server names them by mobile number, which
 * the timeline then replaces with the contact's display name.
 */
public class NameExtractor {

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    /**
     * The distinct mobile numbers in text, in order of appearance; empty for none or null.
     */
    public static List<String> extractNames(String text) {
        List<String> names = new ArrayList<>();
        if (text == null) return names;
        Matcher matcher = MOBILE.matcher(text);
        while (matcher.find()) {
            if (!names.contains(matcher.group())) names.add(matcher.group());
        }
        return names;
    }
}
