/*
 * Switches an activity's resource locale to a language code, using setLocale from API 17 on and
 * the older locale field below it.
 */
package com.gallato.benegold.helper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LanguageHelper {

    public static final void setAppLocale(String localCode, Activity activity){

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Configuration configuration = activity.getResources().getConfiguration();
            // A bare code such as "en" gives a language-only locale with no country.
            Locale locale = new Locale(localCode);
            configuration.setLocale(locale);

            // Changes the configuration of this activity's Resources in place; views already
            // inflated keep their text until they are reloaded.
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }

        else{
            Locale locale = new Locale(localCode);
            // Only this older branch also changes the JVM default locale.
            Locale.setDefault(locale);
            Configuration configuration = activity.getResources().getConfiguration();
            configuration.locale = locale;
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
    }

}
