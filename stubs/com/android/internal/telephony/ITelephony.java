/*
 * Stand-in for the device's hidden telephony interface, declaring only endCall(), which
 * CallReceiver calls. The device's own interface is what runs; this one only lets the app compile.
 */
package com.android.internal.telephony;

public interface ITelephony {

    boolean endCall();
}
