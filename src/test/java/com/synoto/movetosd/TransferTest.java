/*
 * Runs copy and move through the document-tree picker against a second volume, ABCD-1234, set up
 * beside the storage root and served by ExternalStorageProvider. Each test starts with a.txt,
 * b.bin and Album selected: 3000 + 40000 + 20100 = 63100 bytes. pick() registers free space for
 * the target and answers the picker, and finish() waits for the transfer dialog to show its done
 * button.
 */
package com.synoto.movetosd;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.externalstorage.ShadowDocumentsProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@Config(shadows = ShadowDocumentsProvider.class)
public class TransferTest extends AppTest {
    File sd;
    File a, b, one, two;

    @Before
    public void storage() throws Exception {
        // The volume's folder sits next to the root and takes the volume id as its name, matching
        // the document ids used below.
        sd = new File(root.getParentFile(), "ABCD-1234");
        new File(sd, "Music").mkdirs();
        new File(root, "Download").mkdirs();
        // Maps that id to the folder before registering, so tree URIs with this id can point into
        // it.
        ExternalStorageProvider.volumes.put("ABCD-1234", sd);
        ExternalStorageProvider.register();
        a = file("a.txt", 3000);
        b = file("b.bin", 40000);
        one = file("Album/1.mp3", 20000);
        two = file("Album/disc/2.mp3", 100);
        launch();
        for (String name : asList("a.txt", "b.bin", "Album")) {
            row(name).findViewById(R.id.checkbox).performClick();
        }
    }

    /** Taps the button, plays the picker returning that tree, and the activity resumes. */
    private void pick(int button, String documentId, String targetDir, int freeBlocks) {
        // Free space is given in blocks: in these tests 1000 blocks are enough for the selection
        // and 10 are not.
        ShadowStatFs.registerStats(targetDir, 100000, freeBlocks, freeBlocks);
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documentId)));
        // Pausing and resuming plays the return from the picker.
        controller.pause().resume();
        idle();
    }

    private transfer finish() throws Exception {
        transfer dialog = (transfer) activity.getSupportFragmentManager().findFragmentByTag("Fragment_Transfer");
        // Polls for up to ten seconds, draining the main looper every 5 ms so the dialog's posted
        // updates run, until the done button shows.
        for (long end = System.currentTimeMillis() + 10000; dialog.done.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
        }
        assertEquals(View.VISIBLE, dialog.done.getVisibility());
        return dialog;
    }

    private void assertCopied(File source, File copy) throws Exception {
        // Names the failing file in the message.
        assertArrayEquals(source.getName(), Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void copyToTheSdCardKeepsSourcesAndSelection() throws Exception {
        pick(R.id.copyto, "ABCD-1234:Music", "/storage/ABCD-1234/Music", 1000);
        transfer dialog = finish();

        File music = new File(sd, "Music");
        assertCopied(a, new File(music, "a.txt"));
        assertCopied(b, new File(music, "b.bin"));
        // Folders are copied whole, keeping their inner layout.
        assertCopied(one, new File(music, "Album/1.mp3"));
        assertCopied(two, new File(music, "Album/disc/2.mp3"));
        assertTrue(a.exists() && one.exists() && two.exists());
        dialog.done.performClick();
        idle();
        // A copy leaves all three items selected.
        assertEquals(3, MainActivity.selectedPaths.size());
    }

    @Test
    public void moveToInternalStorageRemovesSourcesAndReloads() throws Exception {
        byte[] bytes = Files.readAllBytes(two.toPath());
        pick(R.id.moveto, "primary:Download", root + "/Download", 1000);
        finish().done.performClick();
        idle();

        // A move removes every source, folders too, and the list reloads to the one remaining
        // folder with the selection cleared.
        assertFalse(a.exists() || b.exists() || one.exists() || two.exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(root, "Download/Album/disc/2.mp3").toPath()));
        assertTrue(new File(root, "Download/a.txt").isFile());
        assertEquals(asList("Download"), names());
        assertTrue(MainActivity.selectedPaths.isEmpty());
    }

    @Test
    public void sdPickFromASubfolderKeepsBackToItsParent() throws Exception {
        row("Album").performClick();
        // 1.mp3 is selected from inside Album, and it lands directly in Music.
        row("1.mp3").findViewById(R.id.checkbox).performClick();
        pick(R.id.copyto, "ABCD-1234:Music", "/storage/ABCD-1234/Music", 1000);
        finish().done.performClick();
        assertCopied(one, new File(sd, "Music/1.mp3"));
        // Back still goes to the parent after the picker round trip.
        activity.onBackPressed();
        assertEquals(asList("Album", "Download", "a.txt", "b.bin"), names());
    }

    @Test
    public void aSourceGoneBeforeTheCopyIsReported() throws Exception {
        // Removed after it was selected: the others are still copied and a toast reports the
        // missing one.
        a.delete();
        pick(R.id.copyto, "ABCD-1234:Music", "/storage/ABCD-1234/Music", 1000);
        finish();
        assertEquals(string(R.string.toast_11), ShadowToast.getTextOfLatestToast());
        assertCopied(b, new File(sd, "Music/b.bin"));
    }

    @Test
    public void notEnoughSpaceWarnsAndStartsNothing() {
        // With only 10 free blocks the warning shows, no transfer dialog opens and nothing is
        // written.
        pick(R.id.copyto, "ABCD-1234:Music", "/storage/ABCD-1234/Music", 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not Enough Space!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Fragment_Transfer"));
        assertEquals(0, new File(sd, "Music").list().length);
    }

    @Test
    public void pickedFolderAmongTheMovedIsSkippedAndNoPickToasts() throws Exception {
        // The target is Album itself, one of the items being moved. Album is skipped, so its files
        // stay, while the other items move into it.
        pick(R.id.moveto, "primary:Album", root + "/Album", 1000);
        finish();
        assertTrue(new File(root, "Album/a.txt").isFile());
        assertFalse(new File(root, "Album/Album").exists());
        assertTrue(one.exists() && two.exists());

        activity.findViewById(R.id.copyto).performClick();
        // A cancelled picker with no data only shows a toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.toast_6), ShadowToast.getTextOfLatestToast());
    }
}
