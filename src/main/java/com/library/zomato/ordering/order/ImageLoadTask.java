/*
 * Loads one bitmap on a background thread and shows it in a target ImageView, then fades out a
 * placeholder ImageView. onPreExecute greys the placeholder. decodeBitmap tries the cache first,
 * then downloads and downsamples the image and caches it. For the "featured" type it also rounds
 * the corners. displayBitmap runs on the UI thread. Both decodeBitmap and displayBitmap do nothing
 * once the activity is flagged destroyed.
 */
package com.library.zomato.ordering.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

class ImageLoadTask extends AsyncTask<Void,Void,Bitmap> {
	String url;
	int width;
	int height;
	String type;
	/**
	 * Weak references keep this task from holding the views alive. Either view may be gone by the
	 * time the image is shown.
	 */
	WeakReference<ImageView> imageView;
	private WeakReference<ImageView> targetView;
	final DeliveryMenuActivity activity;

	@Override
	protected Bitmap doInBackground(Void... params) {
		return decodeBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		displayBitmap(result);
	}

	public ImageLoadTask(DeliveryMenuActivity activity,ImageView image,ImageView srcimage,String url,int width,int height,String type){
		this.activity = activity;
		this.url = url;
		this.width = width;
		this.height = height;
		this.imageView = new WeakReference<ImageView>(image);
		this.targetView = new WeakReference<ImageView>(srcimage);
		this.type=type;
	}

	@Override
	protected void onPreExecute() {
		ImageView image = this.imageView.get();
		if(image != null){
			image.setBackgroundColor(activity.getResources().getColor(R.color.color_dark_grey));
		}
		super.onPreExecute();
	}

	protected Bitmap decodeBitmap(Void... voids) {

		Bitmap bitmap = null;
		// On a destroyed activity no work is done and null is returned, so nothing is displayed.
		if(!activity.destroyed) {

			OrderUtils.log("url: ", url);
			try {


				bitmap = OrderUtils.getCachedBitmap(url, activity.getApplicationContext());
				if (bitmap == null) {
					// The image is fetched twice. The first pass only reads the dimensions into
					// options, which sets the sample size. The second pass decodes the scaled
					// pixels from a fresh stream, because the first stream has already been read.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream((InputStream) new URL(url).getContent(), null, options);
					options.inSampleSize = OrderUtils.calculateInSampleSize(options, width, height);
					options.inJustDecodeBounds = false;
					// RGB_565 uses two bytes per pixel instead of four, at the cost of alpha and
					// some colour depth.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent(), null, options);
					OrderUtils.cacheBitmap(url, bitmap, activity.getApplicationContext(), Bitmap.CompressFormat.JPEG);

				}
				// Rounding runs on cached and freshly downloaded bitmaps alike, so the rounded
				// version is never what goes into the cache.
				if (type.equals("featured")) {
					bitmap = OrderUtils.getRoundedCornerBitmap(bitmap, 18);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError ee){
				activity.app.cache.clear();
			}

		}
		return bitmap;
	}

	protected void displayBitmap(Bitmap bitmap) {

		if(!activity.destroyed) {
			// A null bitmap, from a failure or a destroyed activity, leaves both views as they
			// were.
			if (imageView != null && targetView != null && bitmap != null) {
				ImageView image = imageView.get();
				ImageView target = targetView.get();
				if (image != null && target != null) {
					target.setImageBitmap(bitmap);
					// The placeholder fades to transparent over 300 ms, revealing the target that
					// already holds the image.
					image.animate().alpha(0f).setDuration(300).setListener(new FadeOutListener(this, image));
				}
			}
		}
	}
}
