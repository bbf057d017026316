/*
 * Runs the whole app under Robolectric as one long test. It starts the local servers, the broker
 * relay and the assistant bot, gives the shadow package manager a front camera and the Play
 * services packages, opens the launch activity, and then runs a loop of SECONDS steps. Each step
 * sleeps 300 ms of real time and advances the main looper by one second. It then runs any newly
 * started services and either opens the next started activity, returns to the screen underneath
 * when the current one finishes, answers a permission prompt, or lets actAsUser make one scripted
 * move. The static fields RUNNING, BACK, ANSWERED and startId hold the state for the whole run.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
@Config(shadows = {PlayServicesLocation.class, PlayServicesLocation.Settings.class, PhoneGeocoder.class})
public class ProgramStart {
    // The number of loop steps: 30 by default, or the value of -Dstart.seconds.
    private static final int SECONDS = Integer.getInteger("start.seconds", 30);
    // Services by component, so a second start or bind reaches the same instance instead of
    // creating another.
    private static final java.util.Map<ComponentName, android.app.Service> RUNNING = new java.util.HashMap<>();
    // Incremented before every start command, so each onStartCommand gets a distinct startId
    // counting up from 1.
    private static int startId;
    // Screens left behind when a new one opened; the top one is popped when the current screen
    // finishes without starting another.
    private static final java.util.Deque<Activity> BACK = new java.util.ArrayDeque<>();

    @Test
    public void start() throws Exception {
        // The servers start first, so the launch activity's first requests have something to
        // answer them.
        local.LocalServers.ensureStarted();
        // the backend's side of the broker (group fan-out, device tokens) and the assistant bot
        local.chat.BrokerRelay.ensureStarted();
        local.chat.AssistantBot.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        // the phone's front camera, as a phone has one
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing in Robolectric's camera shadow.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
        // This must happen before the launch activity is created, so Play services checks made in
        // its onCreate find the packages installed.
        givePlayServices();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch);
        for (int second = 0; second < SECONDS; second++) {
            // a second of the program's clock, and some real time for the servers and the broker
            // (they answer on their own threads) to answer
            Thread.sleep(300);
            // Advances the program's clock by one second and runs whatever falls due in it;
            // without this, posted delays and timers never fire.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // Services started during this tick are created and started now, before any next
            // activity opens.
            startServices(app);
            // Activities started by the screen are taken first; those started from the application
            // context are checked only when the screen started none.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // An intent with no component is implicit and can't be opened here, so it is only
            // printed and the current screen stays.
            if (next != null && next.getComponent() == null) {
                // outside the app (the system's permission prompt, a share sheet, a web page)
                System.out.println("outside the app: " + next);
            } else if (next != null) {
                // The current screen is kept under the new one, so finishing the new one returns
                // to it.
                BACK.push(screen);
                screen = open(next);
            } else if (screen.isFinishing() && !BACK.isEmpty()) {
                // back to the screen underneath (a finished screen that started none)
                screen = BACK.pop();
            } else if (!answerPermissionPrompt(screen)) {
                actAsUser(screen);
            }
        }
        System.out.println("screen reached: " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : ""));
        // The screenshot path is target/screen.png by default, or the value of -Dstart.screenshot.
        saveScreenshot(screen, new File(System.getProperty("start.screenshot", "target/screen.png")));
    }

    /**
     * The person holding the phone, on a fresh install: one step a second through the intro,
     * signing up with a phone number and the code the backend texts (read from the stand-in, as
     * from an SMS), a username and gender, then past the contacts screen to the main screen.
     */
    private static void actAsUser(Activity screen) {
        Resources ids = screen.getResources();
        switch (screen.getClass().getSimpleName()) {
            case "OnboardingActivity":
                // The intro shows next until its last page, where done replaces it, so tapping
                // whichever is visible advances one page per tick.
                tap(screen, screen.findViewById(id(ids, "next")).getVisibility() == View.VISIBLE ? "next" : "done");
                break;
            case "RegistrationActivity":
                // The flipper page decides the step, one page per tick: 0 the number, 1 the code,
                // 2 the username, and any later page gender and finish.
                switch (((ViewFlipper) screen.findViewById(id(ids, "viewFlipper"))).getDisplayedChild()) {
                    case 0:
                        // PHONE without its first three characters (+91) is the national number;
                        // for example +919870001234 is typed as 9870001234.
                        type(screen, "phone_number", PHONE.substring(3));
                        tap(screen, "phone_next");
                        break;
                    case 1:
                        // The code is read for the same full number; while it is still null,
                        // nothing is typed and the step repeats on the next tick.
                        String code = local.LocalServers.ensureStarted().user.sentCode(PHONE);
                        if (code != null) {
                            type(screen, "dummy_otp", code);
                        }
                        break;
                    case 2:
                        // The username ends in PHONE's last four digits, e.g. newuser1234, so runs
                        // with different numbers ask for different usernames.
                        type(screen, "editText_username", "newuser" + PHONE.substring(PHONE.length() - 4));
                        tap(screen, "username_next");
                        break;
                    default:
                        // Both taps happen in one tick; tap idles the looper between them, so the
                        // gender choice is handled before get_started.
                        tap(screen, "male");
                        tap(screen, "get_started");
                        break;
                }
                break;
            case "InviteActivity":
                tap(screen, "skip");
                break;
            // Any other screen, the main screen included, gets no action, and the loop just lets
            // time pass.
            default:
                break;
        }
    }

    /**
     * The phone's Play services and the Play Store it comes with, at the version the app is built
     * against and signed with Google's certificate, as the Play services library checks them
     * (it takes the certificate from its own list of Google's).
     */
    public static void givePlayServices() throws ReflectiveOperationException {
        // The field and the method are not public, hence setAccessible. Element 0 of the static
        // array zzx is passed to getBytes to get the certificate bytes; if either member is
        // absent, the reflective call throws and the start fails.
        java.lang.reflect.Field known = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        known.setAccessible(true);
        java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        android.content.pm.Signature google = new android.content.pm.Signature((byte[]) bytes.invoke(((Object[]) known.get(null))[0]));
        // Both packages get the same signature and the library's own
        // GOOGLE_PLAY_SERVICES_VERSION_CODE, so a version check against the linked library finds
        // them current.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            android.content.pm.PackageInfo program = new android.content.pm.PackageInfo();
            program.packageName = name;
            program.versionCode = com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            program.signatures = new android.content.pm.Signature[]{google};
            program.applicationInfo = new android.content.pm.ApplicationInfo();
            program.applicationInfo.packageName = name;
            // They are installed into the shadow package manager that the app's Play services
            // checks query.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(program);
        }
    }

    /** The user allows what a screen asks for in the system's permission prompt. */
    private static boolean answerPermissionPrompt(Activity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // getLastRequestedPermission keeps returning the last request, so ANSWERED stops one
        // prompt from being answered on every tick; a new request is answered once in its turn.
        if (request == null || ANSWERED.contains(request)) {
            return false;
        }
        ANSWERED.add(request);
        System.out.println("user allows: " + java.util.Arrays.toString(request.requestedPermissions));
        // Permissions are granted before the callback, so a permission check inside
        // onRequestPermissionsResult already sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        int[] results = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    // It is static, so it lasts the whole run, like the other state of this class.
    private static final java.util.Set<Object> ANSWERED = new java.util.HashSet<>();

    // A fresh number per run: +91987 followed by the current milliseconds modulo 10,000,000,
    // padded to seven digits, so 1234 gives +919870001234. Different runs thus most likely sign up
    // with numbers that have no account yet.
    private static final String PHONE = "+91987" + String.format("%07d", System.currentTimeMillis() % 10000000);

    private static int id(Resources resources, String name) {
        // getIdentifier returns 0 for a name the package doesn't define.
        return resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private static void tap(Activity screen, String id) {
        View view = screen.findViewById(id(screen.getResources(), id));
        // A view missing from the current layout is skipped silently, so a scripted tap on another
        // page's button does nothing.
        if (view != null) {
            System.out.println("user taps: " + id);
            view.performClick();
            // a button takes the next tap only after this one is handled
            ShadowLooper.idleMainLooper();
        }
    }

    private static void type(Activity screen, String id, String text) {
        System.out.println("user types into " + id + ": " + text);
        ((TextView) screen.findViewById(id(screen.getResources(), id))).setText(text);
        // Runs anything posted in reaction to the new text before the next step, such as the code
        // check that RegistrationActivity starts from text changes.
        ShadowLooper.idleMainLooper();
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        // The services a screen starts while it is created run before it binds them (on start/resume).
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // startServices registers each started service's binder before start() runs, which is what
        // lets a bind made in onStart or onResume get it.
        startServices(RuntimeEnvironment.getApplication());
        // postCreate gets null, meaning no saved state, as on a fresh launch.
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
        // Drains every started-service intent queued since the last call, binds included, so each
        // is handled exactly once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                // another program's (Play services' bind): that program answers it itself
                continue;
            }
            // A component that is already running only gets another start command, never a second
            // onCreate.
            android.app.Service service = RUNNING.get(component);
            if (service == null) {
                System.out.println("service started: " + component.getClassName());
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> type =
                        (Class<? extends android.app.Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(type, intent).create().get();
                RUNNING.put(component, service);
                // onBind is called once, at creation, and its binder is registered for every later
                // bindService to that component; with a null binder, Robolectric's default answer
                // stays.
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
        // A root view not yet laid out has zero size, so 480 by 800 is used instead and
        // createBitmap never gets a zero dimension.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in GraphicsMode NATIVE.
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked, since it is false for a folder that already exists
        // too.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
