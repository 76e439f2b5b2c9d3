package com.elnemex.call.blocker;

import android.content.Context;

/**
 * Made by SettingActivity, which calls nothing on it.
 */
public class SessionManager {

    public SessionManager(Context context) {
    }
}
