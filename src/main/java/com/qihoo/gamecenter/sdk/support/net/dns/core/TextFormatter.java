package com.qihoo.gamecenter.sdk.support.net.dns.core;

/**
 * Text layout for the DNS message printouts.
 */
public class TextFormatter {

    private static final String INDENT = "    ";

    /**
     * Puts level indents before every line of the text; line breaks, including a last one, stay
     * where they are. Null gives "".
     */
    public static String indent(String text, int level) {
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < level; i++) {
            prefix.append(INDENT);
        }
        StringBuilder sb = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            } else {
                end = end + 1;
            }
            sb.append(prefix).append(text, start, end);
            start = end;
        }
        return sb.toString();
    }
}
