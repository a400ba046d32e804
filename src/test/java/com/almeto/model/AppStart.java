package com.almeto.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.almeto.model.server.ModelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): Android's host here is Robolectric. Starts the server
 * replacement, launches the app from the manifest's launcher intent, lets it run, and prints each
 * screen it reaches with its visible texts and a PNG of it under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ModelServer server = AppHost.serve();
		try {
			System.out.println("server replacement at " + server.baseUrl());
			Intent launcher = AppHost.app().getPackageManager()
					.getLaunchIntentForPackage(AppHost.app().getPackageName());
			Activity screen = AppHost.launchIntent(launcher);
			show(screen, 1);
			AppHost.settle(1500);
			screen = AppHost.follow();
			AppHost.settle(500);
			show(screen, 2);
		} finally {
			server.stop();
		}
	}

	private static void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/start");
		dir.mkdirs();
		File png = new File(dir, "screen-" + n + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screen " + n + ": " + screen.getClass().getSimpleName() + " (" + png + ")");
		System.out.print(AppHost.texts(screen));
	}
}
