/*
 * Launches MainActivity under Robolectric with native graphics on a fixed 411x731dp xhdpi screen.
 * It renders the window's decor view into target/screen.png and prints the file path and the
 * titles of the visible tab headers. writeScreen measures and lays out the decor at the display's
 * pixel size before drawing, so the drawing covers the full screen.
 */
package com.fenbevan.android.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

/** The README's start command: runs the app on its default tab and writes the screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		File png = writeScreen(activity, "target/screen.png");
		System.out.println("Screen: " + png.getAbsolutePath());
		ViewGroup titles = (ViewGroup) activity.findViewById(R.id.tab_titles);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < titles.getChildCount(); i++) {
			if (titles.getChildAt(i).isShown()) {
				// Only shown headers are added; the separator is left out for child 0 and put
				// before every later shown title.
				shown.append(i == 0 ? "" : " | ").append(((TextView) titles.getChildAt(i)).getText());
			}
		}
		System.out.println("Tabs: " + shown);
	}

	static File writeScreen(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// With w411dp-h731dp at xhdpi, a density of 2, this comes to about 822 by 1462 pixels.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor to the full display size whatever its content would ask
		// for.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(path);
		// mkdirs creates target/ when it is missing; the relative path resolves against the
		// working directory the tests run in.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
