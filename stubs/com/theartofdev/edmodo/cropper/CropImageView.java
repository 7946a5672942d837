// Stand-in for the Android Image Cropper's CropImageView (1.x API): an ImageView that loads an
// image from a Uri, rotates it, and crops the largest centred area at the set aspect ratio.
// There is no crop window to drag; the crop shape only affects drawing, so it is not kept.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {
    public enum CropShape { RECTANGLE, OVAL }

    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;

    public CropImageView(Context context) { super(context); }

    public CropImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setFixedAspectRatio(boolean fixed) { fixedAspectRatio = fixed; }

    public void setCropShape(CropShape shape) {}

    public void setAspectRatio(int x, int y) {
        if (x <= 0 || y <= 0) throw new IllegalArgumentException("aspect ratio must be positive");
        aspectX = x;
        aspectY = y;
    }

    /** Loads the image through the content resolver; on failure the view is left empty. */
    public void setImageUri(Uri uri) {
        Bitmap loaded = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            loaded = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w("CropImageView", "cannot load " + uri, e);
        }
        setBitmap(loaded);
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    /** The largest centred crop at the aspect ratio (the whole image if it is not fixed), or null. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if (fixedAspectRatio) {
            if ((long) w * aspectY > (long) h * aspectX) {
                cw = (int) Math.max(1, (long) h * aspectX / aspectY);
            } else {
                ch = (int) Math.max(1, (long) w * aspectY / aspectX);
            }
        }
        return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private void setBitmap(Bitmap b) {
        bitmap = b;
        setImageBitmap(b);
    }
}
