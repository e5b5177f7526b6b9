/*
 * Answers device queries for the hosting activity: a JVM system property and the country code of
 * the current locale. Each query catches any Throwable, logs it under TAG and returns the value
 * held before the failure.
 */
package com.galnolio.hunters;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class AndroidAPI {
    public static final String TAG = "AndroidUnityConnector";

    private MainActivity _mainActivity = null;
    private boolean isNeedRestart;

    public AndroidAPI(MainActivity myMainActivity) {
        _mainActivity = myMainActivity;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public String GetSystemProperty(String propName){
        String newData = "";
        try{
            // System.getProperty returns null for an unknown key, so callers may get null as well
            // as an empty string.
            newData = System.getProperty(propName);
        }catch(Throwable t){
            Log.d(TAG, "GetSystemProperty error : " + t.getMessage());
        }
        return newData;
    }

    public String GetDeviceLocaleCountry(){
        String country = "";
        try{
            Configuration configuration = _mainActivity.getResources().getConfiguration();
            // From API 24 the configuration holds a locale list, and index 0 is the top-priority
            // locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Locale locale = configuration.getLocales().get(0);
                country = locale.getCountry();
            } else {
                country = configuration.locale.getCountry();
            }
        }catch(Throwable t){
            Log.d(TAG, "GetDeviceLocale error : " + t.getMessage());
        }
        return country;
    }

}
