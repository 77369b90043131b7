/*
 * Starts the app the way a launcher would. It asks the package manager for this package's
 * MAIN/LAUNCHER activity and builds it by reflection. It then waits for three processed camera
 * frames, draws the window's decor view into a bitmap and writes it as a PNG.
 */
package com.raltarix.hdrcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=StartApp -Dscene=photo.jpg` launches the manifest's launcher
 * activity, lets the camera film the scene and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first match; if no launcher activity is declared, get(0) throws
        // IndexOutOfBoundsException.
        final String launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        // asSubclass throws ClassCastException if the named class is not an Activity.
        final Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), intent).setup().get();
        // Each pass waits for a newly shown frame, so three new frames are displayed before the
        // screen is drawn.
        for (int i = 0; i < 3; i++) {
            AppTestSupport.showFrame((ImageView) activity.findViewById(R.id.activity_camera_image_view));
        }
        final View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws IllegalArgumentException if
        // either side is zero.
        final Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        final File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the launcher class, the scene property (null when unset) and the PNG's absolute
        // path.
        System.out.println(launcher + " filming " + System.getProperty("scene") + ": " + file.getAbsolutePath());
    }
}
