/*
 * Lists a folder of local storage, lets the user select entries, and checks that the folder they
 * pick through the system tree picker has room for the selection. Every navigation step calls
 * LoadFiles, which fills the static directoryArr and selectedPaths for one folder, and then
 * LoadDirectory, which binds directoryArr to the list. The move and copy buttons set the static
 * copy flag and launch the picker. onActivityResult turns the returned tree into targetDir and
 * sets transferDialog, and onPostResume opens the dialog only while the activity is started. Both
 * buttons share one tap counter that paces interstitial ads.
 */
package com.synoto.movetosd;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import config.admob;
import config.facebookAudienceNetwork;
import config.startapp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the current directory with selection, hands a chosen tree to the transfer dialog, and
 * shows ads according to the R.string.ads mode ("1", "2" or "3"; any other value shows none).
 * rootDirectory, parentDirectory, selectedPaths, copy and directoryArr are static, so they outlive this instance
 * and are shared with anything else that reads them.
 */
public class MainActivity extends AppCompatActivity
        implements dialog_rename.OnCompleteListener, SearchView.OnQueryTextListener,
        NavigationView.OnNavigationItemSelectedListener
        , DialogInterface.OnDismissListener {
    /**
     * Request code of the tree picker launched by the move and copy buttons; onActivityResult
     * ignores any other code.
     */
    final int REQUEST_CODE = 1290;

    /**
     * Entries of the folder listed last. Each LoadFiles call clears and refills it, and search
     * builds a filtered copy without changing it.
     */
    public static ArrayList<directory> directoryArr = new ArrayList<>();

    CheckBox checkbox;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;

    TextView currentpath;
    /**
     * rootDirectory is external storage, set to it again when an internal tree is picked. It bounds
     * back navigation: nothing above it is ever listed through the back controls.
     */
    static String parentDirectory = "", rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath(), renamedialog = "";
    ImageButton backbtn;

    /**
     * Tree chosen last in the picker; the last path segment of its URI decides targetDir.
     */
    static DocumentFile docpicker;
    /**
     * Absolute paths of the selected entries. Every LoadFiles call clears it, so changing folder
     * or reloading drops the selection.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * True after the copy button and false after the move button; onDismiss reloads the folder
     * only when it is false.
     */
    public static boolean copy = false;
    TextView counter_text;
    CardView cardview_back;

    static com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    static StartAppAd startAppAd;
    /**
     * Only the interstitial that matches the ads mode is loaded and shown. In this class
     * startAppAd and interstitialAdFB are created only in modes "2" and "3".
     */
    static com.facebook.ads.InterstitialAd interstitialAdFB;
    /**
     * Starts equal to adsInterDisplay, so the first move or copy tap already tries to show an
     * interstitial. After a show it drops to 0, the next five taps raise it back to 5, and the
     * sixth tap shows again. If no ad is loaded, it stays at 5, so every later tap retries.
     */
    static int counter = 5;
    static int adsInterDisplay = 5;
    /**
     * Scratch totals written by totalSize. LoadFiles resets both before each entry, so they hold
     * the values for one entry at a time.
     */
    private Long totalBytes = 0L;
    private int totalFiles = 0;
    FirebaseAnalytics mFirebaseAnalytics;
    Permission mPermission;
    String targetDir;
    final int REQUEST_STORAGE_PERMISSION = 239;
    String currentDirectory = "";
    final int ACTIVITY_CODE_REQUEST_PATH = 1230;
    static File kitkatpath;
    String MOVE_TO_DESTINATION_DIRECTORY = "";
    /**
     * Total bytes of the selection, checked against availableSpace. LoadFiles resets it to 0 and
     * adds to it only when every entry is selected.
     */
    Long sizeSelectedFile = 0l;
    Long availableSpace = 0l;
    /**
     * In this class it only switches the wording of the not-enough-space message.
     */
    boolean isThisSDCard = false;
    /**
     * Set between onStart and onStop; onPostResume opens the pending transfer dialog only when it
     * is true.
     */
    boolean active = false;
    /**
     * Request for a transfer dialog left by onActivityResult and used up by onPostResume.
     */
    boolean transferDialog = false;
    int counterI = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        LinearLayout admob_ads = findViewById(R.id.admob_ads);

        // The ads string picks which banner goes into admob_ads. If building a banner throws, the
        // error is caught and the container stays empty.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            admob.admobBannerCall(this, admob_ads);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {

                StartAppSDK.init(this, startapp.startappID, true);
                Banner banner = new Banner(this);
                admob_ads.addView(banner);

            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {

            try {
                AdView adView = new AdView(this, facebookAudienceNetwork.fbBannerID, AdSize.BANNER_320_50);

                admob_ads.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        counter_text = findViewById(R.id.counter);
        counter_text.setText(Formatter.formatShortFileSize(this, sizeSelectedFile));
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        cardview_back = findViewById(R.id.cardview_back);
        currentpath = findViewById(R.id.currentpath);


        // Built before the mode check, so mInterstitialAd is never null when the static
        // requestNewInterstitial uses it. Mode "1" then replaces it with an instance that reloads
        // after each close.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(admob.interstitial);


        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(admob.interstitial);

            // Reloading on close gives the next counter hit a loaded ad to show.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

            startAppAd = new StartAppAd(this);
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);

        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {

            interstitialAdFB = new InterstitialAd(getApplicationContext(), facebookAudienceNetwork.fbInterstitialID);

            interstitialAdFB.loadAd();
        }


        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // parentDirectory stays empty until LoadFiles has listed a folder below
                // rootDirectory, so tapping back before that does nothing.
                if (!parentDirectory.isEmpty()) {
                    try {
                        LoadFiles(parentDirectory, false);
                        LoadDirectory();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }


            }
        });


        // Defaults are written once, on first launch. They are saved before the notification check
        // below runs, so on first launch that check reads false and posts no notification.
        final SharedPreferences Prefs = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        if (Prefs.getBoolean("isFistTime", true)) {
            SharedPreferences.Editor Editor = Prefs.edit();
            Editor.putBoolean("isFistTime", false);
            Editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            Editor.putBoolean(getResources().getString(R.string.pref_dd), true);

            Editor.apply();
        }

        Button moveto = findViewById(R.id.moveto);
        moveto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy = false;
                // An empty selection only shows a toast. Below Lollipop the tree picker is not
                // available, so nothing is launched. The ad counter below still runs on every tap,
                // including taps with an empty selection.
                if (selectedPaths.size() == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_4), Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The extra asks the picker to show all storage roots. The flags ask for a
                    // read/write grant that can be persisted, which onActivityResult then takes.
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true).
                            setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(i, REQUEST_CODE);
                }
                // Same pacing for every ads mode: show and reset at the threshold if an ad is
                // ready, reload if not, and otherwise count the tap.
                if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
                    if (counter == adsInterDisplay) {
                        if (mInterstitialAd.isLoaded()) {
                            counter = 0;
                            mInterstitialAd.show();
                        } else {
                            requestNewInterstitial();
                        }
                    } else {
                        counter++;
                    }
                } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

                    if (counter == adsInterDisplay) {
                        if (startAppAd.isReady()) {
                            counter = 0;
                            startAppAd.showAd();
                        } else {
                            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);

                        }
                    } else {
                        counter++;
                    }


                } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
                    if (counter == adsInterDisplay) {
                        if (interstitialAdFB.isAdLoaded()) {
                            counter = 0;
                            interstitialAdFB.show();
                        } else {
                            interstitialAdFB.loadAd();
                        }
                    } else {
                        counter++;
                    }

                }
            }
        });

        Button copyto = findViewById(R.id.copyto);
        copyto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the move button except that copy is true, so onDismiss keeps the
                // current listing and selection.
                copy = true;
                if (selectedPaths.size() == 0) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_4), Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true).
                            setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    startActivityForResult(i, REQUEST_CODE);
                }

                if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
                    if (counter == adsInterDisplay) {
                        if (mInterstitialAd.isLoaded()) {
                            counter = 0;
                            mInterstitialAd.show();
                        } else {
                            requestNewInterstitial();
                        }
                    } else {
                        counter++;
                    }
                } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {

                    if (counter == adsInterDisplay) {
                        if (startAppAd.isReady()) {
                            counter = 0;
                            startAppAd.showAd();
                        } else {
                            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);

                        }
                    } else {
                        counter++;
                    }


                } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
                    if (counter == adsInterDisplay) {
                        if (interstitialAdFB.isAdLoaded()) {
                            counter = 0;
                            interstitialAdFB.show();
                        } else {
                            interstitialAdFB.loadAd();
                        }
                    } else {
                        counter++;
                    }

                }
            }
        });

        checkbox = findViewById(R.id.checkbox);
        // Checking the box selects every entry of the current folder and unchecking clears the
        // selection; both reload the listing from disk.
        checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    LoadFiles(currentDirectory, true);
                    LoadDirectory();
                } else {
                    LoadFiles(currentDirectory, false);
                    LoadDirectory();
                }
            }
        });

        // Lists rootDirectory once storage access is settled. Permission receives the same request
        // code that onRequestPermissionsResult matches.
        final Runnable r = new Runnable() {
            public void run() {
                LoadFiles(rootDirectory, false);
                LoadDirectory();
            }
        };
        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mPermission = new Permission(perm, r, REQUEST_STORAGE_PERMISSION);
        mPermission.check(this);

        // The default of true applies only if the key is missing, which the first-launch block
        // above prevents.
        if (Prefs.getBoolean(getResources().getString(R.string.pref_notification), true)) {
            try {
                notifications(getResources().getString(R.string.app_name), "Wanna transfer any files to sd card ?", R.mipmap.ic_launcher, this, MainActivity.class);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == REQUEST_CODE) {
            // No data means the picker was cancelled, which ends in toast_6.
            if (resultData != null) {
                Uri treeUri = resultData.getData();

                docpicker = DocumentFile.fromTreeUri(this, treeUri);

                try {
                    // A failure here is caught, so the persisting steps below still run.
                    grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    // Earlier persisted grants whose tree has the same name as the new pick are
                    // released first. The new grant is taken only afterwards, so picking the same
                    // folder again ends with one grant instead of releasing the one just taken.
                    for (UriPermission knowSD : getContentResolver().getPersistedUriPermissions()) {
                        DocumentFile _docpicker = DocumentFile.fromTreeUri(this, knowSD.getUri());
                        if (docpicker.getName().equals(_docpicker.getName())) {
                            getContentResolver().releasePersistableUriPermission(knowSD.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // targetDir starts empty, so a URI without a last path segment leaves it empty and
                // no dialog follows.
                String dir_doc = "";
                targetDir = dir_doc;
                if (docpicker.getUri().getLastPathSegment() != null && !docpicker.getUri().getLastPathSegment().isEmpty()) {

                    // For "primary:Download", dir_doc is "Download" and targetDir is the external
                    // storage path plus "/Download". For "primary:", dir_doc is "" and targetDir
                    // is the external storage path.
                    if (docpicker.getUri().getLastPathSegment().startsWith("primary")) {
                        dir_doc = docpicker.getUri().getLastPathSegment().split(":").length > 1 ? docpicker.getUri().getLastPathSegment().split(":")[1] : "";
                        rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                        targetDir = rootDirectory + (!dir_doc.isEmpty() ? File.separator + dir_doc : dir_doc);
                        isThisSDCard = false;
                    } else {
                        // For "ABCD-1234:Music", sdRoot is "/storage/ABCD-1234" and targetDir
                        // becomes "/storage/ABCD-1234/Music". For "ABCD-1234:", split drops the
                        // trailing empty piece, so dir_doc is "" and targetDir equals sdRoot. The
                        // browsing root, rootDirectory, stays as it is.
                        dir_doc = docpicker.getUri().getLastPathSegment().split(":").length > 1 ? docpicker.getUri().getLastPathSegment().split(":")[1] : "";
                        String sdRoot = "/storage" + File.separator + (docpicker.getUri().getLastPathSegment().split(":").length > 1 ? docpicker.getUri().getLastPathSegment().split(":")[0] : docpicker.getUri().getLastPathSegment().replace(":", ""));
                        targetDir = sdRoot + (!dir_doc.isEmpty() ? File.separator + dir_doc : dir_doc);
                        isThisSDCard = true;
                    }

                    // Stops here if targetDir is still empty.
                    if (targetDir.isEmpty()) {
                        return;
                    }
                    // The check is strictly greater. If the free space equals sizeSelectedFile,
                    // the not-enough-space message is shown; with nothing selected, any free space
                    // above 0 passes.
                    availableSpace = bytesAvailable(new File(targetDir));
                    if (availableSpace > sizeSelectedFile) {
                        // The dialog is shown later from onPostResume. Committing a dialog
                        // fragment during onActivityResult can throw a state-loss exception.
                        transferDialog = true;
                    } else {
                        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
                        // From Nougat on, the two-argument Html.fromHtml with
                        // FROM_HTML_MODE_LEGACY is used; older releases only have the one-argument
                        // form.
                        dialogBox.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml("Your " + (isThisSDCard ? "<i>SDCard</i>" : "<i>Storage</i>") + " Have <b>" + Formatter.formatShortFileSize(this, availableSpace) + "</b> Available. but your files you want to move Have <b>" + Formatter.formatShortFileSize(this, sizeSelectedFile) + "</b> . reduce your file to be able to transfer.", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("Your " + (isThisSDCard ? "<i>SDCard</i>" : "<i>Storage</i>") + " Have <b>" + Formatter.formatShortFileSize(this, availableSpace) + "</b> Available. but your files you want to move Have <b>" + Formatter.formatShortFileSize(this, sizeSelectedFile) + "</b> . reduce your file to be able to transfer."))
                                .setTitle("Not Enough Space!")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setCancelable(false);

                        AlertDialog alertDialog = dialogBox.create();
                        alertDialog.show();
                    }

                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.toast_6), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Wraps the shared directoryArr in a new adapter, so it must run after LoadFiles; called alone
     * it shows the previous listing.
     */
    void LoadDirectory() {
        RecyclerView.Adapter mAdapter = new MyAdapter(this, directoryArr);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the selection and its size, lists _currentDirectory into directoryArr, and optionally
     * selects every entry. The list view changes only when LoadDirectory runs afterwards.
     */
    public void LoadFiles(String _currentDirectory, final boolean selectAll) {
        selectedPaths.clear();
        sizeSelectedFile = 0l;
        // If this changes the box state, its listener first reloads the previous currentDirectory,
        // because the field has not been updated yet. This call then clears and refills
        // everything, so the result still belongs to _currentDirectory.
        checkbox.setChecked(selectAll);
        currentDirectory = _currentDirectory;

        currentpath.setText(currentDirectory);

        // The back card shows only below the root, and parentDirectory holds the parent. With root
        // "/storage/emulated/0" and current ".../0/DCIM/Camera", parentDirectory is ".../0/DCIM". At the
        // root itself the card is hidden.
        if (rootDirectory.length() < currentDirectory.length()) {
            // The parent must also start with rootDirectory. Otherwise neither parentDirectory nor
            // the card's visibility changes.
            if (new File(currentDirectory).getParent().startsWith(rootDirectory)) {
                parentDirectory = new File(currentDirectory).getParent();
                cardview_back.setVisibility(View.VISIBLE);
            }
        } else {
            cardview_back.setVisibility(View.GONE);
        }


        directoryArr.clear();


        // listFiles returns null for a path that cannot be listed, so the list stays empty and the
        // counter shows 0 bytes.
        if (new File(_currentDirectory).listFiles() != null) {
            for (final File file : new File(_currentDirectory).listFiles()) {
                totalBytes = 0l;
                totalFiles = 0;
                // For a folder, totalBytes is the sum of every nested file and totalFiles is their count. For
                // a plain file, totalFiles stays 0.
                totalBytes = file.isDirectory() ? totalSize(file) : file.length();
                // totalFiles is still 0 here for a plain file; for a folder it holds the count
                // gathered by totalSize.
                directoryArr.add(new directory(file.getAbsolutePath(), file.getName(), file.isDirectory(), totalBytes, totalFiles, selectAll));

                // Only the select-all path adds entries here. sizeSelectedFile therefore ends as
                // the sum of every entry's totalBytes.
                if (selectAll) {
                    selectedPaths.add(file.getAbsolutePath());
                    sizeSelectedFile += totalBytes;
                }


            }

        }
        counter_text.setText(Formatter.formatShortFileSize(MainActivity.this, sizeSelectedFile));

        try {
            // String.compareTo orders by character code and is case-sensitive, so "Zeta" comes
            // before "alpha".
            Collections.sort(directoryArr, new Comparator<directory>() {
                public int compare(directory s1, directory s2) {
                    return s1.getFilename().compareTo(s2.getFilename());
                }
            });
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    // Adds the sizes of all nested files to totalBytes and counts them in totalFiles.
    private Long totalSize(File file) {

        try {
            // The recursive call adds into the same fields and its return value is ignored. For a
            // folder holding a.txt (10 bytes) and sub/b.txt (20 bytes), totalBytes ends at 30 and
            // totalFiles at 2. Errors are caught, so an unreadable branch just adds nothing.
            if (file.listFiles() != null) {
                for (File directoryNested : file.listFiles()) {

                    if (directoryNested.isFile()) {
                        totalBytes += directoryNested.length();
                        totalFiles++;
                    } else if (directoryNested.isDirectory()) {
                        totalSize(directoryNested);
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return totalBytes;
    }

    @Override
    public void renameFromDialog() {
        // Relists the current folder after a rename, which also clears the selection.
        LoadFiles(currentDirectory, false);
        LoadDirectory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When access is granted, the activity finishes and restarts with its own intent, so
        // onCreate lists rootDirectory again. A denial is handed to Permission.
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
                startActivity(getIntent());
            } else {
                mPermission.notgrantedPermission(this);
            }
        }
    }


    //region Searcher
    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the shared directoryArr by case-insensitive substring, so an empty query matches
        // every entry. directoryArr is left unchanged, so clearing the query brings back the full
        // list.
        ArrayList<directory> resultsearch = new ArrayList<>();
        for (int i = 0; i < directoryArr.size(); i++) {
            final String valueOfThisNames = directoryArr.get(i).getFilename().toLowerCase();
            String textSearchNames = s.toLowerCase();

            if (valueOfThisNames.contains(textSearchNames)) {
                resultsearch.add(directoryArr.get(i));
            }
        }
        RecyclerView.Adapter mAdapter = new MyAdapter(MainActivity.this, resultsearch);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Registers this activity as the listener of the search field, which drives
        // onQueryTextChange.
        getMenuInflater().inflate(R.menu.menu_searcher, menu);
        SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    //endregion Searcher


    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.rateus) {
            try {
                // The store app scheme is tried first; if no app handles it, the web page is
                // opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } else if (id == R.id.sharethisapp) {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "transfer your files to #sdCard easy With this #androidapps \n https://play.google.com/store/apps/details?id=" + getPackageName() + " \n");
            startActivity(shareIntent);
        } else if (id == R.id.moreapp) {


            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.developer))));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.developer))));
            }


        } else if (id == R.id.settings) {
            Intent mainintent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(mainintent);
        } else if (id == R.id.feedback) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // The subject carries the encoded package name. If no mail app is present, the
                // error is caught and the tap does nothing.
                emailIntent.setData(Uri.parse("mailto:feedback@developer.example?subject=" + Uri.encode(getPackageName())));
                startActivity(emailIntent);

            } catch (Exception e) {

                e.getStackTrace();

            }


        } else if (id == R.id.exit) {
            // finish closes the screen and System.exit ends the process, so none of the static
            // fields survive.
            finish();
            System.exit(0);
        }

        // Runs for every item except exit and closes the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Posts a notification whose tap opens class a with its declared parent activities as the back
     * stack.
     */
    void notifications(String titlenot, String content, int icon, Activity activity, Class a) {


        NotificationCompat.Builder notification = new NotificationCompat.Builder(activity)
                .setSmallIcon(icon)
                .setContentTitle(titlenot)
                .setContentText(content);

        // The fixed id serves both as the notification id and as the PendingIntent request code.
        // Each call replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
        // existing PendingIntent.
        int notificationId = 8;
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your app to the Home screen.
        Intent resultIntent = new Intent(activity, a);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
        stackBuilder.addParentStack(a);

        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        notification.setContentIntent(resultPendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification.build());


    }

    /**
     * Static, so the ad listener and both buttons can call it; it reloads the shared
     * mInterstitialAd.
     */
    static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Free bytes equal the block size times the number of available blocks, for example 4096 ×
     * 1,000,000 = 4,096,000,000. Any exception returns 4000.
     */
    public static Long bytesAvailable(File f) {
        Long result = 0l;
        try {
            StatFs stat = new StatFs(f.getPath());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                // The cast makes the multiplication long; with int factors, 4096 × 1,000,000 would
                // overflow.
                result = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            }
        } catch (Exception e) {
            result = 4000l;
        }

        return result;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();


        // Clearing the flag first means each picker result opens at most one dialog.
        if (active && transferDialog) {
            transferDialog = false;
            transferDialog();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the activity as started for the check in onPostResume.
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, a pending transfer dialog waits until the next onPostResume while started.
        active = false;
    }

    /**
     * Shows the transfer fragment. If that throws, it commits an empty transaction that allows
     * state loss and tries again under another tag; a second failure shows toast_5.
     */
    void transferDialog() {

        FragmentManager fm = getSupportFragmentManager();
        transfer mydialog = new transfer();
        try {
            mydialog.show(fm, "Fragment_Transfer");
        } catch (Exception e) {

            try {
                fm.beginTransaction().commitAllowingStateLoss();
                mydialog.show(fm, "fragment_info");
            } catch (Exception e1) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.toast_5), Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onBackPressed() {


        // At the root, the parent lies outside rootDirectory, so back leaves the activity rather
        // than navigating. So does an empty currentDirectory, before anything was listed.
        if (new File(currentDirectory).getParent() != null && new File(currentDirectory).getParent().startsWith(rootDirectory)) {
            // Goes up one level while the parent is still under rootDirectory, dropping the
            // selection.
            LoadFiles(new File(currentDirectory).getParent(), false);
            LoadDirectory();
        } else {
            // In mode "2", the interstitial SDK is told about the back press before the activity
            // handles it.
            if (getResources().getString(R.string.ads).toLowerCase().equals("2"))
                startAppAd.onBackPressed();
            super.onBackPressed();

        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // After a move, the listing is rebuilt from disk and the selection is cleared. After a
        // copy, the listing and selection stay as they were.
        if (!copy) {
            LoadFiles(currentDirectory, false);
            LoadDirectory();
        }
    }
}
