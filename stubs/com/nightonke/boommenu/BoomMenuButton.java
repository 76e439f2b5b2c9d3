/*
 * Part of the small replacement for the boom menu library, which no registry serves: a button
 * that, when tapped, opens a menu of the rows its added builders make, one under the other.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnemex.call.blocker.R;
import com.nightonke.boommenu.BoomButtons.HamButton;

import java.util.ArrayList;

public class BoomMenuButton extends Button {

    private final PiecePlaceEnum piecePlaceEnum;
    private final ArrayList<HamButton.Builder> builders = new ArrayList<>();

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoomMenuButton);
        piecePlaceEnum = PiecePlaceEnum.values()[a.getInt(R.styleable.BoomMenuButton_bmb_piecePlaceEnum, 0)];
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boom();
            }
        });
    }

    public PiecePlaceEnum getPiecePlaceEnum() {
        return piecePlaceEnum;
    }

    public void addBuilder(HamButton.Builder builder) {
        builders.add(builder);
    }

    private void boom() {
        // Unlike the library's animated boom, this stub opens a plain dialog listing every added
        // builder's row in the order the builders were added, and tapping a row closes the dialog.
        final Dialog menu = new Dialog(getContext());
        LinearLayout rows = new LinearLayout(getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builders.size(); i++) {
            rows.addView(builders.get(i).build(getContext(), i, new Runnable() {
                @Override
                public void run() {
                    menu.dismiss();
                }
            }));
        }
        menu.setContentView(rows);
        menu.show();
    }
}
