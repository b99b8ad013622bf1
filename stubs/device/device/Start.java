package device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the phone: starts the app under Robolectric and plays the steps of a script file, or of standard
 * input when none is given (see Device for the steps).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("device.script", args[0]);
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String script = System.getProperty("device.script");
        Device device = new Device(System.out);
        device.launch();
        try (BufferedReader in = new BufferedReader(script == null
                ? new InputStreamReader(System.in, "UTF-8") : new FileReader(script))) {
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    device.play(line);
                } catch (RuntimeException e) {
                    System.out.println("! " + e.getMessage());
                }
            }
        }
    }
}
