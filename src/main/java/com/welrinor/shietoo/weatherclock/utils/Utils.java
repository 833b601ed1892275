package com.welrinor.shietoo.weatherclock.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Extracts the comma-separated items between the first pair of square brackets, dropping all
     * whitespace.
     */
    public static List<String> stringToArray(@NonNull String s) {

        String[] parts = s.split("\\[|\\]");// split on '[' or ']'
        List<String> list;
        // With no bracket the split yields one part, so there is nothing to extract and an empty
        // list is returned.
        if (parts.length < 2) {
            return new ArrayList<>();
        } else {
            // For "a[ x, y ]", parts[1] is " x, y ", which becomes "x,y" and then the items x and
            // y.
            String[] items = parts[1].replaceAll("\\s+", "").split(","); // parse the string to array

            list = new ArrayList<>();
            for (String item : items) {
                list.add(item);
            }
        }
        return list;
    }
}
