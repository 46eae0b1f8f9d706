/*
 * Writes a plain-text crash report for each uncaught exception and then hands the exception on to
 * the handler that was the default before this one. The report holds the OS release, manufacturer
 * and model, the exception with its stack trace, and the direct cause with its trace. Deeper
 * causes are not included. The report is appended to a timestamped file in a version folder under
 * the app's first external files directory. Only an IOException from the file steps is caught and
 * logged.
 */
package com.galsavik.jiomotiv;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Activity myContext=null;
    private Context context;
    /**
     * Read at construction, so it holds whatever handler was default before this one is installed;
     * a CrashHandler of an earlier activity is not kept but the handler it would hand on to.
     */
    private Thread.UncaughtExceptionHandler defaultHandler= Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler(Activity context){
        this.myContext=context;
        // The base context is what the file step later uses to find the external files directory.
        this.context = context.getBaseContext();
        // Without this unwrap, each recreated activity would wrap the previous handler, and one
        // crash would be written once per level.
        if (defaultHandler instanceof CrashHandler) {
            defaultHandler = ((CrashHandler) defaultHandler).defaultHandler;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exce) {
        String data = "";
        data += "Android_version- "+ Build.VERSION.RELEASE +"   Device- "+Build.MANUFACTURER+"   Model- "+ Build.MODEL +"\n\n";


            StackTraceElement[] arr = exce.getStackTrace();
            data += exce.toString()+"\n\n";
            data += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < arr.length; i++) {
                data += "    " + arr[i].toString()+"\n";
            }
            data += "-------------------------------\n\n";

            data += "--------- Cause ---------\n\n";
            // Only one level of cause is walked; the cause of the cause is left out.
            Throwable cause = exce.getCause();
            if (cause != null) {
                data +=cause.toString()+"\n\n";
                arr = cause.getStackTrace();
                for (int i = 0; i < arr.length; i++) {
                    data += "    " + arr[i].toString()+"\n";
                }
            }
            data += "-------------------------------\n\n";


            try {
                Date c = Calendar.getInstance().getTime();
                // The pattern uses a 12-hour clock with an AM/PM marker, to the second. Two
                // crashes within the same second share one file, and append mode adds the second
                // report after the first.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy_hh:mm:ss_a");
                String formattedDate = df.format(c);
                File filesDir = null;

                File[] folders = ContextCompat.getExternalFilesDirs(context, null);
                // Index 0 is the primary external storage location; any later entries are
                // secondary volumes.
                filesDir = folders[0];

                File diretory = new File(filesDir + "/version");
                if (!diretory.exists()) {
                    diretory.mkdirs();
                }
                File logFile = new File(filesDir + "/version" + "/crash_" + formattedDate + ".txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                FileWriter fileWriter = new FileWriter(logFile, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.append(data);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e) {
                Log.d("THIS IS IO EXCEPTION: ", e.toString());
            }

        // Forwarding after the write lets the earlier handler run its usual crash handling for the
        // same thread and exception.
        defaultHandler.uncaughtException(thread, exce);
    }
}
