/*
 * Pairs a set of runtime permissions with an action to run once they are held. check runs the
 * action at once if every permission is already granted, or on platforms before Android M.
 * Otherwise it requests only the missing permissions under requestCode. grantedPermission runs the
 * action and shows a toast, while notgrantedPermission only shows a toast.
 */
package com.synoto.movetosd;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.Arrays;

public class Permission {
    Runnable func;
    String[] hasThisPermission = new String[0];
    int requestCode;

    public Permission(String[] hasThisPermission, Runnable func,int requestCode) {
        this.hasThisPermission = hasThisPermission;
        this.func = func;
        this.requestCode = requestCode;
    }

    public void check(Activity act) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] notYetGrantedPermission = new String[0];
            for (String eachPermission : hasThisPermission) {
                if(ContextCompat.checkSelfPermission(act, eachPermission)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The array grows by one slot for each permission that is not granted. For
                    // example, if two of three are missing, the request lists just those two.
                    notYetGrantedPermission = Arrays.copyOf(notYetGrantedPermission, notYetGrantedPermission.length + 1);
                    notYetGrantedPermission[notYetGrantedPermission.length - 1] = eachPermission;
                }
            }

            // An empty list means everything is already granted, so nothing is requested and the
            // action runs now.
            if (notYetGrantedPermission.length > 0) {
                ActivityCompat.requestPermissions(act, notYetGrantedPermission, requestCode);
            }
            else {
                func.run();
            }

        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            func.run();
        }
    }

    public void grantedPermission(Activity act) {
        // func is checked for null here, unlike in check.
        if (func != null) {
            func.run();
        }
        Toast.makeText(act,act.getResources().getString(R.string.toast_9), Toast.LENGTH_SHORT).show();
    }

    public void notgrantedPermission(Activity act) {
        Toast.makeText(act,act.getResources().getString(R.string.toast_10), Toast.LENGTH_SHORT).show();
    }
}
