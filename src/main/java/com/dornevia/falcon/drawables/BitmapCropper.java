/*
 * Center-crops a bitmap to a view's measured size. It scales the bitmap to cover both dimensions
 * while keeping its aspect ratio, cuts out the middle, and copies that onto a new ARGB_8888
 * bitmap, optionally tinted.
 */
package com.dornevia.falcon.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.dornevia.dua.R;

class BitmapCropper {

    public static Bitmap cropToView(View view, Bitmap bitmap, boolean isDarken) {
        return cropBitmap(view.getContext(), view.getMeasuredWidth(), view.getMeasuredHeight(), bitmap, isDarken);
    }

    private static Bitmap cropBitmap(Context context, int destWidth, int destHeight, Bitmap bitmap, boolean isDarker) {
        int scaledWidth = destWidth;
        // Width-fit is tried first. For example, 500x1000 into 400x400 scales to 400x800, then y =
        // (800-400)/2 = 200.
        int scaledHeight = (int) (bitmap.getHeight() * ((float) destWidth / bitmap.getWidth()));
        boolean needFullHeight = scaledHeight < destHeight;
        // When width-fit comes out too short, height-fit is used instead. For example, 1000x500
        // into 400x400 scales to 800x400, giving x = 200 and y = 0.
        if(needFullHeight) {
            scaledHeight = destHeight;
            scaledWidth = (int) (bitmap.getWidth() * ((float) destHeight / bitmap.getHeight()));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        int x = 0;
        int y = (scaled.getHeight() - destHeight) / 2;
        if(needFullHeight) {
            x = (scaled.getWidth() - destWidth) / 2;
            y = 0;
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(scaled, x, y, destWidth, destHeight);
            // createBitmap may hand back the same instance, and recycling it would free the bitmap
            // that is drawn below.
            if(scaled != cropped) {
                scaled.recycle();
            }

            Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(cropped, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            if(isDarker) {
                canvas.drawColor(context.getResources().getColor(R.color.blured_opacity, null));
            }
            return result;
        } catch (IllegalArgumentException e) {
            return scaled;
        }
    }
}
