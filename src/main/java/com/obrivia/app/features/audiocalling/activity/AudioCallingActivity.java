/*
 * Runs an audio call screen. onCreate loads the layout, sets up a proximity sensor and a
 * screen-off wake lock, fills in the other party's picture, name and phone from the USER extra,
 * and asks for audio focus. It starts ForegroundService with the TO_ID extra once RECORD_AUDIO is
 * granted, either right away or from the permission callback. While the screen is open, proximity
 * readings hold the wake lock and hide the content when something is near, and the mute and
 * speaker buttons flip local flags and restyle themselves, sharing one Toast for feedback. A local
 * receiver bound in onResume/onPause opens a user-verification dialog on USER_INACTIVE, and
 * teardown abandons audio focus when finishing and releases the sensor and wake lock in onDestroy.
 */
package com.obrivia.app.features.audiocalling.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.audiocalling.services.ForegroundService;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import io.agora.rtc.RtcEngine;

public abstract class AudioCallingActivity extends BaseCallActivity implements SensorEventListener {

  /**
   * Passed to requestPermissions and matched in onRequestPermissionsResult; results under any
   * other code are ignored there.
   */
  private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;
  public static boolean initiator = false;

  /**
   * One Toast reused by showToast, so a new message replaces the previous one instead of queueing
   * behind it.
   */
  Toast toast;
  ImageView muteButton;
  private RtcEngine mRtcEngine;
  private SensorManager mSensorManager;
  private Sensor mProximity;
  private long startTime;
  private AudioManager audioManager;

