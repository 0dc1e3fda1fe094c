/*
 * Decodes an image file into a Bitmap of a requested height, keeping the file's aspect ratio and
 * turning it upright by its EXIF orientation. loadBitmap first stores the rotation and the target
 * size in instance fields, then decodeScaledBitmap reads them. Because that state is shared, one
 * instance should not run two loads at once. An IOException while decoding shows a short toast and
 * returns null.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {
    private int targetWidth;
    private int targetHeight;
    private Context context;
    /**
     * Holds 0, 90, 180 or 270 degrees. It is set by loadBitmap before decoding and read when the
     * matrix is built.
     */
    float rotation;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    public Bitmap loadBitmap(String imageFile, int targetHeight) {
        rotation = readExifRotation(imageFile);
        computeTargetSize(imageFile, targetHeight);
        return decodeScaledBitmap(imageFile, targetWidth, this.targetHeight);
    }

    private void computeTargetSize(String imageFile, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, bounds);
        // The width follows the source ratio. A 4000x3000 file with height 600 gives 4000/3000*600
        // = 800.
        this.targetWidth = (int) ((float) bounds.outWidth / bounds.outHeight * height);
        this.targetHeight = height;
    }


    private Bitmap decodeScaledBitmap(String imagePath, int dstWidth, int dstHeight) {
        Bitmap unscaledBitmap;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            try (FileInputStream in = new FileInputStream(imagePath)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            int realWidth = options.outWidth;
            int realHeight = options.outHeight;
            int scale = 1;
            // Halves the bounds until one more halving would fall to or below the target width,
            // giving a power-of-two inSampleSize. For a 4000-wide file and a target of 800 it
            // stops at 1000, with scale 4.
            while (realWidth / 2 > dstWidth) {
                realWidth /= 2;
                realHeight /= 2;
                scale *= 2;
            }
            // This is the leftover scaling the matrix applies after sampling. In the example it is
            // 800/1000 and 600/750, so 0.8 both ways.
            float scaleByWidth = (float) dstWidth / realWidth;
            float scaleByHeight = (float) dstHeight / realHeight;

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = scale;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The bounds pass closed its stream, so the pixel decode opens the file again.
            try (FileInputStream in = new FileInputStream(imagePath)) {
                unscaledBitmap = BitmapFactory.decodeStream(in, null, options);
            }

            // decodeStream returns null on undecodable data rather than throwing IOException, so
            // that case is handled here.
            if (unscaledBitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleByWidth, scaleByHeight);
            // The matrix scales first and rotates second, so with 90 or 270 degrees the result's
            // width and height are swapped.
            matrix.postRotate(rotation);
            unscaledBitmap = Bitmap.createBitmap(unscaledBitmap,
                    0, 0,
                    unscaledBitmap.getWidth(), unscaledBitmap.getHeight(),
                    matrix, true);

        } catch (IOException exception) {
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
            return null;
        }
        return unscaledBitmap;
    }

    private float readExifRotation(String imagePath) {
        float rotate;
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            rotate = 0.0f;
            if (rotation == ExifInterface.ORIENTATION_ROTATE_90)
                rotate = 90;
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_180)
                rotate = 180;
            else if (rotation == ExifInterface.ORIENTATION_ROTATE_270)
                rotate = 270;
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable EXIF block leaves the image unrotated.
            rotate = 0.0f;
        }

        return rotate;
    }
}
