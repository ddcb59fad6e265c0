/*
 * Runs the app under Robolectric from IntroActivity to the main screen and lays its window out at
 * a fixed pixel size. It then prints every visible, non-empty text in view-tree order and saves
 * the drawn window as a PNG. Native graphics mode lets the draw produce real pixels rather than an
 * empty bitmap.
 */
package hs.app.ixmezo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (not a test): launches IntroActivity, follows it to the main screen, prints
 * the texts that screen shows and saves a picture of it as target/main-screen.png. Run with
 * mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        Activity main = Screens.mainScreen();

        View root = main.getWindow().getDecorView();
        // 720 × 1440 pixels match the qualifier's 360 × 720 dp at xhdpi, where one dp is two
        // pixels.
        int width = 720, height = 1440;
        // The measure and layout steps must both run before draw; EXACTLY specs force the window
        // to the bitmap's size whatever its views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);

        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Main screen:" + texts);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        // Both INVISIBLE and GONE stop the walk here, so no text inside a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Each non-empty text goes on its own indented line, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
