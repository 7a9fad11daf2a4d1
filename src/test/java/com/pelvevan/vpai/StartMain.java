package com.pelvevan.vpai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: launches the app under Robolectric, writes the main window to
 * target/start.png and prints the activity shown. Run only when named (-Dtest=StartMain).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	/**
	 * The class runs with native graphics so that draw() produces real pixels for the PNG.
	 */
	@Test
	public void start() throws Exception {
		Activity activity = Start.launch();
		View decor = activity.getWindow().getDecorView();
		// The decor must already be laid out by setup(); a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and target/ must exist or the stream
		// cannot open.
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + activity.getClass().getName() + ", window: " + png.getAbsolutePath());
	}
}
