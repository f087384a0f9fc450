/*
 * Shows a dialog that renames one file or folder, whose path is passed to newInstance through the
 * fragment arguments. The host activity is taken as an OnCompleteListener when the fragment
 * attaches. Confirming the dialog renames the entry inside its current parent folder and stores
 * that parent in MainActivity.renamedialog. If the rename succeeds, it calls the host's
 * renameFromDialog.
 */
package com.synoto.movetosd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class dialog_rename extends DialogFragment {

    /**
     * This is set in onAttach only when the host activity implements OnCompleteListener. Otherwise
     * it stays null.
     */
    private OnCompleteListener mListener;
    String title ="";
    String path ="";
    String filepath ="";

    interface OnCompleteListener {
        void renameFromDialog();
    }

    /**
     * The path travels in the arguments Bundle under "filepath", which onCreateDialog reads back.
     */
    public static dialog_rename newInstance(String path) {
        dialog_rename frag = new dialog_rename();
        Bundle args = new Bundle();
        args.putString("filepath", path);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity a = (Activity) activity;
            try {
                // If the host does not implement the interface, the cast fails and the exception
                // is caught, so mListener stays null.
                mListener = (OnCompleteListener) a;
            } catch (ClassCastException e) {
                try {
                    throw new ClassCastException(a.toString() + " must implement OnCompleteListener");
                } catch (Exception e1) {
                    e1.getStackTrace();
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The input field is built in code, not inflated from a layout, and becomes the dialog's
        // whole content.
        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);

        // The fragment must be created through newInstance, or getArguments returns null here.
        filepath = getArguments().getString("filepath");

        // If the path is neither a file nor a folder, title, path and the input text keep their
        // empty defaults.
        if(filepath!=null && (new File(filepath).isFile())){
            title = getResources().getString(R.string.changefile);
            // The new name is resolved against this parent folder, so the item stays in the same
            // folder. A folder takes its parent in the same way below.
            path = (new File(filepath)).getParent();
            input.setText((new File(filepath)).getName());
        }else if(filepath!=null && (new File(filepath).isDirectory())){
            // Folders get their own title string but use the same parent and name logic as files.
            title = getResources().getString(R.string.changedir);
            path = (new File(filepath)).getParent();
            input.setText((new File(filepath)).getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(input);

        builder.setPositiveButton(getResources().getString(R.string.change), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Empty names and names made only of spaces are rejected with toast_3. For
                    // example, "   " becomes "" after spaces are removed.
                    if(!input.getText().toString().isEmpty() && !input.getText().toString().replace(" ","").isEmpty()){
                        File from = new File(filepath);
                        // Newlines become spaces and carriage returns are dropped. For example,
                        // "a\r\nb" becomes "a\r b" after the first replace and "a b" after the
                        // second.
                        File to = new File(path, input.getText().toString().replace("\n", " ").replace("\r", ""));
                        // The parent folder is stored in MainActivity.renamedialog before renameTo
                        // runs, so it is set whether or not the rename succeeds.
                        MainActivity.renamedialog = path;
                        // renameTo returns false on failure instead of throwing, and then toast_2
                        // is shown. An exception falls through to the catch, which shows the same
                        // toast.
                        if (from.renameTo(to)) {
                            mListener.renameFromDialog();
                            Toast.makeText(getActivity(),getResources().getString(R.string.toast_1), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(),getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.toast_3), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(),getResources().getString(R.string.toast_2), Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
