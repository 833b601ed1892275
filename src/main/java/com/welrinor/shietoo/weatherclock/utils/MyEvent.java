/*
 * Plain message object that carries an int code and an optional string argument.
 */
package com.welrinor.shietoo.weatherclock.utils;

public class MyEvent{
    private int what;
    private String arg1;
    private static final String TAG = MyEvent.class.getName();

    /**
     * Leaves arg1 null; use the two-argument form when a string must travel with the code.
     */
    public MyEvent(int what) {
        this.what = what;
    }

    public MyEvent(int what, String arg1) {
        this.what = what;
        this.arg1 = arg1;
    }

    /**
     * Both fields keep their defaults, what 0 and arg1 null, until set.
     */
    public MyEvent() {
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }
}
