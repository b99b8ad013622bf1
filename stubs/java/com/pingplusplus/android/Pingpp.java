// Stand-in for the Ping++ payment SDK (com.pingplusplus.android): pays nothing; PaymentActivity answers "cancel".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    /** The caller's onActivityResult gets REQUEST_CODE_PAYMENT, RESULT_OK and pay_result "cancel". */
    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
    }
}
