// Small working replacement of the crop library's screen (eu.janmuller.android.simplecropimage), which no
// registry here serves. It crops the image at "image-path" to the centred "aspectX":"aspectY" shape, saves it
// back to that path and returns RESULT_OK with "image-path"; an image it cannot read or write returns RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("image-path");
		int aspectX = getIntent().getIntExtra("aspectX", 1);
		int aspectY = getIntent().getIntExtra("aspectY", 1);
		Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
		setResult(RESULT_CANCELED);
		if (image != null) {
			int width = image.getWidth();
			int height = image.getHeight();
			if (width * aspectY > height * aspectX)
				width = height * aspectX / aspectY;
			else
				height = width * aspectY / aspectX;
			Bitmap cropped = Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
					(image.getHeight() - height) / 2, width, height);
			try (FileOutputStream out = new FileOutputStream(path)) {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				setResult(RESULT_OK, new Intent().putExtra("image-path", path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
