/*
 * Copies or moves the entries in MainActivity.selectedPaths into the picked DocumentFile tree, on
 * a background task that starts once the view exists (API 21 and up only). Folders are recreated
 * level by level. Each file is streamed through the content resolver into a newly created
 * document, and in move mode the source is deleted after a complete copy. The worker reports
 * progress as up to four strings, which onProgressUpdate routes to two bars and two labels. Two
 * flags link the threads: Stop sets breakout, which the worker checks between entries, children
 * and buffer chunks, and the worker sets failed, which onPostExecute reads when it swaps in the
 * finished view.
 */
package com.synoto.movetosd;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Dialog that copies or moves every path in MainActivity.selectedPaths into the picked DocumentFile tree,
 * showing overall and per-file progress.
 */
public class transfer extends DialogFragment {
    /**
     * progress1 tracks top-level entries completed, and progress2 tracks bytes copied of the
     * current file.
     */
    ProgressBar progress1, progress2;
    /**
     * folders shows the current top-level entry name, and files shows the file currently being
     * written.
     */
    TextView folders, files, percentage1, percentage2;
    Button stop, done;
    /**
     * Kept so Stop can cancel the running task.
     */
    AsyncTask mTask;
    LinearLayout begin, finish;
    /**
     * Counts top-level entries already handled, whether they succeeded or failed, and feeds the
     * overall percentage.
     */
    int finishedEntries = 0;
    /**
     * Written on the UI thread by Stop and polled by the worker, which checks this flag rather
     * than isCancelled.
     */
    boolean breakout = false;
    /**
     * Set when an entry or one of its files fails, so the end of the transfer reports it.
     */
    boolean failed = false;
    /**
     * Updated for each file by transferFile to point at the document and source currently being
     * written.
     */
    DocumentFile fileCreated;
    File fileToTransfer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.transfer, container);
        files = view.findViewById(R.id.files);
        folders = view.findViewById(R.id.folders);
        percentage1 = view.findViewById(R.id.percentage1);
        percentage2 = view.findViewById(R.id.percentage2);
        stop = view.findViewById(R.id.stop);
        done = view.findViewById(R.id.done);
        progress1 = view.findViewById(R.id.progress1);
        progress2 = view.findViewById(R.id.progress2);
        // Both bars use a 0–100 scale, matching the integer percentages the worker publishes.
        progress1.setProgress(0);
        progress1.setMax(100);
        progress2.setProgress(0);
        progress2.setMax(100);
        finish = view.findViewById(R.id.finish);
        begin = view.findViewById(R.id.begin);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTask != null) {
                    // Cancelling with interrupt alone does not end the loops, so breakout is also
                    // raised for the worker to see.
                    mTask.cancel(true);
                }
                breakout = true;
                getDialog().dismiss();

            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done only becomes visible after onPostExecute, so this just closes the finished
                // dialog.
                getDialog().dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Below API 21 no task is started, and the dialog keeps its initial empty progress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTask = new lollipop().execute();
                    } catch (Exception e) {
                        mTask = new lollipop().execute();
                    }

                }
            });
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // The title feature must be requested before content is set; any failure here is
            // ignored and the dialog keeps its title.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.getMessage();
        }
        // Only touches outside the window are blocked from closing the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // The window exists by onStart, so the layout is widened to full width with height
                // wrapping the content.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        final FragmentActivity activity = getActivity();
        // Forwards the dismiss to the hosting activity when it implements the listener.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class lollipop extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            for (String file : MainActivity.selectedPaths) {
                // Stopping is checked before each entry, so a stop ends the loop after the current
                // entry.
                if (breakout) {
                    break;
                }
                File fileToTransfer = new File(file);
                // The value counts entries finished before this one: with 4 entries and 3 done it
                // is 3/4*100 = 75. Because it is published before the transfer, the bar never
                // reaches 100 here.
                int percent = (int) ((double) finishedEntries / MainActivity.selectedPaths.size() * 100);
                String filename = fileToTransfer.getName();
                publishProgress(String.valueOf(percent), filename);
                // With no picked tree the entry is skipped but still counted as finished.
                if (MainActivity.docpicker != null) {
                    try {
                        transferFile(fileToTransfer, MainActivity.docpicker);
                    } catch (Exception e) {
                        e.getStackTrace();
                        failed = true;
                    }
                }
                finishedEntries++;
            }
            return null;
        }

        /**
         * Mirrors one source path under docpicker, recursing into folders with the matching child
         * document as the new parent. Files are copied byte by byte.
         */
        void transferFile(File fileToTransfer, DocumentFile docpicker) {

            boolean continueit = true;
            // skip the source that is the picked destination folder itself
            if (docpicker.getUri().getLastPathSegment().startsWith("primary")) {
                // For a last segment "primary:Music", partsAfterColon is "Music"; a segment with
                // no colon leaves it empty.
                String partsAfterColon = "";
                if (docpicker.getUri().getLastPathSegment().split(":").length > 1) {
                    partsAfterColon = docpicker.getUri().getLastPathSegment().split(":")[1];
                }
                // split treats rootDirectory as a regex; the text after it is compared
                // case-insensitively. A source at rootDirectory + "/Music" yields "/Music", which
                // equals "/music", so it is skipped.
                if (fileToTransfer.getAbsolutePath().split(MainActivity.rootDirectory).length > 1 &&
                        fileToTransfer.getAbsolutePath().split(MainActivity.rootDirectory)[1]
                                .toLowerCase().equals(File.separator + partsAfterColon.toLowerCase())) {
                    continueit = false;
                }
            }

            if (continueit) {
                if (fileToTransfer.isDirectory()) {
                    // The folder is created only if no child of that name is found, so an existing
                    // one is reused.
                    if (docpicker.findFile(fileToTransfer.getName()) == null) {
                        docpicker.createDirectory(fileToTransfer.getName());
                    }
                    // If the looked-up child reports it does not exist, a fresh directory is
                    // created and the children go into that; otherwise they go into the found
                    // child.
                    if (!docpicker.findFile(fileToTransfer.getName()).exists()) {
                        DocumentFile newdocpicker = docpicker.createDirectory(fileToTransfer.getName());
                        if (fileToTransfer.listFiles() != null) {
                            for (File newfileToTransfer : fileToTransfer.listFiles()) {
                                if (breakout) {
                                    break;
                                } else {
                                    transferFile(newfileToTransfer, newdocpicker);
                                }
                            }
                        }
                    } else {
                        if (fileToTransfer.listFiles() != null) {
                            for (File newfileToTransfer : fileToTransfer.listFiles()) {
                                if (breakout) {
                                    break;
                                } else {
                                    // The target folder is looked up again by name for each child.
                                    transferFile(newfileToTransfer, docpicker.findFile(fileToTransfer.getName()));
                                }
                            }
                        }
                    }
                    //do not do docpicker.createdirectory here as you will create the directory again.
                    // In move mode the emptied source folder goes too; delete fails while it holds
                    // anything that was not moved.
                    if (!MainActivity.copy && !breakout) {
                        fileToTransfer.delete();
                    }
                } else {
                    // After a stop, remaining files are neither created nor copied.
                    if (!breakout) {
                        // The source URI has the file scheme, so the type comes from its extension
                        // lookup.
                        String mimetype = getMimeType(Uri.fromFile(fileToTransfer));
                        fileCreated = docpicker.createFile(mimetype, fileToTransfer.getName());
                        transfer.this.fileToTransfer = fileToTransfer;
                        FileInputStream in = null;
                        OutputStream out = null;
                        try {
                            in = new FileInputStream(fileToTransfer);
                            // The destination is a document URI rather than a path, so it is
                            // written through the content resolver.
                            out = getActivity().getContentResolver().openOutputStream(fileCreated.getUri());
                            byte[] buffer = new byte[1024 * 16];
                            int len;
                            // Kept as a double so the division gives a fraction: 16384 of 65536
                            // bytes gives 0.25*100 = 25.
                            double totalcopied = 0;
                            Long totalLength = fileToTransfer.length();
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                totalcopied = totalcopied + len;
                                if (!breakout) {
                                    // Empty first two strings leave the overall bar and entry
                                    // label unchanged, so only the file bar and name update.
                                    publishProgress("", "", String.valueOf((int) (totalcopied / totalLength * 100)),
                                            fileToTransfer.getName());
                                } else {
                                    // A partially written document is removed when the copy is
                                    // stopped.
                                    fileCreated.delete();
                                    break;
                                }
                            }
                            // The source is deleted only in move mode and only when the copy loop
                            // ran to the end.
                            if (!MainActivity.copy && !breakout) {
                                fileToTransfer.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            failed = true;
                        } finally {
                            // Each stream is closed in its own try so a failing close does not
                            // skip the other.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Index 0 is the overall percent, 1 the entry name, 2 the file percent and 3 the file
            // name; empty strings are skipped.
            if (progress.length > 0) {
                if (!progress[0].isEmpty()) {
                    // The strings come from String.valueOf of an int, so they parse back cleanly.
                    progress1.setProgress(Integer.valueOf(progress[0]));
                    percentage1.setText(progress[0] + "%");
                }
                if (progress.length > 1) {
                    if (!progress[1].isEmpty()) {
                        folders.setText(progress[1]);
                    }

                }
            }
            if (progress.length > 2) {
                if (!progress[2].isEmpty()) {
                    progress2.setProgress(Integer.valueOf(progress[2]));
                    percentage2.setText(progress[2] + "%");
                }
                if (progress.length > 3) {
                    if (!progress[3].isEmpty()) {
                        files.setText(progress[3]);
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Hides the progress pane and Stop, and shows the finished pane and Done.
            begin.setVisibility(View.GONE);
            finish.setVisibility(View.VISIBLE);
            stop.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            // The toast appears only when some entry or file failed during the run.
            if (failed) {
                Toast.makeText(done.getContext(), R.string.toast_11, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns a MIME type for the URI. For content URIs it asks the resolver; otherwise it maps
     * the lowercased extension, so "photo.JPG" gives "image/jpeg" and an unknown extension gives
     * null.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getActivity().getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

}
