/*
 * Shows a call as video tiles and lays them out again whenever VideoCallService broadcasts a new
 * participant map. Each map comes from the launching intent or an UPDATE_UI broadcast, and pairs
 * an app user id with an Agora uid. updateUI gives the current user's entry the local tile and the
 * other entries the remaining tiles. For each tile it binds to the running service to attach a
 * renderer, then sizes the chosen tiles from the root view's size. The static visibility flag, set
 * in onStart and onStop, tells the service whether to broadcast or to start this screen.
 */
package com.obrivia.app.features.callvideo;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrivia.app.R;
import com.obrivia.app.agora.openvcall.tracker.AGTrackerWrapper;
import com.obrivia.app.agora.ui.AGControlView;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Full-screen call screen with seven fixed video tiles. Tile 0 always shows the local user. Remote
 * users take tiles 1 to 6 in map iteration order; remote users beyond six get no tile.
 */
public class VideoCallActivity extends AppCompatActivity {

    private boolean isReceiverRegistered = false;
    private AGTrackerWrapper mTrackerWrapper;
    private AGControlView mControlView;
    /**
     * Read by VideoCallService to choose between broadcasting an update and launching this screen;
     * it is true only between onStart and onStop.
     */
    static boolean isActivityVisible = false;
    /**
     * Tiles in slot order: index 0 is face1 and indexes 1 to 6 are face2 to face7; onCreate fills
     * them.
     */
    FrameLayout[] faceLayouts = new FrameLayout[7];
    FrameLayout face1Layout;
    FrameLayout face2Layout;
    FrameLayout face3Layout;
    FrameLayout face4Layout;
    FrameLayout face5Layout;
    FrameLayout face6Layout;
    FrameLayout face7Layout;
    /**
     * Root view size in pixels, set once by the global layout listener and passed to
     * Utility.dimension; both are 0 until the first layout pass.
     */
    int layoutWidth = 0;
    int layoutHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: makeFullScreen calls requestWindowFeature, which the framework accepts
        // only before content is set, and it sets the content view that the findViewById calls
        // below rely on.
        makeFullScreen();
        final View root = findViewById(R.id.parent);
        ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
        // Records the root size once, after the first layout pass, and lays the tiles out again
        // with it. Until then both sizes are 0, which includes the updateUI call at the end of
        // onCreate.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutHeight =  root.getHeight();
                layoutWidth = root.getWidth();
                // The listener removal method took its current name in API 16; below that level
                // the older name is used.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                updateUI(getIntent());
            }
        });
        face1Layout = (FrameLayout) findViewById(R.id.face1);
        face2Layout = (FrameLayout) findViewById(R.id.face2);
        face3Layout = (FrameLayout) findViewById(R.id.face3);
        face4Layout = (FrameLayout) findViewById(R.id.face4);
        face5Layout = (FrameLayout) findViewById(R.id.face5);
        face6Layout = (FrameLayout) findViewById(R.id.face6);
        face7Layout = (FrameLayout) findViewById(R.id.face7);
        faceLayouts[0] = face1Layout;
        faceLayouts[1] = face2Layout;
        faceLayouts[2] = face3Layout;
        faceLayouts[3] = face4Layout;
        faceLayouts[4] = face5Layout;
        faceLayouts[5] = face6Layout;
        faceLayouts[6] = face7Layout;
        // mTrackerWrapper is given the resume, pause and destroy lifecycle calls in the methods
        // below.
        mTrackerWrapper = new AGTrackerWrapper(this, 1);
        mTrackerWrapper.onCreate(this);
        mControlView = (AGControlView) findViewById(R.id.camera_control_view);
        mControlView.setOnEventListener(mTrackerWrapper.initUIEventListener(null));
        // First pass with layoutWidth and layoutHeight still 0; the layout listener repeats it
        // once the size is known.
        updateUI(getIntent());
    }

    @Override
    protected void onResume() {
        // UPDATE_UI broadcasts are received only while the activity is resumed, so updates sent
        // while it is paused do not arrive here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoCallService.UPDATE_UI);
        LocalBroadcastManager.getInstance(VideoCallActivity.this).registerReceiver(receiver, filter);
        isReceiverRegistered = true;
        mTrackerWrapper.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (isReceiverRegistered)
            LocalBroadcastManager.getInstance(VideoCallActivity.this).unregisterReceiver(receiver);
        mTrackerWrapper.onPause(this);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityVisible = true; // On Activity Start set flag to true
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityVisible = false; // On Activity of Stop set flag to false
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTrackerWrapper.onDestroy(this);
    }


    @Override
    public void onBackPressed() {
        // A raised control panel is lowered, and the back press still goes on to the default
        // handling.
        if (mControlView.isLayoutUp) {
            mControlView.pullDownPanel();
        }
        super.onBackPressed();
    }

    /**
     * Reads the MAP extra (app user id to Agora uid) and gives each entry a tile. For example, if
     * {me=1, a=5, b=9} iterates as a, me, b, then a gets tile 1 with uid 5, me gets tile 0 as
     * local video with uid 1, and b gets tile 2 with uid 9. Tiles that are not reached keep what
     * they showed before. A missing MAP extra reaches copy as null and makes it throw.
     */
    private void updateUI(Intent intent) {
        HashMap<String, Integer> hash = (HashMap<String, Integer>) intent.getSerializableExtra("MAP");
        // Works on a copy, so removing entries while iterating leaves hash intact for
        // setupSpreadLayout.
        HashMap<String, Integer> clone = copy(hash);
        int i = 1;
        for (Iterator<Map.Entry<String, Integer>> it = clone.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> map = it.next();
            if (map.getKey().toString().equals(PreferenceUtils.getCurrentUserId(""))) {
                setupFace(faceLayouts[0], map.getValue(), true);
            } else if (i < faceLayouts.length) {
                setupFace(faceLayouts[i], map.getValue(), false);
                i++;
            }
            it.remove();
        }
        // setupSpreadLayout applies the same slot rule to a fresh copy to pick the tiles it sizes.
        setupSpreadLayout(copy(hash));
    }

    /**
     * Replaces any earlier renderer in the tile with a new TextureView that fills it, then passes
     * that view to the engine through the service.
     */
    private void setupFace(FrameLayout face, int idToView, boolean isLocal) {
        face.removeAllViews();
        TextureView video = RtcEngine.CreateRendererView(getBaseContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        video.setLayoutParams(params);
        face.addView(video);
        video.requestLayout();
        setupVideoCanvas(video, idToView, isLocal);
    }

    /**
     * Binds with flags 0, so no service is created here; onServiceConnected runs only while
     * VideoCallService is running. Each call makes its own connection, attaches the canvas in
     * hidden render mode (cropped to fill the view) and then unbinds.
     */
    void setupVideoCanvas(final TextureView textureView, final int idToView, final boolean isLocal) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
                VideoCallService service = (VideoCallService) ((VideoCallService.LocalBinder) serviceBinder).getService();
                if (isLocal) {
                    service.rtcEngine().setupLocalVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, idToView));
                } else {
                    service.rtcEngine().setupRemoteVideo(new VideoCanvas(textureView, VideoCanvas.RENDER_MODE_HIDDEN, idToView));
                }
                unbindService(this);
            }
        };
        Intent intent = new Intent(this, VideoCallService.class);
        bindService(intent, conn, 0);
    }


    /**
     * Collects the tiles that updateUI filled, with the local tile moved to the front, and asks
     * Utility.dimension for one bound per tile. Each bound is read as left margin, top margin,
     * width and height, so three entries yield tile 0, tile 1 and tile 2 with bounds 0, 1 and 2.
     * It runs with a 0 by 0 size until the root has been measured, and it empties the map passed
     * in.
     */
    private void setupSpreadLayout(HashMap<String, Integer> viewefDraw) {
        int index = 1;
        List<FrameLayout> acutalFaceLayouts = new ArrayList<>();
        for (Iterator it = viewefDraw.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> map = (Map.Entry<String, Integer>) it.next();
            String id = map.getKey().toString();
            if (id.equals(PreferenceUtils.getCurrentUserId(""))) {
                // Inserted at the front wherever it falls in iteration, so bound 0 always goes to
                // the local tile.
                acutalFaceLayouts.add(0, faceLayouts[0]);
            } else if (index < faceLayouts.length) {
                acutalFaceLayouts.add(faceLayouts[index]);
                index++;
            }
            it.remove();
        }
        List<List<Integer>> bound = Utility.dimension(acutalFaceLayouts.size(), layoutWidth, layoutHeight);
        for (int i = 0; i < acutalFaceLayouts.size(); i++) {
            FrameLayout frameLayout = acutalFaceLayouts.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = bound.get(i).get(0);
            params.topMargin = bound.get(i).get(1);
            params.width = bound.get(i).get(2);
            params.height = bound.get(i).get(3);
            frameLayout.setLayoutParams(params);
            frameLayout.requestLayout();
        }
    }


    /**
     * Registered in onResume and removed in onPause; each UPDATE_UI broadcast carries the
     * service's whole current map.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    private void makeFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the call screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_video_conference_calling);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Shallow copy into a new HashMap, with keys and Integer values shared; a null argument throws
     * NullPointerException.
     */
    public static HashMap<String, Integer> copy(HashMap<String, Integer> original) {
        HashMap<String, Integer> copy = new HashMap<>();
        for (Map.Entry<String, Integer> entry : original.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

}
