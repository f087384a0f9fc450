/*
 * Base for the Robolectric tests of MainActivity. Before each test, newProcess points the app's
 * static root at the emulated external storage and resets the static selection, folder, copy and
 * counter state that a new process would start with. Tests create files with file() before
 * launch(), which grants the storage permission, builds the activity and drains the main looper.
 * After that, names(), row() and longPress() read and drive the RecyclerView rows.
 */
package com.synoto.movetosd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs MainActivity over a fresh storage folder, its statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public abstract class AppTest {
    File root;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() {
        root = Environment.getExternalStorageDirectory();
        MainActivity.rootDirectory = root.getAbsolutePath();
        MainActivity.parentDirectory = "";
        MainActivity.selectedPaths.clear();
        MainActivity.directoryArr.clear();
        MainActivity.copy = false;
        MainActivity.counter = 5;
        MainActivity.docpicker = null;
    }

    /**
     * Fills the file with bytes taken from the path's hash plus the index, so files at different
     * paths hold different bytes and copies can be compared byte for byte; parent folders are made
     * as needed.
     */
    File file(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (path.hashCode() + i);
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Launches MainActivity with the storage permission granted. */
    void launch() {
        // Granted before the build, so onCreate finds the permission and lists the folder instead
        // of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    List<String> names() {
        idle();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.getname));
        }
        return names;
    }

    View row(String name) {
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // indexOf gives -1 for a name that is not shown, and getChildAt then returns null.
        return list.getChildAt(names().indexOf(name));
    }

    /** Long-presses the row as a finger does, down and up, and returns the list of its popup menu. */
    ListView longPress(String name) {
        View card = row(name);
        float x = card.getWidth() / 2f, y = card.getHeight() / 2f;
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second passes the long-press timeout before the up event, which is stamped
        // 1000 ms after the down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    String string(int id) {
        return activity.getResources().getString(id);
    }
}
