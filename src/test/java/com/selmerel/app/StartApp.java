package com.selmerel.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in server and the app from its launcher intent,
 * prints the text on screen and saves a screenshot to target/start.png. Not part of the test run
 * (its name does not end in Test); run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        launch();
        waitFor(() -> false, 3000);
        System.out.println("---- screen ----\n" + screenText() + "----------------");
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start.png");
        try (FileOutputStream f = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
