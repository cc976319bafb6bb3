/*
 * Boots the app under Robolectric with native graphics, using the launch intent the package
 * manager reports. It then renders the launcher screen's decor view into a PNG and walks the view
 * tree, printing each text and spinner selection.
 */
package com.brariza.support.scanqr;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, hosted by Robolectric: it opens the launcher activity named by the manifest,
 * saves a screenshot to target/start.png and prints the screen's texts. It asserts nothing and is
 * left out of the test run; start it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PackageManager oManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent oLaunch = oManager.getLaunchIntentForPackage("com.brariza.support.scanqr");
        // The launcher class is looked up by name, so the test follows whichever activity the
        // manifest marks as the launcher.
        Class<?> oClass = Class.forName(oLaunch.getComponent().getClassName());
        android.app.Activity oActivity = Robolectric.buildActivity(oClass.asSubclass(android.app.Activity.class), oLaunch)
                .setup().get();
        View oRoot = oActivity.getWindow().getDecorView();
        // setup() makes the activity visible, so the decor view has its size before it is drawn. A
        // zero size would make createBitmap throw.
        Bitmap oShot = Bitmap.createBitmap(oRoot.getWidth(), oRoot.getHeight(), Bitmap.Config.ARGB_8888);
        oRoot.draw(new Canvas(oShot));
        // The path is relative, so a target directory must exist in the working directory.
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream oOut = new FileOutputStream("target/start.png")) {
            oShot.compress(Bitmap.CompressFormat.PNG, 100, oOut);
        }
        printTexts(oRoot);
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View oView) {
        // TextView is checked first, so buttons and edit texts print their text. Spinner must come
        // before ViewGroup because a Spinner is itself a ViewGroup, and it should print its
        // selection rather than its children.
        if (oView instanceof TextView) {
            System.out.println(oView.getClass().getSimpleName() + ": " + ((TextView) oView).getText()
                    + (oView.isEnabled() ? "" : " (disabled)"));
        } else if (oView instanceof Spinner) {
            System.out.println("Spinner: " + ((Spinner) oView).getSelectedItem());
        } else if (oView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++) {
                printTexts(((ViewGroup) oView).getChildAt(i));
            }
        }
    }
}
