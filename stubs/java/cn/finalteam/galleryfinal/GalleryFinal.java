// Stand-in for GalleryFinal (cn.finalteam.galleryfinal): takes a photo or picks some from the gallery through
// PhotoPickActivity and hands their absolute paths to the callback, with the request code given.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    private static CoreConfig sCoreConfig;
    static int sRequestCode;
    static OnHanlderResultCallback sCallback;

    public static void init(CoreConfig coreConfig) {
        sCoreConfig = coreConfig;
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, 0, callback);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        open(requestCode, maxSize, callback);
    }

    /** maxSize 0 takes a photo with the camera. */
    private static void open(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        sRequestCode = requestCode;
        sCallback = callback;
        Context context = sCoreConfig.context;
        context.startActivity(new Intent(context, PhotoPickActivity.class).putExtra(PhotoPickActivity.MAX_SIZE, maxSize));
    }

    public interface OnHanlderResultCallback {

        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
