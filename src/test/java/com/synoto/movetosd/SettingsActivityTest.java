/*
 * Opens SettingsActivity from the drawer and toggles its two checkboxes. It then checks that
 * MainActivity deletes a file without asking and posts the start notification on its next launch.
 */
package com.synoto.movetosd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

public class SettingsActivityTest extends AppTest {

    @Test
    public void settingsTurnOffTheDeleteDialogAndOnTheNotification() throws Exception {
        file("gone.txt", 3);
        file("stay.txt", 3);
        launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.settings));
        // Built from the intent the drawer item started, as the system would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        CheckBoxPreference notification = (CheckBoxPreference) settings.findPreference(string(R.string.pref_notification));
        CheckBoxPreference dialog = (CheckBoxPreference) settings.findPreference(string(R.string.pref_dd));
        // The defaults are notification off and delete dialog on.
        assertFalse(notification.isChecked());
        assertTrue(dialog.isChecked());

        ListView list = settings.getListView();
        // Row 0 is the notification box and row 1 the delete-dialog box; each click toggles one.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertTrue(notification.isChecked());
        assertFalse(dialog.isChecked());

        // Item 1 of a file's popup is delete; with the dialog off it removes the file at once and
        // shows a toast.
        longPress("gone.txt").performItemClick(null, 1, 0);
        idle();
        assertEquals(string(R.string.toast_7), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "gone.txt").exists());
        assertEquals(Collections.singletonList("stay.txt"), names());

        // Relaunching reads the saved setting and posts one notification.
        launch();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