  private String mRoomID = "", toId = "";
  private boolean isMicEnabled = true;
  ImageView speakerButton;
  private boolean isSpeakerEnabled;
  ImageView disconnectButton;
  private PowerManager powerManager;
  private PowerManager.WakeLock wakeLock;
  /**
   * onCreate overwrites this with PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK read by reflection;
   * if that lookup throws, the wake lock is never created.
   */
  private int proximityWakeLockLevel = 0x00000020;
  private Chronometer simpleChronometer;
  /**
   * Focus changes are ignored. The listener serves as the key for requestAudioFocus and
   * abandonAudioFocus, which must receive the same instance.
   */
  AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(int i) {

    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any button can be tapped, because showToast cancels and reuses it without a
    // null check.
    toast = Toast.makeText(this, "Text", Toast.LENGTH_SHORT);
    try {
      // Done inside a catch-all, so if the field is missing wakeLock stays null. onDestroy checks
      // for that, and onSensorChanged swallows the resulting exception.
      proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
      powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
      wakeLock = this.powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
    } catch (Throwable th) {
      // ignore
    }
    // Must precede the findViewById calls below, which return views from this layout.
    setContentView(R.layout.activity_call_outgoing_audio);
    try {
      mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
      mSensorManager.registerListener(this, mProximity,
          SensorManager.SENSOR_DELAY_NORMAL);
      // These flags share the try block with sensor setup, so an exception there also skips
      // showing over the lock screen and keeping the screen on.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } catch (Exception e) {
      e.printStackTrace();
    }
    disconnectButton = (ImageView) findViewById(R.id.imagebutton_disconnect);
    muteButton = (ImageView) findViewById(R.id.imagebutton_my_mute);
    speakerButton = (ImageView) findViewById(R.id.imagebutton_speaker);
    simpleChronometer = (Chronometer) findViewById(R.id.simpleChronometer);
    // With format "%s" the chronometer shows only the elapsed-time text.
    simpleChronometer.setFormat("%s");

    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int width = size.x;

    // Half of the screen width left after 84 dp. For example, at width 1080 px and density 2.0,
    // dpToPx(84) is 168.5, so (1080 − 168.5) / 2 = 455.75, truncated to 455.
    int floAvatarWidth = (int) ((width - dpToPx(84)) / 2);

    // When the extra is missing, toId stays "" and that empty value is still sent to the service.
    if (getIntent().getStringExtra("TO_ID") != null) {
      toId = getIntent().getStringExtra("TO_ID");
    }

    speakerButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Only the flag and the button's look change here. On shows the black icon on white; off
        // shows the white icon on a translucent background.
        if (isSpeakerEnabled) {
          isSpeakerEnabled = false;
          speakerButton.setImageDrawable(getResources().getDrawable(R.drawable.speaker_white_audio));
          speakerButton.setBackgroundColor(Color.parseColor("#66FFFFFF"));
          showToast(getResources().getString(R.string.speaker_off));
        } else {
          isSpeakerEnabled = true;
          speakerButton.setImageDrawable(
              getResources().getDrawable(R.drawable.speaker_black_audio));
          speakerButton.setBackgroundColor(Color.parseColor("#ffffff"));
          showToast(getResources().getString(R.string.speaker_on));
        }
      }
    });

    muteButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onLocalAudioMuteClicked();
      }
    });

    // When RECORD_AUDIO is missing, this fires the request and returns false, and the service is
    // started from onRequestPermissionsResult instead.
    if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO,
        PERMISSION_REQ_ID_RECORD_AUDIO)) {

      Intent serviceIntent = new Intent(this, ForegroundService.class).putExtra("TO_ID", toId);
      if (!ForegroundService.IS_SERVICE_RUNNING) {
        ForegroundService.IS_SERVICE_RUNNING = true;
      }
      startService(serviceIntent);
    }

    ImageView imageCaller = (ImageView) findViewById(R.id.caller_image);
    TextView textCaller = (TextView) findViewById(R.id.textview_header);
    TextView textCallerPhone = (TextView) findViewById(R.id.number);
    FloMember flo = null;
    // The extra may be absent, which is why every use below checks flo for null.
    flo = (FloMember) getIntent().getSerializableExtra("USER");
    // Picture priority: a non-empty base64 thumb first, then the stored placeholder keyed by the
    // member's placeholder number, then the placeholder stored under key "4".
    if (flo != null && flo.thumb != null && !flo.thumb.equals("")) {
      imageCaller.setImageBitmap(Utility.getBitmapFromBase64(flo.thumb));
    } else if (flo != null && flo.placeholder != 0) {
      imageCaller.setImageBitmap(Utility.getBitmapFromBase64(
          PreferenceUtils.getPlaceholder("" + flo.placeholder, "1")));
    } else {
      imageCaller.setImageBitmap(Utility
          .getBitmapFromBase64(PreferenceUtils.getPlaceholder("4", "1")));
    }

    // Falls back to "@" plus the username; with neither, the layout's own text stays.
    if (flo != null && flo.name != null && !flo.name.equals("")) {
      textCaller.setText(flo.name);
    } else if (flo != null && flo.username != null) {
      textCaller.setText("@" + flo.username);
    }
    // The literal text "null", in any letter case, counts as no phone and clears the field.
    if (flo != null && flo.phone != null && !flo.phone
        .equalsIgnoreCase("null") && !flo.phone.equals("")) {
      textCallerPhone.setText(flo.phone);
    } else {
      textCallerPhone.setText("");
    }
    audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      // Asks for transient focus on the music stream; onPause abandons it only once the activity
      // is finishing.
      audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    IntentFilter intentFilterWC = new IntentFilter();
    intentFilterWC.addAction("USER_INACTIVE");
    // Registered on every resume and removed on every pause, so the verify dialog can open only
    // while this screen is in front. super.onResume has already registered BaseCallActivity's own
    // receiver.
    LocalBroadcastManager.getInstance(this)
        .registerReceiver(receiver, intentFilterWC);
  }

  @Override public void onBackPressed() {

    super.onBackPressed();
  }

  @Override protected void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    // Focus is kept across pauses that don't end the activity and released only when it is going
    // away.
    if (isFinishing()) {
      if (audioManager != null && audioFocusListener != null) {
        audioManager.abandonAudioFocus(audioFocusListener);
      }
    }
  }

  /**
   * Returns true only if the permission is already granted. Otherwise it starts the asynchronous
   * request and returns false, and the answer arrives in onRequestPermissionsResult under
   * requestCode.
   */
  public boolean checkSelfPermission(String permission, int requestCode) {
    boolean havePermission = true;
    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
      havePermission = false;
    }
    return havePermission;
  }

  /**
   * Adding 0.5 makes a caller's int cast round to nearest. For example, 3 dp at density 1.5 gives
   * 4.5 + 0.5 = 5.0, which casts to 5.
   */
  public float dpToPx(float dp) {
    float px = dp * (getResources().getDisplayMetrics().density);
    return (px + 0.5f);
  }

  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQ_ID_RECORD_AUDIO: {
        // An empty grantResults, as when the request is interrupted, counts as a denial and closes
        // the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Intent serviceIntent = new Intent(this, ForegroundService.class).putExtra("TO_ID", toId);
          if (!ForegroundService.IS_SERVICE_RUNNING) {
            ForegroundService.IS_SERVICE_RUNNING = true;
          }
          startService(serviceIntent);
        } else {
          showLongToast(
              getResources().getString(R.string.excuse_please_permission_needed_for) +
                  Manifest.permission.RECORD_AUDIO);
          finish();
        }
        break;
      }
    }
  }

  /**
   * Posts to the UI thread, so it can be called from any thread. Unlike showToast, it builds a
   * fresh Toast each time.
   */
  public final void showLongToast(final String msg) {
    runOnUiThread(new Runnable() {
      @Override public void run() {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Only the isMicEnabled flag and the button's look change here. Muted shows the black icon on
   * white; unmuted shows the white icon on a translucent background.
   */
  public void onLocalAudioMuteClicked() {
    if (isMicEnabled) {
      isMicEnabled = false;
      muteButton.setImageDrawable(getResources().getDrawable(R.drawable.mute_black_audio));
      muteButton.setBackgroundColor(Color.parseColor("#ffffff"));

      showToast(getResources().getString(R.string.mic_off));
    } else {
      isMicEnabled = true;
      muteButton.setImageDrawable(getResources().getDrawable(R.drawable.mute_white_audio));
      muteButton.setBackgroundColor(Color.parseColor("#66FFFFFF"));
      showToast(getResources().getString(R.string.mic_off));
      showToast(getResources().getString(R.string.mic_on));
    }
  }

  /**
   * The view's selected state holds the on/off value. Selecting it multiplies in the color1 tint,
   * and deselecting clears the tint.
   */
  public void onSwitchSpeakerphoneClicked(View view) {
    ImageView iv = (ImageView) view;
    if (iv.isSelected()) {
      iv.setSelected(false);
      iv.clearColorFilter();
    } else {
      iv.setSelected(true);
      iv.setColorFilter(getResources().getColor(R.color.color1), PorterDuff.Mode.MULTIPLY);
    }
  }

  public void onEncCallClicked(View view) {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Relies on onCreate having set mSensorManager. The wake lock is released only if it exists
    // and is still held, since releasing an unheld lock throws.
    mSensorManager.unregisterListener(this);
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  @Override public void onSensorChanged(SensorEvent event) {
    try {
      Window window = getWindow();
      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      View mDecorView = window.getDecorView();
      // The first child of android.R.id.content is the root of the layout set in onCreate, which
      // the branches below hide or show.
      ViewGroup contentView = (ViewGroup) mDecorView.findViewById(android.R.id.content);
      View mChildView = contentView.getChildAt(0);
      // A reading at or beyond the sensor's maximum range counts as far. Any nearer value hides
      // the content and holds the wake lock.
      if (event.values[0] >= event.sensor.getMaximumRange()) {
        if (this.wakeLock.isHeld()) {
          this.wakeLock.release();
        }
        // Clears exactly the full-screen bit the other branch sets.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mChildView.setVisibility(View.VISIBLE);
      } else {
        if (!this.wakeLock.isHeld()) {
          // The 600000 ms timeout frees the lock after ten minutes even if no far reading arrives.
          this.wakeLock.acquire(600000);
        }
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mChildView.setVisibility(View.INVISIBLE);
      }
      // Flag changes reach the window only through setAttributes. Any exception in this method is
      // swallowed, so that reading leaves the window as it was.
      window.setAttributes(layoutParams);
    } catch (Exception e) {
    }
  }

  @Override public void onAccuracyChanged(Sensor sensor, int i) {

  }

  private void showToast(String mesg) {
    // Cancelling first removes any message still showing, so the new text appears at once.
    toast.cancel();
    toast.setText(mesg);
    toast.show();
  }

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Skips building the dialog once the activity is finishing, since a dialog needs a live
      // window.
      if (intent.getAction().equals("USER_INACTIVE") && !isFinishing()) {
        new DialogVerifyUser(AudioCallingActivity.this);
      }
    }
  };
}
