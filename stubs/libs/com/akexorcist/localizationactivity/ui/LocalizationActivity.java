package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Stand-in for the LocalizationActivity library (not served by any registry): an AppCompatActivity
 * whose resources follow the language chosen with setLanguage. The choice is kept in its own
 * preferences and applied to every activity created afterwards.
 */
public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFERENCES = "LocalizationActivity";
    private static final String KEY_LANGUAGE = "language";

    @Override
    protected void attachBaseContext(Context base) {
        String language = base.getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (language != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(language));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }

    /**
     * Stores the language and recreates the activity so that its resources are read again in it.
     */
    public void setLanguage(String language) {
        String current = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (language.equals(current)) {
            return;
        }
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).commit();
        recreate();
    }
}
