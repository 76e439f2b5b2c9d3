/*
 * Checks and requests the runtime permissions the blocker needs: phone state, placing calls,
 * contacts, call log and SMS. checkPermissions asks only when isPermissionAllowed finds at least
 * one of them missing. requestPermissions casts the stored context to Activity, so an instance
 * built from any other Context can check permissions but cannot request them. The answer comes
 * back to that activity's onRequestPermissionsResult, tagged with PERMISSIONS_CODE.
 */
package com.elnemex.call.blocker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {
    /**
     * The activity uses 23 to pick this request's result out of other permission results.
     */
    public static  int PERMISSIONS_CODE = 23;
    private Context mContext;
    public Permissions(Context context) {
        this.mContext = context;
    }

    public void checkPermissions() {
        if (!isPermissionAllowed()) {
            requestPermissions();
        }
    }

    public boolean isPermissionAllowed() {
        int resultReadPhoneState = ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_PHONE_STATE);
        int resultCallPhone = ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.CALL_PHONE);
        int resultReadContacts = ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_CONTACTS);
        int resultReadCallLog = ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_CALL_LOG);
        int resultReadSms = ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_SMS);

        // All five permissions have to be granted; a single denial makes this false and leads
        // checkPermissions to request them again.
        return resultReadPhoneState == PackageManager.PERMISSION_GRANTED &&
                resultCallPhone == PackageManager.PERMISSION_GRANTED &&
                resultReadContacts == PackageManager.PERMISSION_GRANTED &&
                resultReadCallLog == PackageManager.PERMISSION_GRANTED &&
                resultReadSms == PackageManager.PERMISSION_GRANTED;

    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions((Activity)this.mContext,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_SMS
                }, PERMISSIONS_CODE);
    }
}
