/*
 * Stops the shared music player when a call starts ringing or is answered, and ignores the idle
 * state. One lazily created instance owns a single listener. registerListener subscribes that
 * listener to call-state changes, and UnRegisterListener passes LISTEN_NONE, which removes the
 * same listener object.
 */
package com.torvavel;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Listens to the phone's call state and stops the music while a call rings or is taken.
 */
public class HandlePhoneCall {
    private static HandlePhoneCall instance;
    private final String TAG = getClass().getName();
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                DailyApplication.getInstance().stopPlayer();
            }
        }
    };

    public static HandlePhoneCall getInstance() {
        if (instance == null) {
            instance = new HandlePhoneCall();
        }
        return instance;
    }

    public void registerListener(Context context, Activity activity) {
        listen(context, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void UnRegisterListener(Activity activity) {
        listen(activity, PhoneStateListener.LISTEN_NONE);
    }

    private void listen(Context context, int events) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from getting the service or registering is logged rather than thrown,
            // so callers carry on without call handling.
            telephonyManager.listen(phoneStateListener, events);
        } catch (Exception e) {
            Log.e(TAG, "listen: " + e);
        }
    }
}
