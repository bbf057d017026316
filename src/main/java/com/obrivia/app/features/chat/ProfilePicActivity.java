/*
 * Shows a user's profile picture full screen with pinch zoom, plus a long-press menu that saves it
 * to storage. The caller passes a bitmap, a user id and a name as intent extras. Once write
 * permission is granted, that bitmap is shown at once. A copy is then either read from a per-user
 * cache file or fetched into that file through Utility. The load paths set the bitmap field to the
 * decoded file or, on failure, to the passed bitmap, and the save menu writes whatever that field
 * holds.
 */
package com.obrivia.app.features.chat;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ProfilePicActivity extends AppCompatActivity {


    private FloatingActionButton floatingActionButton;

    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Picture the save menu writes; it stays null while a download is still running and is set by
     * the load paths below.
     */
    private Bitmap bitmap;

    private ProgressBar progressBar;


    String profilePicFolder = "/Flochat profile pic";

    String userId;
    String userName;

    /**
     * Cache target <app_name>/Flochat profile pic/<userId>.jpg on external storage; both the
     * existence check and the transfer callbacks read it.
     */
    private File downloadingFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_pic);

        // Starts the MQTT connection service so it is running while this screen is open.
        startService(new Intent(this, MqttConnectionManagerService.class));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar_profile_pic_download);
        imageView = (ImageView) findViewById(R.id.imageView_profile_pic);

        photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.setZoomable(true);

        // A long press on the zoomable view opens the context menu registered below; returning
        // false leaves the event unconsumed.
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openContextMenu(photoViewAttacher.getImageView());
                return false;
            }
        });

        // Null when the caller sent no bitmap, which leads to the placeholder branch at the end of
        // onCreate.
        final Bitmap intentBitmap = getIntent().getParcelableExtra("profile_pic_bitmap");

        registerForContextMenu(photoViewAttacher.getImageView());

        // some time we don't have image from intent
        // so we use the default image
        if (intentBitmap != null) {

            // Every step that shows or caches the picture runs only after WRITE_EXTERNAL_STORAGE
            // is granted; on denial the listener does nothing, so the passed bitmap is never
            // displayed.
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            progressBar.setVisibility(View.VISIBLE);

                            // The passed bitmap is shown right away while the spinner stays up;
                            // update() makes the attacher refresh its zoom state for the new
                            // drawable.
                            imageView.setImageBitmap(intentBitmap);
                            photoViewAttacher.update();


                            // The flag stays false until deleteOldFiles first runs and sets it, so
                            // the cache folder is emptied only on the first open; later opens keep
                            // cached pictures and just set the flag again.
                            if (PreferenceUtils.isProfilePicExists(false) == false) {
                                deleteOldFiles();
                            } else {
                                PreferenceUtils.setProfilePicExists(true);
                            }

                            try {

                                userId = getIntent().getStringExtra("user_id");
                                userName = getIntent().getStringExtra("user_name");

                                // Builds the same folder path as deleteOldFiles; mkdir creates
                                // only the last level, so the app-name folder must already exist,
                                // and deleteOldFiles creates both levels with mkdirs.
                                File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
                                File file = new File(imageDir.getAbsolutePath() + File.separator + "Flochat profile pic");
                                if (!file.exists()) {
                                    file.mkdir();
                                }

                                // With user id 42 this resolves to .../<app_name>/Flochat profile
                                // pic/42.jpg; an existing file counts as a cache hit and skips the
                                // download.
                                downloadingFile = new File(file, userId + ".jpg");

                                if (downloadingFile.exists() == false) {

                                    // The transfer runs asynchronously and reports back through
                                    // the listener; the spinner stays visible until a terminal
                                    // state or an error arrives.
                                    Utility.downloadCompressedToAmazon1280(ProfilePicActivity.this, downloadingFile, userId)
                                            .setTransferListener(new TransferListener() {
                                        @Override
                                        public void onStateChanged(int id, TransferState state) {

                                            // On failure the intent bitmap stays on screen, and
                                            // it also becomes the save target.
                                            if (state.equals(TransferState.FAILED)) {

                                                progressBar.setVisibility(View.GONE);

                                                bitmap = intentBitmap;

                                            }

                                            // Decodes the downloaded file and puts it on screen in
                                            // place of the passed bitmap, only if the file is
                                            // actually present.
                                            if (state.equals(TransferState.COMPLETED)) {

                                                progressBar.setVisibility(View.GONE);

                                                if (downloadingFile.exists()) {
                                                    bitmap = BitmapFactory.decodeFile(downloadingFile.getAbsolutePath());
                                                    imageView.setImageBitmap(bitmap);

                                                    photoViewAttacher.update();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                            Timber.d(">>>> in progress");
                                        }

                                        // Errors take the same fallback as FAILED: hide the
                                        // spinner and make the passed bitmap the save target.
                                        @Override
                                        public void onError(int id, Exception ex) {

                                            progressBar.setVisibility(View.GONE);

                                            bitmap = intentBitmap;
                                        }
                                    });

                                } else {
                                    // Cache hit: decodes the stored file on this thread and shows
                                    // it in place of the passed bitmap.
                                    progressBar.setVisibility(View.GONE);

                                    bitmap = BitmapFactory.decodeFile(downloadingFile.getAbsolutePath());
                                    imageView.setImageBitmap(bitmap);

                                    photoViewAttacher.update();

                                }

                            } catch (Exception ex) {

                                // Any exception while building paths or starting the transfer
                                // falls back to the passed bitmap, matching the transfer failure
                                // paths.
                                progressBar.setVisibility(View.GONE);

                                bitmap = intentBitmap;

                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Goes straight on to the system permission dialog without showing a
                            // rationale.
                            token.continuePermissionRequest();
                        }
                    }).check();

        } else {

            // No bitmap in the intent: shows the bundled placeholder and tells the user; no
            // permission request or download happens.
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
            photoViewAttacher.update();

            Utility.showToast(this, getResources().getString(R.string.profile_pic_no_image));

        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the menu holding menuitem_save for the image view registered in onCreate.
        inflater.inflate(R.menu.context_menu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        // Only the save item is handled, but true is returned for every item, so any selection
        // counts as consumed.
        if (menuItem.getItemId() == R.id.menuitem_save) {

            Dexter.withActivity(ProfilePicActivity.this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            // Names the copy by current milliseconds, e.g. 1234567890123 becomes
                            // 1234567890123.jpg, so saves made in different milliseconds get
                            // separate files.
                            String uniqueFileName = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                            // Writes whatever bitmap holds at tap time: the downloaded or cached
                            // picture, or the passed one after a failure.
                            Utility.savePicture(bitmap, uniqueFileName, ProfilePicActivity.this);

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {

                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Deletes old files from the profile pic folder, keeping .nomedia
     */
    private void deleteOldFiles() {

        File externalStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        File downloadDirectory = new File(externalStorage.getAbsolutePath() + File.separator + "Flochat profile pic");

        if (!downloadDirectory.exists()) {
            downloadDirectory.mkdirs();
        }

        // list() returns bare names, not paths, so each is joined to downloadDirectory below
        // before deleting.
        ArrayList<String> fileNames = new ArrayList<String>(Arrays.asList(downloadDirectory.list()));

        for (String n : fileNames) {

            // .nomedia is kept so media scanners go on ignoring this folder.
            if (n.equals(".nomedia")) continue;

            File file = new File(downloadDirectory, n);
            if (file.exists()) {
                // Deletes top-level entries only; File.delete returns false and leaves any
                // non-empty subfolder in place.
                file.delete();
            }
        }

        // to indicate image download folder is created
        PreferenceUtils.setProfilePicExists(true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
