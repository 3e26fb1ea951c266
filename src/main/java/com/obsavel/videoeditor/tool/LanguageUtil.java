/*
 * Switches the app's resource locale from an integer code and stores that code in the private
 * preferences file "language_choice" under key "id", so a later start can restore it. setLanguage
 * updates the Resources configuration in place and then saves the code. applySavedLanguage reads
 * the stored code, which defaults to 0 when none is stored, and passes it back through
 * setLanguage, which writes the same value again.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtil {
    public static void setLanguage(Context context, int language) {
        if (context == null) {
            return;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Code 0 and any unknown value use the system default locale, 1 English, 2 Simplified
        // Chinese, 3 Arabic; the raw code, not the resolved locale, is saved, so an unknown code
        // stays stored as given.
        switch(language) {
        case 0:
            configuration.locale = Locale.getDefault();
            break;
        case 1:
            configuration.locale = Locale.ENGLISH;
            break;
        case 2:
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            break;
        case 3:
            configuration.locale = new Locale("ar");
            break;
        default:
            configuration.locale = Locale.getDefault();
            break;
        }

        resources.updateConfiguration(configuration, metrics);

        saveLanguage(context, language);
    }

    public static void applySavedLanguage(Context context) {
        if (context == null) {
            return;
        }

        int id = getSavedLanguage(context);
        setLanguage(context, id);
    }

    public static int getSavedLanguage(Context context) {
        if (context == null) {
			return 0;
		}

        return context.getSharedPreferences("language_choice",
                Context.MODE_PRIVATE).getInt("id", 0);
    }

    public static void saveLanguage(Context context, int id) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("language_choice",
                Context.MODE_PRIVATE);
        prefs.edit().putInt("id", id).commit();
    }
}
