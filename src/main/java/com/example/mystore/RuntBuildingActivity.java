/*
 * Shows a fixed screen that inflates runt_building_layout and sets up the title bar through
 * BaseActivity.
 */
package com.example.mystore;

import android.os.Bundle;

import com.example.base.BaseActivity;
import com.valteren.mystore.R;

public class RuntBuildingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runt_building_layout);
		setTitleBar(100);
		
	}

}
