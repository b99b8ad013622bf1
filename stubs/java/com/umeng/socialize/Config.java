// Stand-in for UMeng share's Config (com.umeng.socialize): the dialog the app hands in; the stand-in shows none.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
