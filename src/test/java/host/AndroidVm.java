/*
 * A JUnit RunListener that sets java.vm.name to Dalvik when the run starts, before any test class
 * is loaded, so libraries reading that property behave as they do on a device.
 */
package host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part: the VM name of Android, set before any test runs. Libraries ask it to tell a device (Retrofit hands
 * enqueue() answers to the main looper only there); on the host JVM they would run on OkHttp's thread.
 */
public class AndroidVm extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
