package com.bramerex.mathbaria;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (run by stubs/start.sh, Maven profile "start"): opens the screen named by -Dscreen
 * against the stand-in server, waits for its answers, prints its texts, saves target/screen-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenRun {
    @Test
    public void show() throws Exception {
        String name = System.getProperty("screen", "");
        if (name.isEmpty()) name = "MainActivity";
        Class<?> cls;
        try {
            cls = Class.forName("com.bramerex.mathbaria." + name);
        } catch (ClassNotFoundException e) {
            cls = Class.forName("com.bramerex.mathbaria.activities." + name);
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
        View decor = activity.getWindow().getDecorView();

        // Wait until texts, pictures and toasts have not changed for 1 s (at most 15 s).
        String last = "";
        long start = System.currentTimeMillis(), changed = start;
        while (System.currentTimeMillis() - changed < 1000 && System.currentTimeMillis() - start < 15000) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            StringBuilder now = new StringBuilder();
            walk(decor, now, true);
            now.append(ShadowToast.getTextOfLatestToast());
            if (!now.toString().equals(last)) {
                last = now.toString();
                changed = System.currentTimeMillis();
            }
        }

        StringBuilder texts = new StringBuilder();
        walk(decor, texts, false);
        System.out.println("=== " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.print(texts);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) System.out.println("Opened: " + next.getComponent().getClassName());

        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            String file = "target/screen-" + name + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file);
        }
    }

    /** Appends the text (or the hint of an empty field) of every shown TextView; with pictures, ImageViews' drawables too. */
    private static void walk(View v, StringBuilder out, boolean pictures) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(s).append('\n');
        } else if (pictures && v instanceof ImageView) {
            out.append(System.identityHashCode(((ImageView) v).getDrawable())).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), out, pictures);
        }
    }
}
