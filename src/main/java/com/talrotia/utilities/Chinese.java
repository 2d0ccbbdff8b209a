/*
 * Maps code points to stroke counts read from config/ChineseStroke.csv, where line n holds the
 * count for code point 0x4E00 + n. stroke returns -1 for code points that have no line.
 */
package com.talrotia.utilities;

import java.util.Properties;
import java.util.Scanner;

public class Chinese {
    private static Properties strokesMap;

    static {
        strokesMap = new Properties();
        Scanner in = new Scanner(Chinese.class.getClassLoader().getResourceAsStream("config/ChineseStroke.csv"));
        int codepoint = 0x4E00;
        while (in.hasNextLine()) {
            String temp = in.nextLine();
            strokesMap.setProperty(codepoint++ + "", temp);
        }
    }

    public static int stroke(int codepoint) {
        String result = strokesMap.getProperty(codepoint + "");
        if (result == null) {
            result = "-1";
        }
        // A stored line that is not a plain integer makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(result);
    }

    /**
     * Takes the char's code point, so only characters held in a single char can be looked up this
     * way.
     */
    public static int stroke(char character) {
        int codepoint = (character + "").codePointAt(0);
        return stroke(codepoint);
    }
}
