/*
 * Loads the picture at FILE_PATH into the background view, lets stickers be laid over it in
 * extrasContainer, and renders container as a whole into one JPEG when the user saves, shares,
 * sends or submits. writePicture is the shared first step of all four actions. save then reports
 * the miles itself and closes. submit starts FileUploadService and relies on uploadReceiver,
 * registered in onCreate and unregistered in onDestroy, to close the screen or show an error.
 * addMilesModel and finalFilename are fixed in onCreate and reused by every action.
 */
package com.obrivia.app.features.stitch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.models.teleport.TeleportAddMilesModel;
import com.obrivia.app.models.teleport.TeleportResponseModel;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingleMediaScanner;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.fileUploadDownload.FileModel;
import com.obrivia.app.utils.fileUploadDownload.FileUploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finishing a teleport picture ("FILE_PATH", taken on the teleport screen): stickers from
 * BottomSheetStitchSticker can be put on it, dragged about and dropped on the trash. The picture
 * as shown is then saved to the gallery, shared, sent to a chat or submitted; saving and
 * submitting count the teleport's miles, a submission for the challenge it was taken for.
 */
public class TeleportImageProcessingActivity extends AppCompatActivity {

    /**
     * container is what gets drawn into the output file, so everything inside it, the picture and
     * the stickers, ends up in the JPEG. extrasContainer holds only the stickers.
     */
    private RelativeLayout container;
    private RelativeLayout extrasContainer;
    private ImageView trashView;
    private ImageView pictureView;

