package shopserver;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the shop server stand-in (stubs/server) as its own JVM process once per test JVM, the way start.sh does
 * (with the shop PHONE registered, password PASSWORD, and the data files in src/test/resources/server), and stops it when the JVM exits. Its console goes to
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
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, "shopserver.ShopServer", PHONE + ":" + PASSWORD));
        // The tests' data files: src/test/resources/server/KIND.json is handed on as KIND=FILE.
        File[] data = new File("src/test/resources/server").listFiles();
        for (File file : data == null ? new File[0] : data) {
            command.add(file.getName().replaceFirst("\\.json$", "") + "=" + file.getPath());
        }
        Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(LOG).start();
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
