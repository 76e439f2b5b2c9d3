/*
 * Part of the small replacement for the boom menu library, which no registry serves: how many
 * buttons a BoomMenuButton's menu has, as its layout's bmb_piecePlaceEnum gives it.
 */
package com.nightonke.boommenu;

public enum PiecePlaceEnum {
    HAM_1, HAM_2, HAM_3, HAM_4;

    public int pieceNumber() {
        return ordinal() + 1;
    }
}
