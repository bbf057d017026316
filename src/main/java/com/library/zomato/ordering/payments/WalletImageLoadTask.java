/*
 * Downloads a wallet logo over HTTP in the background and can scale it to a requested size. It
 * stores the logo in the memory and disk bitmap cache under its URL, then sets it on the ImageView
 * on the UI thread. The view is kept in a field during doInBackground so onPostExecute can reach
 * it.
 */
package com.library.zomato.ordering.payments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a wallet's logo. Params: the ImageView, the URL, the width and the height.
 */
class WalletImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

    final WalletSelectionFragment fragment;
    ImageView imageView;

    WalletImageLoadTask(WalletSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        imageView = (ImageView) params[0];
        String url = (String) params[1];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, redirects included, gives no image and leaves the view as
            // it was.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                // Width and height are read only after a successful decode. Unless both are
                // positive, the logo keeps its decoded size; a null or non-Integer value throws
                // into the catch and yields no image.
                int width = (Integer) params[2];
                int height = (Integer) params[3];
                if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
                // The scaled bitmap is what gets cached, so later cache hits come back at this
                // size.
                OrderUtils.cacheBitmap(url, bitmap, fragment.activity.getApplicationContext(), Bitmap.CompressFormat.PNG);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && fragment.isAdded()) {
            imageView.setImageBitmap(bitmap);
            // Removes whatever background resource the view had, so only the logo shows.
            imageView.setBackgroundResource(0);
        }
    }
}
