/*
 * Downloads the update package, from the URL kept in shared preferences, into update.apk under the
 * app's files directory on a background thread. The thread reports through handler: message 1
 * carries a percent, 2 means done and 3 means failure. Messages 2 and 3 also clear the
 * application's download flag. The progress bar then plays its success or error animation, and its
 * callbacks either open the package installer through a FileProvider URI or show a toast.
 */
package com.example.mystore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.application.MyApplication;
import com.example.base.BaseActivity;
import com.example.tool.SharedPreferencesUtil;
import com.example.view.downloadprogress.DownloadProgressBar;
import com.valteren.mystore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载管理：下载新版本安装包，显示进度，完成后打开安装
 */
public class NotificationUpdateActivity extends BaseActivity implements
		DownloadProgressBar.OnProgressUpdateListener {

	private DownloadProgressBar progressBar;
	private File apk;

	/**
	 * Created on the main thread, so the worker thread reaches the views only through these
	 * messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(msg.arg1);
				break;
			case 2:
				((MyApplication) getApplication()).setDownload(false);
				progressBar.playToSuccess();
				break;
			case 3:
				((MyApplication) getApplication()).setDownload(false);
				progressBar.playToError();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_update);
		setTitleBar(100);
		progressBar = (DownloadProgressBar) findViewById(R.id.download_progress);
		progressBar.setOnProgressUpdateListener(this);
		apk = new File(getFilesDir(), "update.apk");
		download(SharedPreferencesUtil.readDownloadUrl(this));
	}

	private void download(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Any status other than 200, including redirects, counts as a failure.
					if (conn.getResponseCode() != 200) {
						handler.sendEmptyMessage(3);
						return;
					}
					// getContentLength gives -1 when the server sends no length, and in that case
					// no progress message is sent.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							// done is a long and is multiplied as a long, so large files do not
							// overflow; 3,000,000 of 6,000,000 bytes gives 50.
							handler.obtainMessage(1, (int) (done * 100L / length), 0).sendToTarget();
						}
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	@Override
	public void onAnimationSuccess() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
				"application/vnd.android.package-archive");
		// The grant lets the installer read the file through the content URI, because the file
		// lies in the app's private storage.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}

	@Override
	public void onAnimationError() {
		Toast.makeText(this, "下载失败，请检查网络连接", Toast.LENGTH_SHORT).show();
	}
}
