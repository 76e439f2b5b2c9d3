/*
 * Part of the small replacement for the boom menu library, which no registry serves: told which
 * button of the opened menu was tapped.
 */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {

    void onBoomButtonClick(int index);
}
