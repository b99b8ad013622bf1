package com.example.testpic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.example.base.BaseActivity;
import com.valteren.mystore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds one picture to the form's pictures (RuntBimp: the covers when "isCover", else the detail pictures): taken
 * with the camera or picked from the album, kept as a file under myimage/ until the form decodes it.
 */
public class RuntTestPicActivity extends BaseActivity {
	private static final int ALBUM = 1;
	private static final int CAMERA = 2;
	private boolean isCover;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_test_pic);
		setTitleBar(100);
		isCover = getIntent().getBooleanExtra("isCover", false);
		findViewById(R.id.btn_album).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		file = new File(Environment.getExternalStorageDirectory() + "/myimage/", System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		if (v.getId() == R.id.btn_album) {
			startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), ALBUM);
		} else if (v.getId() == R.id.btn_camera) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == ALBUM) {
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// at most 5 covers and 9 detail pictures, as the form's grids show them
		if (isCover && RuntBimp.drrCover.size() < 5) {
			RuntBimp.drrCover.add(file.getPath());
		} else if (!isCover && RuntBimp.drr.size() < 9) {
			RuntBimp.drr.add(file.getPath());
		}
		setResult(RESULT_OK);
		finish();
	}
}
