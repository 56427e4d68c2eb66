/*
 * Paints a light grey background, then random dark noise lines and the code's characters, each in
 * an equal-width cell with a random colour and tilt. The randomness is drawn anew on every redraw,
 * so the picture changes whenever the view is invalidated. setCode stores the text and requests
 * that redraw.
 */
package com.lannovan.cmzc.widget.verifycode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Captcha picture of the code the server issued (setCode): the characters drawn in turn with small
 * tilts and colours over a few noise lines. A tap is handled by the owner (asks for a new code).
 */
public class VerifyCode extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private String code = "";

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setFakeBoldText(true);
        linePaint.setStrokeWidth(2);
    }

    public void setCode(String code) {
        this.code = code;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawColor(Color.rgb(238, 238, 238));
        // An empty code leaves only the background and also keeps the cell width below from
        // dividing by zero.
        if (code.isEmpty()) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            linePaint.setColor(randomColor());
            // The +1 lets a line end on the right or bottom edge, and keeps nextInt valid when a
            // size is 0.
            canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
                    random.nextInt(width + 1), random.nextInt(height + 1), linePaint);
        }
        // For example, a 200 px width and 4 characters give 50 px cells; with a 60 px height the
        // text size becomes min(50, 60) × 0.8 = 40.
        float cell = (float) width / code.length();
        textPaint.setTextSize(Math.min(cell, height) * 0.8f);
        for (int i = 0; i < code.length(); i++) {
            textPaint.setColor(randomColor());
            canvas.save();
            float x = cell * i + cell * 0.15f;
            float y = height * 0.75f;
            // Rotates by a whole number of degrees from −15 to 15 around the cell centre.
            canvas.rotate(random.nextInt(31) - 15, x + cell / 2, height / 2f);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, textPaint);
            canvas.restore();
        }
    }

    private int randomColor() {
        // Each channel stays below 160, so the colours remain darker than the 238 background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
