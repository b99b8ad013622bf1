package com.example.testpic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.base.BaseActivity;
import com.valteren.mystore.R;

/**
 * Shows one of the form's pictures (RuntBimp, number "ID" of the covers when "isCover", else of the detail
 * pictures); it can be deleted unless the product is a distributed one ("isdis").
 */
public class RuntPhotoActivity extends BaseActivity {
	private boolean isCover;
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_photo);
		setTitleBar(100);
		isCover = getIntent().getBooleanExtra("isCover", false);
		id = getIntent().getIntExtra("ID", 0);
		((ImageView) findViewById(R.id.photo_image))
				.setImageBitmap((isCover ? RuntBimp.bmpCover : RuntBimp.bmp).get(id));
		View delete = findViewById(R.id.photo_delete);
		delete.setVisibility(getIntent().getBooleanExtra("isdis", false) ? View.GONE : View.VISIBLE);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.photo_delete) {
			if (isCover) {
				RuntBimp.drrCover.remove(id);
				RuntBimp.bmpCover.remove(id);
				RuntBimp.filsCover.remove(id);
				RuntBimp.maxCover--;
			} else {
				RuntBimp.drr.remove(id);
				RuntBimp.bmp.remove(id);
				RuntBimp.filsImgs.remove(id);
				RuntBimp.max--;
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
