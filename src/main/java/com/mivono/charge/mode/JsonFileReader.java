/*
 * One static helper that reads an asset line by line into a single string.
 */
package com.mivono.charge.mode;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file from the app's assets.
 */
public class JsonFileReader {

    /**
     * Returns the whole asset as UTF-8 text, or what was read before an error (an empty string if
     * the asset is missing).
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), "UTF-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops the line breaks and append adds none back, so a multi-line file
                // comes back joined into one line; JSON still parses, but line structure is lost.
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
