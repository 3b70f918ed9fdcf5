/*
 * Runs each test class the way MicroEmulator runs the game. The first runner sets up a headless
 * emulator and a MIDlet class loader over the build's class folders and keeps that loader in a
 * static field. Every runner then hands JUnit its test class as loaded by that loader, so the test
 * and the game classes it touches share the emulator's resources and record store.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.log.Logger;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class the way MicroEmulator runs the game: a headless 240x320 device with an
 * in-memory record store, and the test and game classes loaded through MicroEmulator's MIDlet
 * class loader, so that resources, images, fonts and record stores behave as in the emulator.
 */
public class EmuRunner extends BlockJUnit4ClassRunner {
    private static ClassLoader loader;

    public EmuRunner(Class<?> testClass) throws Exception {
        super(midletClass(testClass));
    }

    /**
     * Synchronized together with the null check, so the emulator is set up once, by the first
     * runner, and every later test class shares the same loader.
     */
    private static synchronized Class<?> midletClass(Class<?> testClass) throws Exception {
        if (loader == null) {
            Logger.setLocationEnabled(false);
            Headless headless = new Headless();
            // Headless keeps its emulator in a private field, which is read here so that its
            // parameters can be set directly.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(headless);
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320"));
            emulator.initParams(args, new DeviceEntry("Resizable device", null,
                    "org/microemu/device/resizable/device.xml", true, false), J2SEDevice.class);
            MIDletClassLoader midletLoader = new MIDletClassLoader(EmuRunner.class.getClassLoader()) {
                // JUnit and Hamcrest come from the parent loader, so the annotations and assertion
                // errors are the same classes the runner knows; otherwise the runner would find no
                // @Test methods.
                public boolean classLoadByParent(String className) {
                    return className.startsWith("org.junit.") || className.startsWith("org.hamcrest.")
                            || super.classLoadByParent(className);
                }
            };
            midletLoader.disableClassPreporcessing(Injected.class);
            midletLoader.disableClassPreporcessing(MIDletThread.class);
            midletLoader.disableClassPreporcessing(MIDletTimer.class);
            midletLoader.disableClassPreporcessing(MIDletTimerTask.class);
            // Relative to the working directory: the main and test output folders of the build.
            midletLoader.addURL(new File("target/classes").toURI().toURL());
            midletLoader.addURL(new File("target/test-classes").toURI().toURL());
            // Resources, the thread's MIDlet context and the record store are wired up before any
            // test class is loaded.
            MIDletResourceLoader.classLoader = midletLoader;
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
            loader = midletLoader;
        }
        // The runner gets the test class as this loader defines it, so its game classes and
        // resources come through the emulator.
        return loader.loadClass(testClass.getName());
    }
}
