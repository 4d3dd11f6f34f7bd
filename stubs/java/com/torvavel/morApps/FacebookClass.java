package com.torvavel.morApps;

import android.content.Intent;

/**
 * Stand-in for the sign-in service's login helper, which is not rebuilt here. Nothing in this app
 * creates it; it only holds the callback manager that the activities hand results to.
 */
public class FacebookClass {
    public CallbackManager callbackManager;

    public interface CallbackManager {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
