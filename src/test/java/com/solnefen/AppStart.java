package com.solnefen;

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

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the Application, then the manifest's launcher activity, against the backend stand-in
 * on loopback, through the first-start sync. Writes the screen it reaches to target/start-screen.png
 * and prints its visible texts. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // A fresh server and database, as in the other tests.
        AppDriver.server();
        Activity screen = AppDriver.start();
        // With a stored member the splash goes on to MainActivity, so follow it.
        if (shadowOf(screen).peekNextStartedActivity() != null) {
            screen = AppDriver.next(screen);
        }
        View root = screen.getWindow().getDecorView();
        // The decor view has its laid-out size here. NATIVE graphics mode makes draw render real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + png.getAbsolutePath() + ")");
        System.out.print(AppDriver.texts(root));
    }
}
