package shopserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts the shop server stand-in (stubs/server) as its own JVM process once per test JVM, the way start.sh does
 * (with the shop PHONE registered, password PASSWORD), and stops it when the JVM exits. Its console goes to
 * target/shop-server.log.
 */
public final class ShopServerProcess {
    private static final File LOG = new File("target/shop-server.log");
    public static final String PHONE = "13800138000";
    public static final String PASSWORD = "123456";

    private ShopServerProcess() {
    }

    public static synchronized void ensureStarted() throws Exception {
        // A system property, not a field: Robolectric loads this class again in each sandbox.
        if (System.getProperty("shopserver.started") != null) {
            return;
        }
        String cp = "target/test-classes" + File.pathSeparator
                + Files.readString(new File("target/server.classpath").toPath()).trim();
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, "shopserver.ShopServer", PHONE + ":" + PASSWORD).redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty("shopserver.started", "true");
        for (int port : new int[] {80, 443}) {
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (!server.isAlive() || tries > 200) {
                        throw new IllegalStateException("shop server did not start: " + Files.readString(LOG.toPath()));
                    }
                    Thread.sleep(50);
                }
            }
        }
    }

    /** The last SMS code the server printed for this phone, or null. */
    public static String smsCode(String phone) throws IOException {
        String code = null;
        String prefix = "SMS code for " + phone + ": ";
        for (String line : Files.readAllLines(LOG.toPath())) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }
}
