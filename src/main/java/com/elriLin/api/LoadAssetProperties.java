package com.elriLin.api;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a properties file from the app's assets, such as rest.properties with the server's
 * address and each call's path.
 */
public class LoadAssetProperties {

    /**
     * On a missing or unreadable file the error is only printed and an empty Properties is
     * returned, so every lookup then gives null.
     */
    public Properties loadRESTApiFile(Resources resources, String fileName, Context context) {
        Properties properties = new Properties();
        try {
            InputStream inputStream = resources.getAssets().open(fileName);
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
