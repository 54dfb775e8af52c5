package com.valsavik.steven.unizao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valsavik.steven.unizao.activities.user.*;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.entities.EntityUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTmpTest extends AppTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot1_" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    @Test
    public void shots() throws Exception {
        shot(Robolectric.buildActivity(ActLogin.class).setup().get(), "login");
        shot(Robolectric.buildActivity(ActRegister.class).setup().get(), "register");
        shot(Robolectric.buildActivity(ActAddAdress.class).setup().get(), "addaddr");
        FragmentUser.user = new EntityUser(); FragmentUser.user.setId(3); FragmentUser.user.setName("王五"); FragmentUser.user.setPhone("13800000003"); FragmentUser.user.setImageUrl("");FragmentUser.user.setSex(2);
        shot(Robolectric.buildActivity(ActPersonalDetail.class).setup().get(), "detail");
        Activity m = Robolectric.buildActivity(ActAddressManager.class).setup().get();
        settle(1500);
        shot(m, "addrlist");
        MainActivity main = startApp();
        main.showTab(4);
        settle(500);
        shot(main, "usertab");
    }
}
