/* Stand-in for the device camera and the text-recognition engine (not served): takePicture gives a
 * blank frame and recognise answers the text set by a test's own call to setRecognisedText (null or
 * empty: nothing recognised). */
package standin.ocr;

import android.graphics.Bitmap;

public class TextRecognizer {
	private static String recognisedText;

	public static void setRecognisedText(String text) {
		recognisedText = text;
	}

	public static Bitmap takePicture() {
		return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}

	public static String recognise(Bitmap image) {
		return recognisedText;
	}
}
