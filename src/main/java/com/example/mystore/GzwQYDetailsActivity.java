/*
 * Shows the bank account setup layout with its title bar and passes ZFB_VIEW to the base class's
 * setAccountView; all other behaviour comes from GzwExtractBaseActivity.
 */
package com.example.mystore;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.example.base.GzwExtractBaseActivity;
import com.valteren.mystore.R;

public class GzwQYDetailsActivity extends GzwExtractBaseActivity {
    private EditText qy_details_et1, qy_details_et2, details_et2, details_et5;
    private Button details_but;
    private String bank, bank_NO, token, name, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_set_bank_account);
        setTitleBar(100);
        setAccountView(ZFB_VIEW);

    }
}
