/*
 * The start command's entry (see README): opens MainActivity under Robolectric as the launcher
 * does, prints the screen's texts and saves a picture of it as target/main-screen.png. Surefire's
 * test run leaves it out by its name; `mvn -q test -Dtest=AppLauncher` runs it.
 */
package com.daltatro.barcodereader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The intent carries ACTION_MAIN and the LAUNCHER category, the pair a home screen sends. setup()
 * then takes MainActivity through create, start, resume and visible.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work still posted on the main looper, so texts and rows set after resume are in
        // place before they are printed.
        ShadowLooper.idleMainLooper();
        System.out.println("title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("counter: " + ((TextView) activity.findViewById(R.id.CounterText)).getText());
        ListView list = activity.findViewById(R.id.theList);
        // The adapter check covers a screen with no history, where the list may have no adapter;
        // newlines inside a row become spaces so each row prints on one line.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            System.out.println("row: " + list.getAdapter().getItem(i).toString().replace('\n', ' '));
        }
        // Takes the scan button's parent as the button bar and casts each of its children to
        // Button, so every child there must be a Button.
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.onoffbutton).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("button: " + ((Button) buttons.getChildAt(i)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view needs a laid-out, non-zero size here or createBitmap throws; ARGB_8888
        // keeps full colour and alpha, and PNG ignores the quality of 100.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, as under a Maven build; try-with-resources closes
        // the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }
}
