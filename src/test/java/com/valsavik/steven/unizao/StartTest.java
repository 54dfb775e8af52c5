package com.valsavik.steven.unizao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.valsavik.steven.unizao.fragments.FragmentStoryNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /** The start: ActWelcome hands over to MainActivity, which shows the five tabs; a picture of it goes to target/. */
    @Test
    public void welcomeHandsOverToMainWithFiveTabs() throws Exception {
        MainActivity main = startApp();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_main_tabs);
        assertEquals(5, tabs.getChildCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof FragmentStoryNew);
        settle(1500);
        View root = main.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A turn of the device rebuilds MainActivity: it takes back the tab pages it restores, so one page shows, not two. */
    @Test
    public void rebuiltMainShowsOnePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        int shown = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown += f.isVisible() ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
