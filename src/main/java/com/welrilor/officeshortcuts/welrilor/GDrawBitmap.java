/*
 * Renders text into Android bitmaps and compares bitmaps by their raw pixel bytes. The
 * writeOnDrawable pair draw black text centred over an existing image. drawable, drawableSymbol
 * and drawableHighRes each create a new bitmap sized to the measured text and draw it from the
 * left edge. The equals overloads reduce their inputs to byte arrays and compare them element by
 * element.
 */
package com.welrilor.officeshortcuts.welrilor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.nio.ByteBuffer;
import java.util.Arrays;

//symbolsFileName IS CURRENTLY UNUSED
public class GDrawBitmap {
    //DRAW BITMAP
    public BitmapDrawable writeOnDrawable(Resources res, int drawableID, String text, String symbolsFileName) {
        // Decoded resources are immutable and a Canvas needs a mutable bitmap, so the image is
        // first copied as mutable ARGB_8888.
        Bitmap bm = BitmapFactory.decodeResource(res, drawableID).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        // Text size follows image height; for example, a 64-pixel-high image gives 54-pixel text.
        paint.setTextSize(bm.getHeight() - 10);

        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);
        // With CENTER alignment, x at half the width centres the text; the baseline sits at 4/5 of
        // the height, which is 51 for a 64-pixel image in integer math.
        canvas.drawText(text, (bm.getWidth() / 2), (bm.getHeight() * 4 / 5), paint);

        return new BitmapDrawable(res, bm);
    }

    /**
     * Draws straight into bm, so bm must be mutable and the caller's bitmap is changed; the
     * baseline is at 4/6 of the height, e.g. 40 for a 60-pixel image.
     */
    public BitmapDrawable writeOnDrawable(Resources res, Bitmap bm, String text, String symbolsFileName, int textSize) {

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        Canvas canvas = new Canvas(bm);
        canvas.drawText(text, (bm.getWidth() / 2), (bm.getHeight() * 4 / 6), paint);

        return new BitmapDrawable(res, bm);
    }

    //CREATE BITMAP FROM TEXT
    public BitmapDrawable drawable(Resources res, String text) {
        // New paint
        Paint textPaint = new Paint();

        // Text Size
        textPaint.setTextSize(20);
        // Text Color
        textPaint.setColor(Color.WHITE);
        // Text Alignment
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Measure TextView text Bounds
        int width = (int) (textPaint.measureText(text) + 1.0f);
        // ascent is negative, so its negation is the room above the baseline; with ascent -18.6
        // and descent 4.9 the baseline is 19 and the height is (int)(19 + 4.9 + 1) = 24, and width
        // stays at least 1 even for empty text.
        float baseline = (int) (-textPaint.ascent() + 1.0f);
        int height  = (int) (baseline + textPaint.descent() + 1.0f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Draw the text on canvas
        canvas.drawText(text, 0, baseline, textPaint);

        return new BitmapDrawable(res, image);
    }

    public BitmapDrawable drawableSymbol(Resources res, String text, int size) {
        // New paint
        Paint textPaint = new Paint();
        // Converts size from dp to pixels with the system display metrics rather than res; at
        // density 2.0 a size of 20 becomes 40 px.
        Resources r = Resources.getSystem();

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, r.getDisplayMetrics());

        // Text Size
        textPaint.setTextSize(px);
        // Text Color
        textPaint.setColor(Color.WHITE);
        // Text Alignment
        textPaint.setTextAlign(Paint.Align.LEFT);

        // Measure TextView text Bounds
        int width = (int) (textPaint.measureText(text) + 1.0f);
        float baseline = (int) (-textPaint.ascent() + 1.0f);
        int height  = (int) (baseline + textPaint.descent() + 1.0f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Draw the text on canvas
        canvas.drawText(text, 0, baseline, textPaint);

        return new BitmapDrawable(res, image);
    }

    /**
     * No colour is set, so the text uses Paint's default black; the size 90 is in pixels.
     */
    public BitmapDrawable drawableHighRes(Resources res, String text) {
        // New paint
        Paint textPaint = new Paint();

        // Text Size
        textPaint.setTextSize(90);

        // Measure TextView text Bounds
        int width = (int) (textPaint.measureText(text) + 1.0f);
        float baseline = (int) (-textPaint.ascent() + 1.0f);
        int height  = (int) (baseline + textPaint.descent() + 1.0f);

        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        // Draw the text on canvas
        canvas.drawText(text, 0, baseline, textPaint);

        return new BitmapDrawable(res, image);
    }

    public Drawable drawableResources(Resources res, int resourceID) {
        //noinspection deprecation
        return res.getDrawable(resourceID);
    }

    //CHECK IF BITMAP IS EQUAL - if equal return true. if no, return false
    public boolean equals(Bitmap bm1, Bitmap bm2) {

        // Each buffer holds exactly its bitmap's pixel bytes.
        ByteBuffer buffer1 = ByteBuffer.allocate(bm1.getByteCount());
        // A heap buffer is used so that array() below can return its backing bytes.
        bm1.copyPixelsToBuffer(buffer1);

        ByteBuffer buffer2 = ByteBuffer.allocate(bm2.getByteCount());
        bm2.copyPixelsToBuffer(buffer2);

        byte[] array1 = buffer1.array();
        byte[] array2 = buffer2.array();

        // Bitmaps with different byte counts give arrays of different length and compare false.
        return Arrays.equals(array1, array2);
    }

    /**
     * Compares the entire backing arrays and ignores position and limit; a buffer without an
     * accessible array, such as a direct buffer, makes array() throw.
     */
    public boolean equals(ByteBuffer buffer1, ByteBuffer buffer2) {

        byte[] array1 = buffer1.array();
        byte[] array2 = buffer2.array();

        return Arrays.equals(array1, array2);
    }

    /**
     * Two null arrays compare equal, and one null against a non-null array compares false.
     */
    public boolean equals(byte[] array1, byte[] array2) {
        return Arrays.equals(array1, array2);
    }

    //HELPER
    public int convertDpToPx(Resources res, int dp) {
        // The cast truncates, so 3 dp at density 1.5 gives 4 px, not 5.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
