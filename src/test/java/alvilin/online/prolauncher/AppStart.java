/*
 * Starts whichever activity the manifest marks as the launcher, running under Robolectric with
 * native graphics, and records what it shows. The activity is resolved through the package
 * manager, built through its full start-up and given a second of main-looper time. Its visible
 * texts, and those of any shown dialogs, are then printed, and the window is drawn into
 * target/start.png.
 */
package alvilin.online.prolauncher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The start (see README): the launcher activity that the manifest names, its texts and a screenshot. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The MAIN action with the LAUNCHER category, limited to this package, matches the
        // activity the home screen would open.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        // Class.forName turns the resolved name into the activity class; setup runs it through
        // create, start, resume and visible.
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        // Runs tasks posted within the next second, such as delayed dialogs, before anything is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Started " + info.activityInfo.name);
        print(screen.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; NATIVE graphics mode makes draw produce
        // real pixels rather than an empty image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets; a field with neither text nor hint
            // prints "[null]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Recursion goes depth-first over the children, so texts appear in the order the layout
        // holds them.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
