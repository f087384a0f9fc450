/*
 * Binds a list of directory entries to card rows that show name, size, file count and an icon, and
 * turns row actions into changes on the shared selection and on disk. Checking a row's checkbox
 * adds or removes its path and size in MainActivity's selection and refreshes counter_text.
 * Tapping a file card flips that checkbox, so the change goes through the same listener. Tapping a
 * folder card passes its path to the activity to load. A long press opens a menu to rename files
 * through dialog_rename or to delete an entry, with or without a confirmation dialog depending on
 * a stored preference. Deleting also removes the row and the entry's share of the selection.
 */
package com.synoto.movetosd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the file and folder rows. Selecting a file is mirrored in MainActivity.selectedPaths
 * (selected paths) and sizeSelectedFile (running byte total). activity is cast to MainActivity
 * throughout, so it must be one.
 */
class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * The adapter keeps the same list object it was given, so deleting a row through remove also
     * shrinks the caller's list.
     */
    private ArrayList<directory> dirData;
    private Activity activity;
    /**
     * Default text colors of the name and size views, read from the inflated layout. They restore
     * a row's look after it was drawn red when selected or grey when hidden.
     */
    private ColorStateList originColorTitle,originColorSize;

    MyAdapter(Activity activity, ArrayList<directory> dirData) {
        this.dirData = dirData;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's params be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);
        return new MyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // dirInfo is final so the checkbox listener created below acts on the entry bound at this
        // moment.
        final directory dirInfo = dirData.get(position);
        // A recycled holder still carries the previous row's listener. Clearing it keeps
        // setChecked below from firing that listener, which would change another entry's selection
        // and the byte total.
        holder.checkbox.setOnCheckedChangeListener(null);

        holder.getname.setText(dirInfo.getFilename());
        holder.size.setText(Formatter.formatShortFileSize(activity,dirInfo.getTotalSize()));
        // Folders show their file count with a singular or plural word, for example 3 gives "3 "
        // plus the plural string and 1 or 0 gives the singular. Files show an empty string.
        holder.file.setText((dirInfo.isDirectory()) ? dirInfo.getHowManyFiles() + ((dirInfo.getHowManyFiles()>1) ? " " + activity.getResources().getString(R.string.files) : " " + activity.getResources().getString(R.string.file)) : "");

        // Names that begin with a dot are drawn grey.
        if(dirInfo.getFilename().toLowerCase().indexOf(".")==0){
            holder.getname.setTextColor(ContextCompat.getColor(activity,R.color.grey));
            holder.size.setTextColor(ContextCompat.getColor(activity,R.color.grey));
        }
        
        // Every branch sets both colors, because a recycled view may still be red or grey from the
        // row it showed before.
        if(dirInfo.isChecked()){
            holder.getname.setTextColor(Color.RED);
            holder.size.setTextColor(Color.RED);
        }else if(dirInfo.getFilename().indexOf(".")==0){
            holder.getname.setTextColor(ContextCompat.getColor(activity,R.color.grey));
            holder.size.setTextColor(ContextCompat.getColor(activity,R.color.grey));
        }else{
            holder.getname.setTextColor(originColorTitle);
            holder.size.setTextColor(originColorSize);
        }

        if (!dirInfo.isDirectory()) {
            holder.imagedir.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.files_00));
        } else {
            holder.imagedir.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.folder_00));
        }

        // The checkbox state is restored before the new listener is attached, so binding never
        // counts a size twice.
        holder.checkbox.setChecked(dirInfo.isChecked());
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated first, so any later rebind of this row shows the same
                // state.
                dirInfo.setChecked(isChecked);
                if(isChecked){
                    holder.getname.setTextColor(Color.RED);
                    holder.size.setTextColor(Color.RED);

                    // The contains check keeps each path in selectedPaths at most once. The
                    // running total then grows by the entry's size: for example, a 3 MB total plus
                    // a 2 MB file shows 5 MB.
                    if(!MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                        MainActivity.selectedPaths.add(dirInfo.getPath());
                    }

                    ((MainActivity) activity).sizeSelectedFile = ((MainActivity) activity).sizeSelectedFile + dirInfo.getTotalSize();
                    ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));

                }else{
                    // Unchecking returns the row to grey for dot-names and to the layout's default
                    // colors otherwise.
                    if(dirInfo.getFilename().indexOf(".")==0){
                        holder.getname.setTextColor(ContextCompat.getColor(activity,R.color.grey));
                        holder.size.setTextColor(ContextCompat.getColor(activity,R.color.grey));
                    }else{
                        holder.getname.setTextColor(originColorTitle);
                        holder.size.setTextColor(originColorSize);
                    }

                    // The path is removed only if present, so unchecking an entry that was never
                    // added leaves the list unchanged.
                    if(MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                        MainActivity.selectedPaths.remove(dirInfo.getPath());
                    }
                        
                    ((MainActivity) activity).sizeSelectedFile = ((MainActivity) activity).sizeSelectedFile - dirInfo.getTotalSize();
                    ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));

                    // Once the last path is deselected, the activity's own checkbox is cleared as
                    // well.
                    if(MainActivity.selectedPaths.size()==0) {
                        ((MainActivity) activity).checkbox.setChecked(false);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dirData.size();
    }

    /**
     * One holder exists for each row view that RecyclerView creates. Taps and long presses on the
     * card reach it through the listeners set in the constructor.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener{

        private TextView getname,size,file;
        private ImageView imagedir;
        private CardView card_view;
        private CheckBox checkbox;

        ViewHolder(View v) {
            super(v);
            getname = v.findViewById(R.id.getname);
            size = v.findViewById(R.id.size);
            file = v.findViewById(R.id.file);
            card_view = v.findViewById(R.id.card_view);
            checkbox = v.findViewById(R.id.checkbox);
            imagedir = v.findViewById(R.id.imagedir);

            // Every holder writes these adapter-wide fields again. All rows inflate the same
            // layout, so the stored defaults stay the same.
            originColorTitle = getname.getTextColors();
            originColorSize = size.getTextColors();

            // The listeners sit on the card view, so onClick and onLongClick compare v against
            // R.id.card_view.
            card_view.setOnClickListener(this);
            card_view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The entry is looked up by the holder's position at click time, not at bind time, so
            // the lookup still holds after rows above were removed.
            final directory dirInfo = dirData.get(getAdapterPosition());
            if (v.getId() == R.id.card_view) {
                // For a folder, the path is handed to the activity's LoadFiles with false, and
                // then LoadDirectory is called.
                if (dirInfo.isDirectory()) {
                    ((MainActivity) activity).LoadFiles(dirInfo.getPath(),false);
                    ((MainActivity) activity).LoadDirectory();
                } else {
                    // Only rows whose path is still a regular file on disk can be toggled. A row
                    // whose file no longer exists does nothing on tap.
                    if((new File(dirInfo.getPath())).isFile()) {
                        // The views are looked up under the tapped card, so they belong to this
                        // row.
                        final TextView getname = v.findViewById(R.id.getname);
                        final TextView size = v.findViewById(R.id.size);
                        final CheckBox checkbox = v.findViewById(R.id.checkbox);

                        if (dirInfo.isChecked()) {
                            dirInfo.setChecked(false);
                            // The model is updated first so the checkbox is set from it. Setting
                            // it runs the checkbox listener, which takes the size off the counter.
                            checkbox.setChecked(dirInfo.isChecked());

                            // The colors are restored in the same way as in the checkbox
                            // listener's uncheck branch.
                            if(dirInfo.getFilename().indexOf(".")==0){
                                getname.setTextColor(ContextCompat.getColor(activity,R.color.grey));
                                size.setTextColor(ContextCompat.getColor(activity,R.color.grey));
                            }else{
                                getname.setTextColor(originColorTitle);
                                size.setTextColor(originColorSize);
                            }
                            // By this point the checkbox listener has already removed the path, so
                            // the contains check turns this into a no-op.
                            if(MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                                MainActivity.selectedPaths.remove(dirInfo.getPath());
                            }
                            
                            ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));

                            // If no paths are left selected, the activity's checkbox is cleared.
                            if(MainActivity.selectedPaths.size()==0) {
                                ((MainActivity) activity).checkbox.setChecked(false);
                            }

                        } else {

                            // Setting the model to true before the checkbox makes the listener add
                            // the path and add the size to the total.
                            dirInfo.setChecked(true);
                            checkbox.setChecked(dirInfo.isChecked());
                            getname.setTextColor(Color.RED);
                            size.setTextColor(Color.RED);

                            // The listener has already added the path, so the contains check stops
                            // a duplicate entry.
                            if(!MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                                MainActivity.selectedPaths.add(dirInfo.getPath());
                            }

                            ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));

                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // The entry is read at the moment of the long press. The delete branches use the
            // holder's position again later.
            final directory dirInfo = dirData.get(getAdapterPosition());
            if (v.getId() == R.id.card_view) {

                // The popup is anchored to this row's card.
                PopupMenu popup = new PopupMenu(activity, card_view);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                // Rename is hidden for folders. The rename case below also checks isFile, because
                // the menu stays open while the disk may change.
                if((new File(dirInfo.getPath())).isDirectory()) {
                    popup.getMenu().findItem(R.id.menu_rename).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // The dialog gets the full path and cannot be dismissed by touching
                            // outside it or pressing back.
                            case R.id.menu_rename:
                                if((new File(dirInfo.getPath())).isFile()) {
                                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                    dialog_rename editNameDialogFragment = dialog_rename.newInstance(dirInfo.getPath());
                                    editNameDialogFragment.setCancelable(false);
                                    editNameDialogFragment.show(fm, "fragment_alert");
                                }
                                break;
                            case R.id.menu_delete:
                                // Nothing happens if the path is already gone from disk.
                                if ((new File(dirInfo.getPath())).exists()) {
                                    // The preference defaults to true, so a confirmation dialog is
                                    // shown unless the stored value turns it off.
                                    SharedPreferences sp = activity.getSharedPreferences(activity.getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
                                    boolean enable_dialog_delete = (sp.getBoolean(activity.getResources().getString(R.string.pref_dd), true));
                                    if (!enable_dialog_delete) {
                                        try {
                                            deleteRecursive(new File(dirInfo.getPath()));
                                             // If the deleted entry was selected, its path and
                                             // size are taken out of the selection so the total
                                             // still matches selectedPaths.
                                             if (MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                                                MainActivity.selectedPaths.remove(dirInfo.getPath());
                                                 
                                                 ((MainActivity) activity).sizeSelectedFile = ((MainActivity) activity).sizeSelectedFile - dirInfo.getTotalSize();
                                                 ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));
                                                 
                                            }
                                            // The row is removed from the list before notifying.
                                            // The range change rebinds the rows after it so their
                                            // positions are current. The position is read once,
                                            // as the holder has none after notifyItemRemoved.
                                            int position = getAdapterPosition();
                                            dirData.remove(position);
                                            notifyItemRemoved(position);
                                            notifyItemRangeChanged(position, dirData.size() - position);
                                        } catch (Exception e) {
                                            e.getStackTrace();
                                        }
                                    } else {

                                        // The message names the entry in bold and its size in
                                        // bold. For folders it adds the file count.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        Spanned message;
                                        // From Android N on, fromHtml needs a mode flag. On older
                                        // platforms the one-argument form is used.
                                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            message = Html.fromHtml(
                                                    activity.getResources().getString(R.string.dialog_dc_1) +
                                                            ((dirInfo.isDirectory()) ? " " + activity.getResources().getString(R.string.image_dirfile) : " " + activity.getResources().getString(R.string.file))
                                                            + " "
                                                            + activity.getResources().getString(R.string.dialog_dc_2)
                                                            + " : <b>"
                                                            + TextUtils.htmlEncode((new File(dirInfo.getPath())).getName())
                                                            + "</b> "
                                                            + activity.getResources().getString(R.string.dialog_dc_3)
                                                            + " : <b>"
                                                            + Formatter.formatShortFileSize(activity,dirInfo.getTotalSize())
                                                            + ((dirInfo.isDirectory()) ? "</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + dirInfo.getHowManyFiles() + " " + activity.getResources().getString(R.string.files) + "</b>" : "</b>")
                                                    , Html.FROM_HTML_MODE_LEGACY);
                                        } else {
                                            message = Html.fromHtml(
                                                    activity.getResources().getString(R.string.dialog_dc_1) +
                                                            ((dirInfo.isDirectory()) ? " " + activity.getResources().getString(R.string.image_dirfile) : " " + activity.getResources().getString(R.string.file))
                                                            + " "
                                                            + activity.getResources().getString(R.string.dialog_dc_2)
                                                            + " : <b>"
                                                            + TextUtils.htmlEncode((new File(dirInfo.getPath())).getName())
                                                            + "</b> "
                                                            + activity.getResources().getString(R.string.dialog_dc_3)
                                                            + " : <b>"
                                                            + Formatter.formatShortFileSize(activity,dirInfo.getTotalSize())
                                                            + ((dirInfo.isDirectory()) ? "</b> " + activity.getResources().getString(R.string.dialog_dc_4) + " <b>" + dirInfo.getHowManyFiles() + " " + activity.getResources().getString(R.string.files) + "</b>" : "</b>")
                                            );
                                        }

                                        // Confirming runs the same steps as the path without a
                                        // dialog: delete from disk, drop the entry from the
                                        // selection, then remove the row.
                                        builder.setMessage(message).setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    deleteRecursive(new File(dirInfo.getPath()));
                                                     if (MainActivity.selectedPaths.contains(dirInfo.getPath())) {
                                                        MainActivity.selectedPaths.remove(dirInfo.getPath());
                                                         
                                                         ((MainActivity) activity).sizeSelectedFile = ((MainActivity) activity).sizeSelectedFile - dirInfo.getTotalSize();
                                                         ((MainActivity) activity).counter_text.setText(Formatter.formatShortFileSize(activity,((MainActivity) activity).sizeSelectedFile));
                                                         
                                                    }
                                                    // The position is read when the button is pressed,
                                                    // so rows removed while the dialog was open are
                                                    // already taken into account.
                                                    int position = getAdapterPosition();
                                                    dirData.remove(position);
                                                    notifyItemRemoved(position);
                                                    notifyItemRangeChanged(position, dirData.size() - position);
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                            }
                                        }).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                                break;
                        }
                        // Returning true marks each menu click as handled.
                        return true;
                    }
                });
                popup.show();
            }
            // true consumes the long press, so lifting the finger does not also run onClick.
            return true;
        }


    }

    /**
     * The tree is deleted depth first, because File.delete fails on a folder that is not empty.
     * Each delete attempt shows its own toast: for example, a folder holding two files gives three
     * toasts.
     */
    private void deleteRecursive(File fileOrDirectory) {
        // listFiles can return null, for example when the folder cannot be read. The loop is then
        // skipped and only the folder itself is tried.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        // File.delete reports failure by returning false rather than by throwing, which chooses
        // between the two toasts.
        if (fileOrDirectory.delete()) {
            Toast.makeText(this.activity,activity.getResources().getString(R.string.toast_7), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.activity,activity.getResources().getString(R.string.toast_8), Toast.LENGTH_SHORT).show();
        }

    }


}
