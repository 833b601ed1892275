package com.welrinor.shietoo.weatherclock.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Takes the text between the first two brackets, strips whitespace, splits on commas: "x[a,
     * b]" gives [a, b]; "abc" or "[]" gives an empty list.
     */
    public static List<String> stringToArray(@NonNull String s) {

        String[] aa = s.split("\\[|\\]");// split on '[' or ']'
        List<String> list;
        if (aa.length < 2) {
            return new ArrayList<>();
        } else {
            String[] bb = aa[1].replaceAll("\\s+", "").split(","); // parse the string to array

            list = new ArrayList<>();
            for (String b : bb) {
                list.add(b);
            }
        }
        return list;
    }
}
