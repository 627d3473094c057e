/*
 * Finds the package's launcher activity, builds it and advances the clock until it starts another
 * activity. It then builds that activity, prints the text of every visible TextView in its window
 * and draws the decor view into a PNG. Time moves only through the inherited advance and waitFor
 * calls.
 */
package com.belmedor.fushunxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the launcher activity under Robolectric against the bus-server
 * stand-in; prints the visible texts of the screen the splash opens and writes target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the launcher intent's component, and asSubclass makes it fail at
		// once if that class is not an Activity; setup() runs the create, start and resume steps.
		Activity loading = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// A one-element array, because the lambda below may only capture effectively final locals;
		// it carries the found intent out of the poll.
		Intent[] next = new Intent[1];
		waitFor(() -> {
			// Each pass moves the clock 500 ms. getNextStartedActivity removes the intent it
			// returns, so the poll keeps it rather than asking twice.
			advance(500);
			next[0] = shadowOf(loading).getNextStartedActivity();
			return next[0] != null;
		});
		Activity shown = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		waitFor(() -> true);
		View root = shown.getWindow().getDecorView();
		System.out.println("== " + shown.getClass().getSimpleName() + " ==");
		printTexts(root);
		// The size comes from the laid-out decor view at the 360x640dp qualifier; a zero width or
		// height would make createBitmap throw. Native graphics mode is what makes draw() paint
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, and the target directory must
		// already exist or FileOutputStream throws.
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first in child order. It stops at any view that is not shown, and
	 * isShown() is false for every view below a hidden ancestor too.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
