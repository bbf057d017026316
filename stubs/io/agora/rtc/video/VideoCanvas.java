// Stand-in for io.agora.rtc.video.VideoCanvas (Agora RTC SDK 2.x).
package io.agora.rtc.video;

import android.view.View;

/**
 * Where the video of one user is shown, and how it is fitted.
 */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int RENDER_MODE_ADAPTIVE = 3;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
