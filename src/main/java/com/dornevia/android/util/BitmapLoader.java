/*
 * Loads an image from a content URI as a downsampled Bitmap turned upright by its EXIF
 * orientation. decodeSampledBitmap reads the whole stream into one byte array, then replays it
 * through three fresh streams: a bounds-only decode that feeds calculateInSampleSize, the real
 * decode at that sample size, and an EXIF read whose orientation goes to rotateAccordingToExif.
 * Read and decode failures are logged and give null.
 */
package com.dornevia.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.dornevia.android.util.log.LogDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class BitmapLoader {
    private static final String TAG = "d";

    private BitmapLoader() {
    }

    public static Bitmap load(Context context, Uri uri) {
        return decodeSampledBitmap(context, uri, 890, 1334);
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) {
        InputStream contentInput = null;
        ByteArrayInputStream boundsInput = null;
        ByteArrayInputStream decodeInput = null;
        ByteArrayInputStream exifInput = null;
        try {
            contentInput = context.getContentResolver().openInputStream(uri);
            // The bytes are buffered fully because they are read three times; a null stream from
            // the resolver makes requireNonNull throw NullPointerException, which the IOException
            // handler does not catch.
            byte[] uriBytes = StreamUtils.readBytes(Objects.requireNonNull(contentInput));
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // Only outWidth and outHeight get filled; no pixels are allocated.
            boundsOptions.inJustDecodeBounds = true;
            boundsInput = new ByteArrayInputStream(uriBytes);
            BitmapFactory.decodeStream(boundsInput, null, boundsOptions);
            int sampleSize = calculateInSampleSize(boundsOptions, reqWidth, reqHeight);
            LogDispatcher.debug(TAG, "Sample Size: " + sampleSize);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            decodeInput = new ByteArrayInputStream(uriBytes);
            Bitmap bitmap = BitmapFactory.decodeStream(decodeInput, null, options);
            if (bitmap == null) {
                LogDispatcher.error(TAG, "Couldn't decode URI: " + uri, null);
                return null;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new ByteArrayOutputStream());
            exifInput = new ByteArrayInputStream(uriBytes);
            // A missing orientation tag defaults to 1, which rotateAccordingToExif returns
            // unchanged.
            return rotateAccordingToExif(bitmap, new ExifInterface(exifInput).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1));
        } catch (IOException e) {
            LogDispatcher.error(TAG, "Couldn't read URI: " + uri, e);
            return null;
        } finally {
            // Closing in finally releases all four streams on every return or exception, even
            // those still null when an earlier step stopped.
            StreamUtils.closeInput(contentInput);
            StreamUtils.closeInput(boundsInput);
            StreamUtils.closeInput(decodeInput);
            StreamUtils.closeInput(exifInput);
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqHeight < 0 || reqWidth < 0) {
            return 1;
        }
        int height = options.outHeight;
        int width = options.outWidth;
        // Example: a 4000 by 3000 source with request 890 by 1334 gives halves 2000 and 1500; at
        // sample 1 both reach the request so it doubles to 2, then 1500 / 2 = 750 is below 1334,
        // so 2 is returned and each decoded side stays at least the requested size.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Cases follow EXIF orientation values: 2 and 4 mirror, while 3, 6 and 8 rotate by 180, 90 and
     * 270 degrees; any other value, including 5 and 7, returns the input as is. When a new bitmap
     * is made the input is recycled, so callers must use only the returned one.
     */
    public static Bitmap rotateAccordingToExif(Bitmap bitmap, int orientation) {
        switch (orientation) {
            case 2:
                Bitmap flippedHorizontally = flip(bitmap, true, false);
                bitmap.recycle();
                return flippedHorizontally;
            case 3:
                Bitmap rotated180 = rotate(bitmap, 180.0f);
                bitmap.recycle();
                return rotated180;
            case 4:
                Bitmap flippedVertically = flip(bitmap, false, true);
                bitmap.recycle();
                return flippedVertically;
            case 6:
                Bitmap rotated90 = rotate(bitmap, 90.0f);
                bitmap.recycle();
                return rotated90;
            case 8:
                Bitmap rotated270 = rotate(bitmap, 270.0f);
                bitmap.recycle();
                return rotated270;
            default:
                return bitmap;
        }
    }

    /**
     * The filtered createBitmap sizes the output to the rotated bounds, so 90 and 270 degrees swap
     * width and height.
     */
    private static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1.0f : 1.0f, vertical ? -1.0f : 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
