/*
 * Downloads and decodes an image over HTTP on a background thread, then sets it on the view on the
 * main thread. Any failure keeps the view's current image.
 */
package com.allevia.quran;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL into an ImageView; an empty or bad URL leaves the view as it is.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public final String url;
    public final ImageView imageView;

    public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                // This runs after try-with-resources has already closed the stream.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed or null URL or a network error, ends as null.
            // decodeStream also returns null for data it cannot decode.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) imageView.setImageBitmap(result);
    }
}
