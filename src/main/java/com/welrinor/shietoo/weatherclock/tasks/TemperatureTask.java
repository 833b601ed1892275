/*
 * Fetches weather data through the shared OkHttp client with two blocking calls. getTemperature
 * reads the current temperature for a location from a JSON API and returns it in Celsius, or NaN
 * on failure. getTemperatureHelperByCity requests the XML dataset whose id is in
 * DATA_KEY_HSINCHU_COUNTY, converts it to JSON and returns one parameter value as text, or "" on
 * failure.
 */
package com.welrinor.shietoo.weatherclock.tasks;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.welrinor.shietoo.weatherclock.utils.LogUtil;
import com.welrinor.shietoo.weatherclock.utils.OkHttpUtil;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class TemperatureTask {

    private static final String API_KEY = "YOUR_CWB_API_KEY";
    /**
     * Dataset ids that are substituted for the dataid query parameter.
     */
    private static final String DATA_KEY_TAICHUNG = "F-C0032-021";
    private static final String DATA_KEY_HSINCHU_COUNTY = "F-C0032-023";

    static final String TAG = TemperatureTask.class.getSimpleName();

    /**
     * Callers test the result with Double.isNaN, because NaN marks an HTTP failure, an I/O error
     * or a missing JSON field alike.
     */
    public static double getTemperature(Context mContext, @NonNull String location) {
        String url = String.format(Locale.US, "http://api.openweathermap.org/data/2.5/weather?q=%s&APPID=%s",
                location, "YOUR_OPENWEATHERMAP_API_KEY");
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = OkHttpUtil.getInstance().newCall(request).execute();

            if (response.isSuccessful()) {
                // string() reads the whole body and closes it, so this path needs no separate
                // close.
                String resultS = response.body().string();

                Log.e("aaa", resultS);

                try {
                    JSONObject jsonObj = new JSONObject(resultS);

                    JSONObject mainObject = jsonObj.getJSONObject("main");
                    String temp = mainObject.getString("temp");
                    String hum = mainObject.getString("humidity");
                    String tmpMin = mainObject.getString("temp_min");
                    String tmpMax = mainObject.getString("temp_max");

                    LogUtil.logString("temp", temp);
                    LogUtil.logString("temp_min", tmpMin);
                    LogUtil.logString("temp_max", tmpMax);
                    LogUtil.logString("humidity", hum);

                    // Kelvin to Celsius
                    double t = Double.parseDouble(temp) - 273.15;
                    // For a temp of 298.15 the subtraction gives about 25.0 after floating-point
                    // rounding. That value is logged and returned.
                    LogUtil.logString("t", t + "");

                    return t;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on non-2xx responses, I/O errors and JSON errors.
        return Double.NaN;
    }

    /**
     * XML.toJSONObject turns elements into keys, and repeated sibling parameter elements become a
     * JSONArray, which getJSONArray depends on. If any step of the cwbopendata, dataset,
     * parameterSet, parameter path is missing, a JSONException is thrown and the method returns
     * "".
     */
    public static String getTemperatureHelperByCity() {
        String urlRaw = "http://opendata.cwb.gov.tw/opendataapi?dataid=%s&authorizationkey=%s";
        String url = String.format(urlRaw, DATA_KEY_HSINCHU_COUNTY, API_KEY);

        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = OkHttpUtil.getInstance().newCall(request).execute();

            if (response.isSuccessful()) {
                String resultS = response.body().string();

                Log.e("aaa", resultS);

                try {
                    JSONObject jsonObj = XML.toJSONObject(resultS);
                    LogUtil.logString(jsonObj.toString());

                    JSONObject openData = jsonObj.getJSONObject("cwbopendata");
                    JSONObject dataset = openData.getJSONObject("dataset");
                    JSONObject parameterSet = dataset.getJSONObject("parameterSet");
                    JSONArray parameters = parameterSet.getJSONArray("parameter");
                    // Takes the second entry at index 1. With fewer than two parameters this
                    // throws a JSONException and the method returns "".
                    JSONObject parameter = parameters.getJSONObject(1);

                    // ClockService passes this string to the TTS download as both the spoken text
                    // and the file name.
                    return parameter.getString("parameterValue");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
