package ca.cyderel.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Helpers shared by the views.
 */
public class ViewTool {

	/**
	 * Shows the picture stored in the file. A file that can't be read leaves the view as it is.
	 */
	public static void displayImage(String file, ImageView imageView) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
