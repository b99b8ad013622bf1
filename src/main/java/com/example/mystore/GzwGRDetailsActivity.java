/*
 * Bank account entry screen. onCreate sets the layout and title bar, then hands the form setup to
 * the base class by calling setAccountView with YH_VIEW.
 */
package com.example.mystore;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.example.base.GzwExtractBaseActivity;
import com.valteren.mystore.R;

public class GzwGRDetailsActivity extends GzwExtractBaseActivity {
	private String name;
	private Button details_but;
	private EditText details_et2;
	private EditText details_et3;
	private EditText details_et4;
	private EditText details_et5;
	private String bank;
	private String bank_NO;
	private String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.v2_set_bank_account);	
		setTitleBar(100);
		setAccountView(YH_VIEW);
		
	}
	
}
