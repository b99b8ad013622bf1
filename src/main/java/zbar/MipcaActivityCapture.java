package zbar;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.example.interfacese.RuntDialogTipOnclickListener;
import com.v2.ui.WebActivity;
import com.valteren.mystore.R;

/**
 * 扫一扫：相机预览帧交给 ZbarManager 解码（取画面中间的正方形）；网址用 WebActivity 打开，其它文字弹框显示
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private Camera mCamera;
    private Camera.Size mSize;
    private boolean mDecoding; // 正在解码一帧
    private boolean mDone;     // 已得到结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setTitleBar(100);
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mHolder.addCallback(this);
        // This only asks for permission. The camera is then opened by onRequestPermissionsResult
        // when the user grants it, or by onResume and surfaceCreated when permission was already
        // held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as on a cancelled request, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping so that no frame reaches onPreviewFrame for
            // a released camera; setting mCamera to null lets a later openCamera run again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        // mDone keeps the camera shut after a result, even if the screen resumes before it
        // finishes.
        if (mCamera != null || !mHasSurface || mDone
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open() returns null when there is no back-facing camera; that null then fails
            // on the next call and ends in the catch, as a busy camera does.
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            mSize = params.getPreviewSize();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive during a decode or after a result are dropped, not queued, so only
        // one decode runs at a time.
        if (mDecoding || mDone) {
            return;
        }
        mDecoding = true;
        final int width = mSize.width, height = mSize.height;
        // The crop is the largest centred square: for a 1280×720 preview, side is 720, the left
        // offset is (1280 − 720) / 2 = 280 and the top offset is 0.
        final int side = Math.min(width, height);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = new ZbarManager().decode(data, width, height, true,
                        (width - side) / 2, (height - side) / 2, side, side);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        // A null or empty result leaves the next frame to try again; isFinishing
                        // skips a decode that ends after the screen has started closing.
                        if (result != null && result.length() > 0 && !isFinishing()) {
                            handleDecode(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void handleDecode(String result) {
        // mDone is set before anything else so that a decode still running, and any later
        // openCamera call, is ignored.
        mDone = true;
        releaseCamera();
        Intent data = new Intent();
        data.putExtra("result", result);
        setResult(RESULT_OK, data);
        if (result.startsWith("http://") || result.startsWith("https://")) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.WEB_URL, result);
            intent.putExtra("title", "扫描结果");
            startActivity(intent);
            finish();
            return;
        }
        // OK does nothing itself; the dismiss listener below closes the screen however the dialog
        // goes away.
        showTipDialog("扫描结果", result, new RuntDialogTipOnclickListener(null) {
            @Override
            public void okClick() {
            }
        });
        reNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
