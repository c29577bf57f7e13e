/*
 * Finds the launcher activity through the package manager, so it starts whatever the manifest
 * names, and builds it through its lifecycle. It waits for the screen's rows and first image
 * requests before drawing. The window is then measured and laid out at a fixed 1080 by 1920,
 * walked for visible text by print, and drawn into an ARGB bitmap written out as PNG.
 */
package com.cyvania.pathfinderacademy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: opens the app's launcher screen under Robolectric against the
 * backend stand-in, prints the texts it shows and saves a PNG of it as target/dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so a
        // wrong manifest entry fails here.
        Class<? extends android.app.Activity> screen = Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        rows(activity);
        waitFor(() -> !requestsTo(".png").isEmpty());
        Thread.sleep(500);
        waitFor(() -> true);
        // Volley hands image responses over in batches on the main looper's clock, which the paused looper holds still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out by hand gives the decor view a size; without this it would draw
        // nothing into the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        System.out.println("Screen " + screen.getSimpleName() + " shows:");
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/dashboard.png");
    }

    /**
     * Walks the tree depth first in child order. A view that is not VISIBLE ends the walk for its
     * whole subtree. Only TextViews with non-empty text are printed, indented by two spaces.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
