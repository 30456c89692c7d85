package be.melnenix.djmlibraries.utils;

import android.util.Log;

public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * Counts the chars inputStr takes when laid out in lines of lineLength,
     * every line before the last one counting as full lines.
     *
     * @param lineLength : the length of one line
     * @return a number of char, limited by lineLength, on which they will be displayed.
     */
    public static int countCharLimitedByLength(String inputStr, int lineLength) {
        int cpt = 0;
        int i = 0;
        // The limit -1 keeps trailing empty strings, so a final newline adds an empty last
        // segment.
        String[] split = inputStr.split("\n", -1);
        Log.i(TAG, "countLines >> splitted text number of lines : " + split.length);

        // Every segment but the last counts as full lines, and the loop leaves i at the last
        // index.
        for (i = 0; i < split.length - 1; i++) {
            int nbLines = countNumberOfLines(split[i], lineLength);
            cpt += nbLines;
        }

        cpt *= lineLength;
        int nbLastLines = countNumberOfLines(split[split.length - 1], lineLength);
        if (nbLastLines > 1) {
            // Either branch adds the last segment's length. For "abc\ndefghijkl" with lineLength
            // 5, that is 1 line * 5 + 9 = 14.
            cpt += (split[i].length() % lineLength == 0 && split[i].length() > 0) ? nbLastLines * lineLength : ((nbLastLines - 1) * lineLength + split[i].length() % lineLength);
        } else {
            cpt += split[split.length - 1].length();
        }

        return cpt;
    }


    public static int countLinesNumberLimitedByLength(String inputStr, int lineLength) {
        int linesNumberCpt = 0;
        int i = 0;
        String[] split = inputStr.split("\n", -1);
        Log.i(TAG, "countLines >> splitted text number of lines : " + split.length);

        // An empty segment still counts as one line, so "ab\n" with lineLength 5 gives 2.
        for (i = 0; i < split.length; i++) {
            int nbLines = countNumberOfLines(split[i], lineLength);
            linesNumberCpt += nbLines;
        }

        return linesNumberCpt;
    }

    /**
     * This computes ceil(length / line_length), with at least 1, so 25 chars at 10 gives 3 and ""
     * gives 1. line_length must be positive, because with 0 the loop never ends.
     */
    public static int countNumberOfLines(String str, int line_length) {
        int result = 0;
        int left = str.length();
        while (left > 0) {
            left -= line_length;
            result++;
        }
        return result == 0 ? 1 : result;
    }
}
