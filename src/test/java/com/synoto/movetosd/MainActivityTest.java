/*
 * Drives MainActivity through its listing, permission, navigation, selection, search, rename,
 * delete, drawer, notification and empty-selection paths. Each test builds files under the storage
 * root before launch, then checks rows, toasts, dialogs, started intents and files on disk.
 */
package com.synoto.movetosd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class MainActivityTest extends AppTest {

    /**
     * Formats sizes the way the rows and the counter are expected to, with the activity's locale,
     * so the asserts hold in any locale.
     */
    private String size(long bytes) {
        return Formatter.formatShortFileSize(activity, bytes);
    }

    @Test
    public void listsTheStorageRootSortedWithSizesAndFileCounts() throws Exception {
        file("b.txt", 2048);
        file("Music/x.mp3", 10);
        file("Music/sub/y.mp3", 20);
        file("Zoo/one.txt", 5);
        file(".hidden", 1);
        launch();

        assertEquals(root.getAbsolutePath(), text(activity.getWindow().getDecorView(), R.id.currentpath));
        assertEquals(View.GONE, activity.findViewById(R.id.cardview_back).getVisibility());
        // Rows come in plain character order, so the hidden file is listed and upper-case names
        // come before lower-case ones: '.' < 'M' < 'Z' < 'b'.
        assertEquals(asList(".hidden", "Music", "Zoo", "b.txt"), names());
        // Folder counts and sizes cover the whole tree: Music holds x.mp3 and sub/y.mp3, so it
        // shows 2 files and 10 + 20 = 30 bytes.
        assertEquals("2 files", text(row("Music"), R.id.file));
        assertEquals(size(30), text(row("Music"), R.id.size));
        assertEquals("1 file", text(row("Zoo"), R.id.file));
        assertEquals(size(2048), text(row("b.txt"), R.id.size));
        // A file's row leaves the file count empty.
        assertEquals("", text(row("b.txt"), R.id.file));
    }

    @Test
    public void refusedPermissionToastsAndGrantedRestartsIntoTheListing() throws Exception {
        file("a.txt", 1);
        // Built without the permission, so the activity asks for it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(request.requestedPermissions));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(string(R.string.toast_10), ShadowToast.getTextOfLatestToast());
        // After the refusal the list stays empty.
        assertTrue(names().isEmpty());
        // A second instance that still lacks the permission finishes on the first back press.
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        // each permission that is missing is asked for
        new Permission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, null, 7).check(refused);
        assertEquals(2, shadowOf(refused).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the activity finishes and starts another; a new
        // MainActivity built from that intent lists the folder.
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(asList("a.txt"), names());
    }

    @Test
    public void foldersOpenAndBackStopsAtTheRoot() throws Exception {
        file("DCIM/Camera/p.jpg", 3);
        file("top.txt", 1);
        launch();

        row("DCIM").performClick();
        assertEquals(asList("Camera"), names());
        // The back card shows only below the root.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview_back).getVisibility());
        row("Camera").performClick();
        assertEquals(asList("p.jpg"), names());

        // The back button and the system back both go up one level; at the root, back finishes the
        // activity.
        activity.findViewById(R.id.backbtn).performClick();
        assertEquals(asList("Camera"), names());
        activity.onBackPressed();
        assertEquals(asList("DCIM", "top.txt"), names());
        assertEquals(View.GONE, activity.findViewById(R.id.cardview_back).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsAndSelectAllKeepTheCounter() throws Exception {
        File a = file("a.bin", 100);
        file("b.bin", 300);
        file("F/c.bin", 50);
        launch();
        TextView counter = activity.findViewById(R.id.counter);

        row("a.bin").performClick();
        // Tapping a file's row selects it by its absolute path.
        assertEquals(asList(a.getAbsolutePath()), MainActivity.selectedPaths);
        row("b.bin").findViewById(R.id.checkbox).performClick();
        row("F").findViewById(R.id.checkbox).performClick();
        // A folder's checkbox adds the folder's whole size: 100 + 300 + 50 = 450.
        assertEquals(size(450), counter.getText().toString());
        // Tapping a selected row deselects it: 450 - 100 = 350.
        row("a.bin").performClick();
        assertEquals(2, MainActivity.selectedPaths.size());
        assertEquals(size(350), counter.getText().toString());

        // The first view with this id in the activity's tree, which the test uses as the
        // select-all box.
        View all = activity.findViewById(R.id.checkbox);
        // With two of three selected, one click selects all three; the next click clears them all.
        all.performClick();
        assertEquals(3, MainActivity.selectedPaths.size());
        assertEquals(size(450), counter.getText().toString());
        all.performClick();
        assertTrue(MainActivity.selectedPaths.isEmpty());
        assertEquals(size(0), counter.getText().toString());
    }

    @Test
    public void searchShowsMatchingRowsInAnyCase() throws Exception {
        file("Holiday.jpg", 1);
        file("notes.txt", 1);
        file("HOLIDAY2.png", 1);
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        search.setQuery("holi", false);
        // The query is matched without regard to case, and matches keep the listing's order, where
        // 'O' sorts before 'o'.
        assertEquals(asList("HOLIDAY2.png", "Holiday.jpg"), names());
        // An empty query shows every row again.
        search.setQuery("", false);
        assertEquals(asList("HOLIDAY2.png", "Holiday.jpg", "notes.txt"), names());
    }

    private void renameTo(String name, String newName) {
        // The first item of a file's popup opens the rename dialog, whose custom frame holds the
        // text field.
        longPress(name).performItemClick(null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((FrameLayout) dialog.findViewById(R.id.custom)).getChildAt(0);
        input.setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void renameRenamesOnDiskAndRefusesBlankNames() throws Exception {
        file("old.txt", 4);
        file("Dir/x", 1);
        launch();

        renameTo("old.txt", "new.txt");
        assertEquals(string(R.string.toast_1), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "new.txt").isFile());
        assertFalse(new File(root, "old.txt").exists());
        assertEquals(asList("Dir", "new.txt"), names());

        // A name made only of blanks is refused with a toast, and the file keeps its name.
        renameTo("new.txt", "  ");
        assertEquals(string(R.string.toast_3), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "new.txt").isFile());

        // A folder's popup offers a single item, the delete used in the next test.
        assertEquals(1, longPress("Dir").getAdapter().getCount());
        assertEquals(asList("Dir", "new.txt"), names());
    }

    @Test
    public void deleteConfirmsThenRemovesTheFolderAndItsSelection() throws Exception {
        file("Folder/a", 10);
        file("Folder/b/c", 20);
        file("keep.txt", 5);
        launch();
        // Selecting the folder first checks that deleting it also drops it from the selection and
        // the counter.
        row("Folder").findViewById(R.id.checkbox).performClick();

        longPress("Folder").performItemClick(null, 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message names the kind and the folder, with its whole size and count: a and b/c make
        // 10 + 20 = 30 bytes in 2 files.
        assertTrue(message, message.contains("folder") && message.contains("Folder")
                && message.contains(size(30)) && message.contains("2 files"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(new File(root, "Folder").exists());
        assertEquals(asList("keep.txt"), names());
        assertTrue(MainActivity.selectedPaths.isEmpty());
        assertEquals(size(0), ((TextView) activity.findViewById(R.id.counter)).getText().toString());
    }

    private Intent drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the drawer handler directly with the menu item, then reads the intent it started.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        launch();
        String app = activity.getPackageName();
        // With the check off, intents that no installed activity handles are still recorded, so
        // the store-scheme links can be read.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("market://details?id=" + app, drawer(R.id.rateus).getDataString());
        Intent share = drawer(R.id.sharethisapp);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app));
        assertEquals("market://search?q=pub:" + string(R.string.developer), drawer(R.id.moreapp).getDataString());
        assertEquals("mailto", drawer(R.id.feedback).getData().getScheme());
        assertEquals(SettingsActivity.class.getName(), drawer(R.id.settings).getComponent().getClassName());

        // no store app: the web page, in a browser
        String web = "https://play.google.com/store/apps/details?id=" + app;
        // Registers only a browser for the web page; with the check back on, the store link no
        // longer resolves and rate-us opens the page instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(web, drawer(R.id.rateus).getDataString());
    }

    @Test
    public void startNotificationFollowsTheSetting() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        launch();
        // The start notification is off by default.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Turns the notification on in the same preferences file that SettingsActivity edits; the
        // next launch posts one notification that opens MainActivity.
        activity.getSharedPreferences(string(R.string.pref_appname), Context.MODE_PRIVATE).edit()
                .putBoolean(string(R.string.pref_notification), true).commit();
        launch();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void moveAndCopyWithNothingSelectedOnlyToast() {
        launch();
        for (int id : new int[]{R.id.moveto, R.id.copyto}) {
            // Cleared each round so the assert reads this button's toast.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(string(R.string.toast_4), ShadowToast.getTextOfLatestToast());
            // Nothing is selected, so no folder picker starts.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
