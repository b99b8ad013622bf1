package device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Stand-in for the phone's broadcast delivery: a receiver that an activity registered gets that activity as its
 * context, as on a phone, where Robolectric hands it the sender's. The app's receivers are inner classes of the
 * activity that registers them, so that activity is their enclosing instance.
 */
@Implements(BroadcastReceiver.class)
public class PhoneBroadcastReceiver extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver real;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        try {
            Field outer = real.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            if (outer.get(real) instanceof Activity) {
                context = (Activity) outer.get(real);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // not an activity's receiver: the sender's context, as given
        }
        super.onReceive(context, intent, abort);
    }
}
