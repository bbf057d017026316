package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the program, as Android would: the stand-in servers run, the manifest's Application is
 * created by Robolectric, the launcher activity is started by its MAIN/LAUNCHER intent, and every activity and service
 * the program starts after it is started in turn. Prints each screen reached and saves a screenshot of the last one.
 * Run by the README's start command (not part of the test suite: its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.obrivia.app.application.MainApplication.class) // the manifest's (tests default to a plain one)
public class ProgramStart {
    private static final int SECONDS = Integer.getInteger("start.seconds", 10);
    private static final java.util.Map<ComponentName, android.app.Service> RUNNING = new java.util.HashMap<>();
    private static int startId;

    @Test
    public void start() throws Exception {
        local.LocalServers.ensureStarted();
        // the backend's side of the broker (group fan-out, device tokens)
        local.chat.BrokerRelay.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        for (int second = 0; second < SECONDS; second++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            startServices(app);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null) {
                screen = open(next);
            }
        }
        System.out.println("screen reached: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        saveScreenshot(screen, new File(System.getProperty("start.screenshot", "target/screen.png")));
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        // The services a screen starts while it is created run before it binds them (on start/resume).
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        startServices(RuntimeEnvironment.getApplication());
        controller.start().postCreate(null).resume().visible();
        System.out.println("screen opened: " + component.getClassName());
        return controller.get();
    }

    /**
     * Runs each service started so far: created once, then given the start command. Binding one
     * (Robolectric answers a bind with no binder unless told) gets the running service's binder.
     */
    private static void startServices(Application app) throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            android.app.Service service = RUNNING.get(component);
            if (service == null) {
                System.out.println("service started: " + component.getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type =
                        (Class<? extends android.app.Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, intent).create().get();
                RUNNING.put(component, service);
                android.os.IBinder binder = service.onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
                }
            }
            // Robolectric lists binds among the started intents too: each gets a start command
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private static void saveScreenshot(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
