/*
 * Shows the user agreement layout, with the title bar set up by the base class using the value
 * 100.
 */
package com.example.mystore;

import android.os.Bundle;

import com.example.base.BaseActivity;
import com.valteren.mystore.R;

public class GzwAgreementActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzw_user_agreement_set);
		setTitleBar(100);
	}

}
