package com.brirorel.android.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Draws small shapes as bitmaps for image views.
 */
public class BitmapManager {

    /**
     * Sets a filled circle of the given colour, sizePx wide and high, as the view's image (the
     * status dot of a reservation).
     */
    public static void createCircleBitMap(Context context, ImageView imageView, int color, int sizePx) {
        int size = Math.max(sizePx, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        imageView.setImageBitmap(bitmap);
    }
}