    /**
     * Chosen once per screen, so repeated saves, shares or submits all rewrite the same file.
     */
    private String finalFilename;
    /**
     * Built once. save writes imageId and the upload flag into it, and submit passes it to the
     * upload service.
     */
    private TeleportAddMilesModel addMilesModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stitch_image_editing);
        new SingletonCleverTap("Teleport - Landed on Post Process Screen", "Clicked");

        container = (RelativeLayout) findViewById(R.id.container);
        extrasContainer = (RelativeLayout) findViewById(R.id.extras_container);
        trashView = (ImageView) findViewById(R.id.imageview_trash);
        pictureView = (ImageView) findViewById(R.id.background_wrapper);
        // this editor has no text tool and no stitch cut-out
        findViewById(R.id.imagebutton_text).setVisibility(View.GONE);
        findViewById(R.id.include1).setVisibility(View.GONE);
        findViewById(R.id.foreground_wrapper).setVisibility(View.GONE);
        // The trash stays hidden until a sticker is touched.
        trashView.setVisibility(View.GONE);

        String filePath = getIntent().getStringExtra("FILE_PATH");
        // A missing path or an unreadable file both give a null bitmap.
        Bitmap picture = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (picture == null) {
            Toast.makeText(this, getString(R.string.file_doesnot_exist_err_msg), Toast.LENGTH_SHORT).show();
            // Returns before any listener or receiver is set up, so a failed load leaves nothing
            // registered.
            finish();
            return;
        }
        pictureView.setImageBitmap(picture);

        // For example, user id "u1" at millis 12345 gives "u1_12345.jpeg".
        finalFilename = PreferenceUtils.getCurrentUserId("") + "_" + System.currentTimeMillis() + ".jpeg";
        addMilesModel = buildAddMilesModel();

        TextView submit = (TextView) findViewById(R.id.imagebutton_submit);
        // A challenge id of 0, the default when the extra is absent, means no challenge, so the
        // button reads plain SUBMIT.
        submit.setText(addMilesModel.getChallengeId() != 0 ? "SUBMIT CHALLENGE" : "SUBMIT");

        findViewById(R.id.imagebutton_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is created on every tap. createSticker is public and is not called
                // from inside this class.
                BottomSheetStitchSticker bottomSheetStitchSticker = new BottomSheetStitchSticker();
                bottomSheetStitchSticker.show(getSupportFragmentManager(), bottomSheetStitchSticker.getTag());
            }
        });
        findViewById(R.id.imagebutton_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.imagebutton_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(R.id.imagebutton_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToChat();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any local broadcast with these actions reaches this screen while it lives, whoever sends
        // it. API_SUCCESS and API_FAILURE close it, and upload_failed shows a toast.
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_failed");
        filter.addAction("API_SUCCESS");
        filter.addAction("API_FAILURE");
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
    }

    /**
     * The receiver defaults to the current user when RECEIVER_ID is absent. The user's coordinates
     * come from stored values defaulting to "0.0", while the receiver's are always "0.0". The
     * challenge name becomes "" when absent, and stitch is always false on this screen.
     */
    private TeleportAddMilesModel buildAddMilesModel() {
        TeleportAddMilesModel model = new TeleportAddMilesModel();
        String receiverId = getIntent().getStringExtra("RECEIVER_ID");
        model.setRecieverId(receiverId == null ? PreferenceUtils.getCurrentUserId("") : receiverId);
        model.setUserLat(PreferenceUtils.getDummyLat("0.0"));
        model.setUserLong(PreferenceUtils.getDummyLon("0.0"));
        model.setRecieverLat("0.0");
        model.setRecieverLong("0.0");
        model.setChallengeId(getIntent().getIntExtra("TELEPORT_CHALLENGE_ID", 0));
        String challengeName = getIntent().getStringExtra("TELEPORT_CHALLENGE_NAME");
        model.setChallengeName(challengeName == null ? "" : challengeName);
        model.setStitch(false);
        return model;
    }

    /**
     * Puts a sticker on the picture. It follows the finger and is removed when let go over the
     * trash.
     */
    public void createSticker(String imageString) {
        final ImageView sticker = new ImageView(this);
        Glide.with(this).load(imageString).into(sticker);
        // 196 dp converted to pixels. At density 2.0 the sticker is a 392 px square.
        int size = (int) (196 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // Every sticker starts centred. Dragging then moves it with setX and setY on top of that
        // layout position.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setOnTouchListener(new View.OnTouchListener() {
            // Offset from the finger to the sticker's top-left, taken at touch-down so the sticker
            // does not jump under the finger.
            float dx, dy;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raises this sticker above the others, and the trash above its siblings,
                        // while dragging.
                        view.bringToFront();
                        trashView.setVisibility(View.VISIBLE);
                        trashView.bringToFront();
                        // Example: view x 100 and rawX 250 give dx -150, so when the finger moves
                        // to 300 the view's x becomes 150. Screen and parent coordinates differ by
                        // a constant, so the offset still holds.
                        dx = view.getX() - event.getRawX();
                        dy = view.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setX(event.getRawX() + dx);
                        view.setY(event.getRawY() + dy);
                        // Half transparent while over the trash, showing that letting go will
                        // delete it.
                        view.setAlpha(isOverTrash(event) ? 0.5f : 1f);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isOverTrash(event)) {
                            // Removing the view drops the sticker from the output as well, since
                            // only what is inside container is drawn.
                            extrasContainer.removeView(view);
                        }
                        trashView.setVisibility(View.GONE);
                        break;
                }
                // Consuming every event, DOWN included, is what makes the following MOVE and UP
                // events arrive here.
                return true;
            }
        });
        extrasContainer.addView(sticker, params);
    }

    /**
     * Hit test in screen coordinates, since both getRawX/getRawY and getLocationOnScreen use them.
     * Edges count as inside. Example: a trash at (500, 1600) of size 100 contains the point (550,
     * 1650).
     */
    private boolean isOverTrash(MotionEvent event) {
        int[] location = new int[2];
        trashView.getLocationOnScreen(location);
        return event.getRawX() >= location[0] && event.getRawX() <= location[0] + trashView.getWidth()
                && event.getRawY() >= location[1] && event.getRawY() <= location[1] + trashView.getHeight();
    }

    /**
     * The picture with its stickers, as shown, written as this screen's JPEG in the app's images
     * folder; null when it cannot be written.
     */
    private File writePicture() {
        // Before layout the container has zero size and createBitmap would throw, so null is
        // returned instead.
        if (container.getWidth() == 0 || container.getHeight() == 0) {
            return null;
        }
        // Hidden before drawing so the trash icon never appears in the saved picture.
        trashView.setVisibility(View.GONE);
        Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing container renders the picture and every sticker at their current positions.
        container.draw(new Canvas(bitmap));

        // A folder named after the app under external storage, created on first use.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "Acme Images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File out = new File(dir, finalFilename);
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // Quality 100, the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file so a broken JPEG is not left behind.
            out.delete();
            return null;
        }
    }

    private FileModel fileModel(File file) {
        FileModel model = new FileModel();
        model.setFile(file);
        model.setFileName(file.getName());
        model.setFilePath(file.getPath());
        // time is the file name without ".jpeg". For "u1_12345.jpeg" it is "u1_12345".
        model.setTime(file.getName().replace(".jpeg", ""));
        return model;
    }

    private void save() {
        File file = writePicture();
        if (file == null) {
            Toast.makeText(this, getString(R.string.something_went_wrong_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        new SingleMediaScanner(this, file);
        // The name up to its first dot. "u1_12345.jpeg" gives "u1_12345".
        String imageId = file.getName().substring(0, file.getName().indexOf("."));
        addMilesModel.setImageId(imageId);
        addMilesModel.setUpload(false);
        new TeleportRequestPresenter().addTeleportMiles(new TeleportRequestPresenter.TeleportAddMiles() {
            @Override
            public void onSuccess(TeleportResponseModel teleportResponseModel) {
                // Success and failure of the miles call end the same way, because the picture is
                // already written by then.
                saved();
            }

            @Override
            public void onFailure(String message) {
                saved();
            }
        }, addMilesModel);
    }

    private void saved() {
        // The callback can arrive after the user has already closed the screen. This check keeps
        // it from toasting and finishing a second time.
        if (!isFinishing()) {
            Toast.makeText(this, "Saved successfully", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private Uri contentUri(File file) {
        // The authority must match a FileProvider declared for this app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(this, "com.myfileprovider." + getPackageName(), file);
    }

    private void share() {
        File file = writePicture();
        if (file == null) {
            Toast.makeText(this, getString(R.string.file_doesnot_exist_err_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // Lets the app chosen in the chooser read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri(file));
        startActivity(Intent.createChooser(shareIntent, "Share using Acme"));
    }

    private void sendToChat() {
        File file = writePicture();
        if (file == null) {
            // A write failure here ends without any message, unlike save and share.
            return;
        }
        // Hands the picture to SplashActivity as an ACTION_SEND carrying the content URI, the same
        // shape as a share arriving from another app.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(file));
        // NEW_TASK with CLEAR_TOP clears any activities above an existing SplashActivity in its
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Uploads the picture; the upload service counts the miles once it is up and answers with
     * API_SUCCESS or API_FAILURE, which closes this screen.
     */
    private void submit() {
        File file = writePicture();
        if (file == null) {
            return;
        }
        FileModel model = fileModel(file);
        model.setStatus("upload_started");
        Intent intent = new Intent(this, FileUploadService.class);
        Bundle extras = new Bundle();
        // Both models travel through the Bundle as Serializable objects, since putSerializable
        // accepts nothing else.
        extras.putSerializable("FILE MODEL", model);
        extras.putSerializable("ADD_MILES_MODEL", addMilesModel);
        intent.putExtras(extras);
        intent.putExtra("isStitch", false);
        // The service is started with the action "START" and the models as extras.
        intent.setAction("START");
        startService(intent);
    }

    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // upload_failed keeps the screen open so the user can submit again. API_SUCCESS and
            // API_FAILURE both close it.
            if (intent.getAction().equals("upload_failed")) {
                Toast.makeText(TeleportImageProcessingActivity.this, "Looks like something went wrong, try again", Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering keeps the local broadcast manager from holding this finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }
}
