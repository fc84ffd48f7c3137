/*
 * Copies the app's database file to a folder on external storage named after the app. The backup
 * file is named from createdOn. Write permission is checked first; without it, the method requests
 * permission on API 23 and later, shows a toast and returns "". On success it returns the folder
 * path. It returns "" when the database file does not exist or the copy throws.
 */
package quarivex.app.room.calling.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import quarivex.app.utils.DeviceUtil;
import quarivex.app.utils.Messages;

public class DatabaseUtils {

    public static String Backup(Context context, String databaseName, String createdOn) {


        int WriteExternalStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean isPermissionGranted = (WriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED);
        if (!isPermissionGranted) {

            if (Build.VERSION.SDK_INT >= 23) {
                // The context must be an Activity, and the request uses code 1. The grant result
                // arrives in that activity's callback, and Backup has to be called again after the
                // grant.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

            Messages.toast(context, "Permission Deny");
            return "";
        }

        String backupPath = "";
        try {
            // For an app named "RoomCalling" this gives <external storage>/RoomCalling/Database/.
            String folderPath = Environment.getExternalStorageDirectory() + "/" + DeviceUtil.getAppName(context) + "/Database/";

            File folder = new File(folderPath);
            if (!folder.exists())
                folder.mkdirs();

            // The file name is createdOn plus ".db", so a second backup with the same createdOn
            // overwrites the first.
            backupPath = folder.getPath()
                    + File.separator + createdOn + ".db";

            File currentDB = context.getDatabasePath(databaseName).getAbsoluteFile();
            if (currentDB.exists()) {

                InputStream in = new FileInputStream(currentDB);
                OutputStream out = new FileOutputStream(backupPath);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();

                Messages.log("Backup created at " + backupPath);
                // Returns the folder path, not the file path; the full file path only goes to the
                // log.
                return folder.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Messages.log(e.toString());
        }
        return "";
    }
}
