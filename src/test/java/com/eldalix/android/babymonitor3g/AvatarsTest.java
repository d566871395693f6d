package com.eldalix.android.babymonitor3g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import host.Console;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Avatars: Settings, Profiles: a profile is added with a photo picked from the phone's images, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AvatarsTest {

    @Test
    public void aProfileIsAddedWithAPhotoRenamedAndDeleted() throws Exception {
        Console phone = new Console();
        phone.boot();
        Screens.logInToAFamilyWithAnotherDevice(phone);
        phone.execute("tap Menu");
        for (String item : new String[] {"Settings", "Profiles", "Add profile"}) Screens.tap(phone, item);
        phone.execute("type etName Rex");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        phone.execute("tap btnPickImage");
        File photo = File.createTempFile("photo", ".png");
        Bitmap red = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        phone.execute("pick " + photo);
        phone.execute("tap save");
        Screens.tap(phone, "Rex");
        Bitmap saved = ((BitmapDrawable) ((ImageView) phone.find("imageViewDog")).getDrawable()).getBitmap();
        assertEquals(720, saved.getWidth());
        assertTrue(Color.red(saved.getPixel(360, 360)) > 200 && Color.green(saved.getPixel(360, 360)) < 60);
        phone.execute("type etName Max");
        phone.execute("tap save");
        Screens.tap(phone, "Max");
        phone.execute("tap btnDelete");
        phone.execute("tap button1");
        for (int i = 0; i < 20 && !Screens.shows(phone, "No profiles yet"); i++) phone.settle(Duration.ofMillis(500));
        assertTrue(Screens.shows(phone, "No profiles yet"));
    }
}
