// Stand-in for GalleryFinal's picker screens (cn.finalteam.galleryfinal): sends ACTION_IMAGE_CAPTURE or
// ACTION_GET_CONTENT, copies what comes back to files of the app and reports their paths to GalleryFinal's callback.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoPickActivity extends Activity {

    static final String MAX_SIZE = "max_size";

    private int mMaxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxSize = getIntent().getIntExtra(MAX_SIZE, 0);
        if (savedInstanceState != null) {
            return;
        }
        // Hands off to the system camera or document picker, whereas GalleryFinal shows its own
        // photo grid. ACTION_IMAGE_CAPTURE with no EXTRA_OUTPUT returns only a small preview
        // bitmap, whereas GalleryFinal's camera saves the full photo to a file.
        Intent pick = mMaxSize == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxSize > 1);
        try {
            startActivityForResult(pick, 1);
        } catch (ActivityNotFoundException e) {
            GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, mMaxSize == 0 ? "打开相机失败" : "打开相册失败");
            finish();
        }
    }

    /** The camera answers with its preview bitmap, the gallery with one content uri or several (up to maxSize). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<PhotoInfo> photos = new ArrayList<>();
            ClipData clip = data.getClipData();
            // Picks beyond maxSize are dropped here without notice, whereas GalleryFinal's own
            // grid stops the user from selecting more.
            int count = mMaxSize == 0 || clip == null ? 1 : Math.min(clip.getItemCount(), mMaxSize);
            try {
                for (int i = 0; i < count; i++) {
                    File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + i + ".jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        if (mMaxSize == 0) {
                            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } else {
                            Uri uri = clip == null ? data.getData() : clip.getItemAt(i).getUri();
                            try (InputStream in = getContentResolver().openInputStream(uri)) {
                                byte[] buffer = new byte[8192];
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        }
                    }
                    PhotoInfo photo = new PhotoInfo();
                    photo.setPhotoPath(file.getAbsolutePath());
                    photos.add(photo);
                }
                GalleryFinal.sCallback.onHanlderSuccess(GalleryFinal.sRequestCode, photos);
            } catch (IOException e) {
                GalleryFinal.sCallback.onHanlderFailure(GalleryFinal.sRequestCode, "图片保存失败");
            }
        }
        finish();
    }
}
