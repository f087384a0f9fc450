/*
 * Runs MainActivity under Robolectric as a user would meet it. It uses the folder named by
 * -Dfolder, or a small temporary one, lets the app ask for storage and grants it. It then opens
 * the restarted activity, prints the path and every laid-out row, and draws the screen into
 * target/start.png.
 */
package com.synoto.movetosd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The start (README): plays the host under Robolectric. MainActivity runs over the storage folder
 * given with -Dfolder (else a small one made here); the user grants the storage permission that
 * it asks for; the path and each row shown are printed and the screen saved as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // An unset property reads as empty and picks the temporary folder.
        String folder = System.getProperty("folder", "");
        Path storage;
        if (folder.isEmpty()) {
            storage = Files.createTempDirectory("storage");
            Files.createDirectories(storage.resolve("Music"));
            // 40000 zero bytes give the music folder a visible size; notes.txt holds five bytes.
            Files.write(storage.resolve("Music/song.mp3"), new byte[40000]);
            Files.write(storage.resolve("notes.txt"), "hello".getBytes());
        } else {
            storage = Paths.get(folder).toAbsolutePath();
        }
        // Set before the activity is built, so the activity lists this folder.
        ShadowEnvironment.setExternalStorageDirectory(storage);

        // Built without the permission, so onCreate requests it.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting makes the activity start another; the listing is read from the new instance.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        // Drains queued main-thread work so the rows are laid out before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("path: " + ((TextView) activity.findViewById(R.id.currentpath)).getText());
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // One line per row: name, size and file count, which is empty for files.
            System.out.println("row: " + ((TextView) row.findViewById(R.id.getname)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.size)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.file)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size; native graphics mode makes draw produce
        // real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory; the target folder must exist or the
        // stream fails to open.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
    }
}
