package text.escape.html.util;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Stand-in for the HTML unescaping helper, handing on to commons-text.
 */
public class HtmlUnescaper {

    public static String unescape(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }
}
