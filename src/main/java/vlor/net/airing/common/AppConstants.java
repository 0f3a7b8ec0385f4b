package vlor.net.airing.common;

/**
 * Text marks. A mention is "@" + name + MENTION_SEPARATOR (ContactUtils); the separator is an
 * invisible space that ends the name, so stored texts read it as a pause and pasted texts drop it.
 */
public class AppConstants {

    public static final String MENTION_SEPARATOR = "\u2005";

    public static final String MENTION_PREFIX = "@";

    public static final String TEXT_SEPARATOR = MENTION_SEPARATOR;

    public static final String PASTE_MARK = MENTION_SEPARATOR;
}
