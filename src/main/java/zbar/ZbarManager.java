/*
 * Loads the native zbar library once at class load; decode runs in native code.
 */
package zbar;

/**
 * 扫描二维码的
 */

public class ZbarManager {

    static {
        System.loadLibrary("zbar");
    }

    public native String decode(byte[] data, int width, int height,
                                boolean isCrop, int x, int y, int cwidth, int cheight);

}
