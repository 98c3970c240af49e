/*
 * Fetches a short text config over HTTP on a background thread and then, on the main thread,
 * stores the URL it carries under "urlKey" in preferences. When the first line is "ON", it also
 * downloads the icon named on the third line and saves it as a PNG file called "icon" in private
 * storage, which readCachedIcon later decodes. Any other first line stores "empty" under "urlKey"
 * instead.
 */
package com.galsavo.mathpuzzles.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteConfigTask extends AsyncTask<Void, Void, String> {

    /**
     * Public and mutable, so setting it before execute changes the address the fetch reads from.
     */
    public static String configUrl = "https://www.mathgames.example/files/puzzle.txt";

    /**
     * Used from both the background thread and the main thread for file and preference access.
     */
    private Context context;

    public RemoteConfigTask(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the "icon" file is missing or cannot be read.
     */
    public static Bitmap readCachedIcon(Context context) {
        Bitmap bitmap = null;
        try {
            InputStream fis = new FileInputStream(context.getFileStreamPath("icon"));
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    public static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // For an image address, getContent returns a stream; any failure in the download or
            // decode leaves the result null.
            InputStream is = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * A null bitmap (a failed download) keeps the file as it was.
     */
    public static void saveBitmap(Bitmap bitmap, String filename, Context context) {
        if (bitmap == null) {
            return;
        }
        try {
            // MODE_PRIVATE replaces any earlier file, and the finally block closes the stream even
            // if compress throws.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Expected response: "ON", then the URL to store, then the icon URL
    protected String fetchUrl(Void... params) {
        // Stays null unless the status is "ON", so a null result leaves the stored URL unchanged
        // in saveUrl.
        String url = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(configUrl).openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String status = br.readLine();
            // An empty response makes readLine return null, so equals throws and the catch below
            // returns null.
            if (status.equals("ON")) {
                url = br.readLine();
                String iconUrl = br.readLine();
                Bitmap imageBitmap = downloadBitmap(iconUrl);
                saveBitmap(imageBitmap, "icon", context);
                urlConnection.disconnect();
            } else {
                // This write happens on the background thread, directly rather than through
                // onPostExecute.
                PrefsHelper.putString(context, "urlKey", "empty");
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            urlConnection.disconnect();
            return null;
        }
        return url;
    }

    protected void saveUrl(String url) {
        // Runs on the main thread through onPostExecute; a null url writes nothing.
        super.onPostExecute(url);
        if (url != null) {
            PrefsHelper.putString(context, "urlKey", url);
        }

    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchUrl(params);
    }

    @Override
    protected void onPostExecute(String url) {
        saveUrl(url);
    }
}
