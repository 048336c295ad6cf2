package com.lordeza;

import static com.lordeza.AppRun.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.lordeza.portail.IndexActivity;
import com.lordeza.portail.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device does: the manifest's MAIN/LAUNCHER activity, then whatever it opens, until the
 * home screen has loaded from the server; prints the texts on screen and writes target/home.png.
 * Run by README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The Intent comes from the manifest's MAIN/LAUNCHER entry, so a change of launcher
        // activity needs no change here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();

        IndexActivity home = AppRun.next(IndexActivity.class);
        // The home screen counts as loaded only once both the text and the contacts row have
        // arrived.
        waitFor(() -> ((TextView) home.findViewById(R.id.txt)).length() > 0
                && home.findViewById(R.id.rel_Contacts).getVisibility() == View.VISIBLE);
        // One more 20 ms turn so work posted by the last answers, such as image responses, is
        // drawn too.
        waitFor(() -> true);

        View screen = home.getWindow().getDecorView();
        System.out.println("=== " + home.getClass().getSimpleName() + " ===\n" + AppRun.texts(screen));
        // Uses the decor view's laid-out size. Bitmap.createBitmap rejects a width or height of 0.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }
}
