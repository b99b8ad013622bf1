// Stands in for the Update module of the shop's server API: the published app version and its APK, which it
// serves under weshop/data/upload/app/. The APK is a placeholder made here at start (a zip with one note
// entry) that stands in for the published update package.
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class UpdateModule implements ShopServer.Module {
    /** Higher than the app's own versionCode (1), so the app offers the update. */
    private static final int VERSION_CODE = 2;
    private static final String APP = "mystore-" + VERSION_CODE + ".apk";

    UpdateModule() {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("placeholder.txt"));
            zip.write(("Stands in for version " + VERSION_CODE + " of the app.").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShopServer.STORE.files.put("weshop/data/upload/app/" + APP, apk.toByteArray());
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        if (!action.equals("appupdate")) {
            return null;
        }
        // No token check: the app sends the literal "token" here.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionCode", String.valueOf(VERSION_CODE));
        data.put("app", APP);
        return ShopServer.ok("", data);
    }
}
