/*
 * Gets a bitmap into an ImageView through load, which every public entry point calls. It handles
 * blank URLs, tags the view and tries the OrderUtils cache. On a cache miss it downloads, either
 * on the calling thread or in a LoadTask. Every path ends in show, which applies the bitmap only
 * while the view still wants that URL and the activity is alive, then notifies the ImageConfig.
 */
package com.library.zomato.ordering.imaging;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL into an ImageView: from memory or disk when cached, else over HTTP (in the
 * background, or at once when asked to load synchronously), scaled down to the target size. The
 * view's tag is the URL it waits for, so a recycled view keeps only its latest image.
 */
public class ImageLoader {

    final OrderSDK sdk;
    final ImageConfig config;
    final Activity activity;

    public ImageLoader(OrderSDK sdk, ImageConfig config, Activity activity) {
        this.sdk = sdk;
        this.config = config;
        this.activity = activity;
    }

    public void load(String url, Bitmap placeholder, ImageView view, String type, int width, int height, boolean synchronous) {
        if (view == null) {
            return;
        }
        // A null or blank URL shows the placeholder and stops; a null placeholder here clears the
        // view.
        if (url == null || url.trim().length() == 0) {
            view.setImageBitmap(placeholder);
            return;
        }
        // The tag is set before any lookup so show, which compares it with the URL, accepts this
        // load; a later load on the same view overwrites the tag, and this load's result is then
        // dropped.
        view.setTag(url);
        Bitmap cached = OrderUtils.getCachedBitmap(url, activity.getApplicationContext());
        if (cached != null) {
            show(view, url, cached);
            return;
        }
        // Unlike the blank-URL case, a null placeholder leaves the current image in place until
        // the download ends.
        if (placeholder != null) {
            view.setImageBitmap(placeholder);
        }
        if (synchronous) {
            // fetch blocks the calling thread for the whole download, up to the connect and read
            // timeouts.
            show(view, url, fetch(url, width, height));
        } else {
            // THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queueing on
            // AsyncTask's default serial executor.
            new LoadTask(this, view, url, width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void loadImage(String url, Bitmap placeholder, ImageView view, String type, int width, int height, boolean synchronous) {
        load(url, placeholder, view, type, width, height, synchronous);
    }

    public void displayImage(String url, Bitmap placeholder, ImageView view, String type, int width, int height, boolean synchronous) {
        load(url, placeholder, view, type, width, height, synchronous);
    }

    void show(ImageView view, String url, Bitmap bitmap) {
        // Each of these drops the bitmap silently: a failed fetch, a view now tagged with another
        // URL, or a finishing activity, so the callback fires only when a bitmap was actually set.
        if (bitmap == null || !url.equals(view.getTag()) || activity.isFinishing()) {
            return;
        }
        view.setImageBitmap(bitmap);
        if (config != null) {
            config.onImageLoaded();
        }
    }

    /** Downloads and decodes the image, sampled down to about width x height; null on failure. */
    Bitmap fetch(String url, int width, int height) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 gives null, and nothing is cached.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the image's width and height, which
            // calculateInSampleSize compares with the requested size; the second decode then
            // builds the reduced bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = OrderUtils.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap != null) {
                // The sampled bitmap is cached as PNG, so a later load of the same URL gets it at
                // this size whatever size that load asks for.
                OrderUtils.cacheBitmap(url, bitmap, activity.getApplicationContext(), Bitmap.CompressFormat.PNG);
            }
            return bitmap;
        } catch (Exception e) {
            OrderUtils.log("ImageLoader", "could not load " + url + ": " + e);
            return null;
        }
    }

    /**
     * Being static, the task holds no hidden reference to an enclosing instance; it keeps the
     * loader, the view and the request explicitly.
     */
    static class LoadTask extends AsyncTask<Void, Void, Bitmap> {

        final ImageLoader loader;
        final ImageView view;
        final String url;
        final int width;
        final int height;

        LoadTask(ImageLoader loader, ImageView view, String url, int width, int height) {
            this.loader = loader;
            this.view = view;
            this.url = url;
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loader.fetch(url, width, height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // AsyncTask runs this on the main thread, where the view may be changed.
            loader.show(view, url, bitmap);
        }
    }
}
