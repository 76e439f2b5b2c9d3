/*
 * Part of the small replacement for the boom menu library, which no registry serves: a Builder
 * holds one menu button's image, text, sub text, colour and listener, and makes its row.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HamButton {

    public static class Builder {
        private int normalImageRes;
        private int normalTextRes;
        private int subNormalTextRes;
        private int normalColor;
        private OnBMClickListener listener;

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalTextRes(int normalTextRes) {
            this.normalTextRes = normalTextRes;
            return this;
        }

        public Builder subNormalTextRes(int subNormalTextRes) {
            this.subNormalTextRes = subNormalTextRes;
            return this;
        }

        public Builder normalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder listener(OnBMClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The button's row; a tap runs onTap, then tells the listener the button's index.
         */
        public View build(Context context, final int index, final Runnable onTap) {
            // Unlike the library, whose buttons fly out of the menu button in an animation, this
            // stub returns a static row: the image beside the text and sub text, on the chosen
            // colour.
            LinearLayout row = new LinearLayout(context);
            row.setBackgroundColor(normalColor);
            row.setPadding(16, 16, 16, 16);
            ImageView image = new ImageView(context);
            image.setImageResource(normalImageRes);
            row.addView(image);
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setPadding(16, 0, 0, 0);
            text.setText(context.getString(normalTextRes) + "\n" + context.getString(subNormalTextRes));
            row.addView(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap.run();
                    if (listener != null) {
                        listener.onBoomButtonClick(index);
                    }
                }
            });
            return row;
        }
    }
}
