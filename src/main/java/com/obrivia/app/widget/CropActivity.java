/*
 * Runs as a short-lived screen around one system chooser. onCreate launches the image picker,
 * onActivityResult receives the chosen Uri, and cropToSquare turns it into a file whose Uri goes
 * back in the result before finish. Every path for PICK_IMAGE sets a result and finishes, so the
 * caller always hears back. The picture is decoded with a power-of-two sample size to save memory,
 * cut from the centre, capped at MAX_SIZE per side and written as quality-90 JPEG.
 */
package com.obrivia.app.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picks a picture from the gallery and hands back a square crop of it. Start it for a result:
 * on RESULT_OK the result Intent's data is the Uri of the cropped JPEG (in the app's cache
 * folder); a cancelled pick or an unreadable picture ends with RESULT_CANCELED.
 */
public class CropActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 301;
    /** Longest side of the returned picture; profile and group pictures never need more. */
    private static final int MAX_SIZE = 1280;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after the picker (rotation, process death): the pick is already under way.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                // If the chooser cannot be started, the screen reports a cancel and closes instead
                // of staying open and empty.
                startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri cropped = cropToSquare(data.getData());
            if (cropped != null) {
                setResult(RESULT_OK, new Intent().setData(cropped));
            } else {
                Toast.makeText(this, "Could not read this picture", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Decodes the picked picture scaled down by a power of two, cuts the centred square out of it
     * and writes it as JPEG. Returns null when the picture can't be read or written.
     */
    private Uri cropToSquare(Uri source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the picture's size, without allocating pixels, so the
            // sample size can be chosen before the real decode. That pass uses up the stream,
            // which is why the source is opened again below.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            int shortest = Math.min(bounds.outWidth, bounds.outHeight);
            // Doubles while the shortest side would still reach MAX_SIZE after the next halving.
            // For a shortest side of 5000: 5000/2 = 2500 moves to 2, then 5000/4 = 1250 stops, so
            // inSampleSize is 2 and the decode has about 2500 pixels on that side.
            while (shortest / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (in != null) {
                in.close();
            }
            if (bitmap == null) {
                return null;
            }

            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Centre square: a 2500x4000 decode gives side 2500 with offsets 0 and 750.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            // The square is scaled only when it is still larger than MAX_SIZE; the 2500 side above
            // becomes 1280x1280.
            if (side > MAX_SIZE) {
                square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
            }

            File dir = new File(getCacheDir(), "crop");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            // A millisecond timestamp gives each crop its own file name.
            File target = new File(dir, "cropped_" + System.currentTimeMillis() + ".jpeg");
            FileOutputStream out = new FileOutputStream(target);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return Uri.fromFile(target);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
