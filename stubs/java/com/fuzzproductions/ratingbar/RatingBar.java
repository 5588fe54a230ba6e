/*
 * Stand-in for the RatingBar view of com.fuzzproductions:ratingbar, which no served package
 * holds: it keeps the members the app calls and draws five stars, the filled drawable over the
 * empty one up to the rating (a part star for a fraction). It only shows a rating, as the app
 * uses it (setIsIndicator(true)); it takes no input.
 */
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class RatingBar extends View {
    private static final int STARS = 5;
    private Drawable empty;
    private Drawable filled;
    private float rating;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyDrawable(int res) {
        empty = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    public void setFilledDrawable(int res) {
        filled = ContextCompat.getDrawable(getContext(), res);
        invalidate();
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public void setIsIndicator(boolean indicator) {
        setClickable(!indicator);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = empty != null ? Math.max(empty.getIntrinsicHeight(), 0) : 0;
        int height = resolveSize(size, heightSpec);
        setMeasuredDimension(resolveSize(height * STARS, widthSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getHeight(), getWidth() / STARS);
        for (int i = 0; i < STARS; i++) {
            int left = i * size;
            draw(canvas, empty, left, size, size);
            float part = Math.max(0, Math.min(1, rating - i));
            if (part > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + Math.round(size * part), size);
                draw(canvas, filled, left, size, size);
                canvas.restore();
            }
        }
    }

    private static void draw(Canvas canvas, Drawable drawable, int left, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(left, 0, left + width, height);
            drawable.draw(canvas);
        }
    }
}
