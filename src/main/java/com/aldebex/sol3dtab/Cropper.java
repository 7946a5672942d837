package com.aldebex.sol3dtab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import com.aldebex.sol3dtab.cards.Images;

import unnamed.ErrorLogger;

public class Cropper extends Activity {
	/**
	 * handle keypad input
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
			this.finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public CropImageView cropView = null;
	/**
	 * Handle clicks
	 */
	public final View.OnClickListener clickListener = view -> {
        int id = view.getId();
        if (id == R.id.bCrLoad) {
            pickImage();
        } else if (id == R.id.bCrRotate) {
            // Each press turns the image a further 90 degrees.
            cropView.rotateImage(90);
        } else if (id == R.id.bCrCrop) {
            cropAndSave();
        } else if (id == R.id.bCrClose) {
            finish();
        }
    };

	public Button rotateButton;
	public Button cropButton;

	/**
	 * called by the crop button: saves the cropped image and builds the framed card back
	 */
	public final void cropAndSave() {
		// get the cropped image bitmap
		Bitmap bitmap;
		FileInputStream inStream = null;
		OutputStream outStream = null;
		try {
			bitmap = cropView.getCroppedImage();
		} catch (OutOfMemoryError e) {
			Common.instance.showShortToastResource(R.string.dc_out_of_memory);
			return;
		} catch (Error | Exception e) {
            Common.instance.showShortToastResource(R.string.dc_save_fail);
			return;
		}
		ErrorLogger.log("Cropped original" +
                ": width=" + bitmap.getWidth() +
                ", height=" + bitmap.getHeight());
		// save cropped bitmap and reload it
		try {
			// The raw crop is written to a private file of its own and read back, so a custom back
			// already saved stays until the framed card replaces it further down.
			outStream = openFileOutput("custom_crop.png", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
			outStream.close();
		} catch (Error | Exception e) {
            Common.instance.showShortToastResource(R.string.dc_save_fail);
			return;
		} finally {
			Common.closeQuietly(outStream);
		}

		// Reload, rescale, and convert
		try {
			inStream = Common.instance.openFileInput("custom_crop.png");
			bitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
			// 175x248 is the crop aspect ratio set in onCreate, so this scaling does not distort
			// the image.
			bitmap = Bitmap.createScaledBitmap(bitmap, 175, 248, true);
		} catch (Error | Exception e) {
            Common.instance.showShortToastResource(R.string.dc_save_fail);
			return;
		} finally {
			Common.closeQuietly(inStream);
		}

		ErrorLogger.log("Cropped reloaded" +
                ": width=" + bitmap.getWidth() +
				", height=" + bitmap.getHeight());
		try {
			// create framed bitmap
			int myOffset = 4;
			// Slot 17 is the custom back, matching deck index 17 in DeckBackChooser. The old
			// bitmap is recycled before it is replaced, and a failed recycle is ignored.
			if (Images.DeckBacks[Images.CustomBackDeck] != null) {
				try {
					Images.DeckBacks[Images.CustomBackDeck].recycle();
				} catch (Error | Exception e) {

				}
			}
			Images.DeckBacks[Images.CustomBackDeck] = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(Images.DeckBacks[Images.CustomBackDeck]);
            // The card covers x 4..179 and y 4..252 of the 256x256 bitmap. The 8 px stroke is
            // centred on the 0..183 x 0..256 rectangle, so its inner edge lands 4 px in, exactly
            // on the card edges.
            myCanvas.drawBitmap(bitmap, myOffset, myOffset, null);
			Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            paint.setAlpha(170);
			RectF rectF = new RectF(0,0, 183, 256);
			float cornerRadius = 16;
            myCanvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

			// save bitmap
			try {
				outStream = openFileOutput("custom_back.png", Context.MODE_PRIVATE);
				Images.DeckBacks[Images.CustomBackDeck].compress(Bitmap.CompressFormat.PNG, 100,
                        outStream);
				outStream.flush();
				outStream.close();
			} catch (Error | Exception e) {
                // If the save fails, the slot is cleared and hasCustomBack stays unchanged, so no
                // unsaved back is left in use.
                Images.DeckBacks[Images.CustomBackDeck] = null;
                Common.instance.showShortToastResource(R.string.dc_save_fail);
				return;
			} finally {
				Common.closeQuietly(outStream);
			}

			// Set flag
			Images.mCustomImagePresent = Boolean.TRUE;

			// Done
			setResult(Activity.RESULT_OK);
			ErrorLogger.log("Card" +
                    ": width=" + Images.DeckBacks[Images.CustomBackDeck].getWidth() +
					", height=" + Images.DeckBacks[Images.CustomBackDeck].getHeight());

		} catch (Error | Exception e) {
            Images.DeckBacks[Images.CustomBackDeck] = null;
            Common.instance.showShortToastResource(R.string.dc_save_fail);
			return;
		}
		// Reached only on success; every failure path returns and keeps the cropper open.
		finish();
	}

	public final void pickImage() {
		try {
			Intent intent;
			// Build intent
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// Call it
			if (intent.resolveActivity(Cropper.this.getPackageManager()) != null) {
				// Request code 200 must match the check in onActivityResult.
				startActivityForResult(intent, 200);
			}
		} catch (Error | Exception e) {
            ErrorLogger.logException(e);
            Common.instance.showShortToastResource(R.string.dc_no_crop_app);
		}

	}

	/**
	 * called to get the temporary file to save output into
	 *
	 * @return the URI of the cache folder + our file name
	 */
	public final Uri getTempImageUri() {
		File file = getExternalCacheDir();
		Uri result = null;
		if (file != null) {
			result = Uri.fromFile(new File(file.getPath(), "pickImageResult.jpeg"));
		}
		return result;
	}

	/**
	 * called with the temporary file to save output into. Answers the right
	 * thing for allowing the camera or not
	 * @param intent the intent
	 * @return the URI of the result
	 */
	public Uri getResultUri(Intent intent) {
		// A null intent counts as a camera result and yields the temp file URI. That URI is null
		// when there is no external cache.
		boolean isCamera = true;
		if (intent != null) {
			String action = intent.getAction();
			isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		return isCamera ? getTempImageUri() : intent.getData();
	}

	/**
	 * Called when the system wants to return to the activity
	 *
	 * @param requestCode
	 *            original request code
	 * @param resultCode
	 *            result code
	 * @param data
	 *            data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 200 || resultCode != Activity.RESULT_OK) {
			return;
		}
        cropView.setImageUri(getResultUri(data));
		// Rotate and crop stay disabled until an image has loaded, so cropAndSave never runs on an
		// empty view.
		rotateButton.setEnabled(true);
		cropButton.setEnabled(true);
	}

	/**
	 * Called when the Activity is initially created
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.currentActivity = this;

		setContentView(R.layout.cropper);

		LinearLayout ll;
		ll = findViewById(R.id.llCrInside);
		// Layout size and padding are scaled for the screen. Setting the params again makes the
		// new size take effect.
		ll.getLayoutParams().height = Common.scaleForScreen(ll.getLayoutParams().height);
		ll.getLayoutParams().width = Common.scaleForScreen(ll.getLayoutParams().width);
		ll.setLayoutParams(ll.getLayoutParams());
		ll.setPadding(Common.scaleForScreen(ll.getPaddingLeft()),
                Common.scaleForScreen(ll.getPaddingTop()),
                Common.scaleForScreen(ll.getPaddingRight()),
                Common.scaleForScreen(ll.getPaddingBottom()));

		cropView = findViewById(R.id.civCrCropper);
        cropView.setFixedAspectRatio(true);
        cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropView.setAspectRatio(175, 248);
        cropView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		Common.instance.setupButton(R.id.bCrLoad, clickListener);
		rotateButton = Common.instance.setupButton(R.id.bCrRotate, clickListener);
		rotateButton.setEnabled(false);
		cropButton = Common.instance.setupButton(R.id.bCrCrop, clickListener);
		cropButton.setEnabled(false);
		Common.instance.setupButton(R.id.bCrClose, clickListener);

		// Call to open an image, after a short delay
        // The picker opens from a 2 ms delayed post, so it runs after onCreate has returned.
        new Handler().postDelayed(this::pickImage, 2);

	}
}
