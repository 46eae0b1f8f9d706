package com.galsavik.jiomotiv.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.galsavik.jiomotiv.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;


/**
 * Combines package, file, property, mount, build and debugger checks. A single positive marks the
 * device as rooted.
 */
public class RootDetector {
    /**
     * Passed to the native checker to turn its logcat debug output on.
     */
    private boolean logDebugMessages = true;

    private final Context context;
    public RootDetector(Context context) {
        this.context = context;
    }

    /**
     * Checks if any of the given packages is installed.
     *
     * @return true if at least one package was found
     */
    private boolean isAnyPackageInstalled(List<String> packages) {
        PackageManager packageManager = context.getPackageManager();

        // Every package is probed, even after a match. Only whether the count is above zero
        // matters.
        int count = 0;
        for (String packageName : packages) {
            try {
                // Throws NameNotFoundException when the package is absent, which counts as not
                // installed.
                packageManager.getPackageInfo(packageName, 0);
                count++;
            } catch (PackageManager.NameNotFoundException e) {
                // Exception thrown, package is not installed into the system
            }
        }
        return count > 0;
    }

    /**
     * Read out Android System Properties
     * @return String[]
     */
    private String[] readSystemProperties() {
        Process process = null;
        try {
            // getprop prints one property per line as "[key]: [value]", the form
            // checkForDangerousProps matches against.
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();

            if (inputStream == null) return null;

            // With the "\\A" delimiter, next() returns the whole stream as one token. Empty output
            // throws NoSuchElementException, and the method returns null.
            String propVal = new Scanner(inputStream).useDelimiter("\\A").next();
            return propVal.split("\n");
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Destroying the child also closes its streams, which the scanner reads.
            if (process != null) process.destroy();
        }
    }

    /**
     * Read out info about all mount points/symlinks
     * @return String[]
     */
    private String[] readMountInfo() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            // Getting the process InputStream for a shell command
            InputStream inputStream = process.getInputStream();

            if(inputStream == null) return null;

            // Same whole-stream read as for getprop. Empty output gives null.
            String mountVal = new Scanner(inputStream).useDelimiter("\\A").next();
            return mountVal.split("\n");
        } catch (IOException | NoSuchElementException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (process != null) process.destroy();
        }
    }



    /**
     * Master check, if any checks evaluate to true,
     * device consider as rooted
     * @return boolean
     */
    public boolean isDeviceRooted(){
        // These results are only logged, and the return below runs every check again. The busybox
        // result is logged but never decides the outcome.
        boolean rootManagementApps = detectRootManagementApps();
        boolean dangerousApps = detectPotentiallyDangerousApps();
        boolean suBinary = checkForBinary("su");
        boolean busyBoxBinary = checkForBinary("busybox");
        boolean dangerousProps = checkForDangerousProps();
        boolean rwPaths = checkForRWPaths();
        boolean testKeys = detectTestKeys();
        boolean suExists = checkSuExists();
        boolean rootNative = checkForRootNative();
        boolean magiskBinary = checkForMagiskBinary();
        boolean debuggerAttached = isDebuggerAttached();
        boolean emulator = isEmulator(context);
        boolean simulator = isSimulator();
        Log.i("VALUES>> >>",
                "detectRootManagementApps: " + rootManagementApps + " detectPotentiallyDangerousApps: " + dangerousApps
                + " checkForBinary: " + suBinary + " checkForBinaryBusyBox: " + busyBoxBinary
                + " checkForDangerousProps: " + dangerousProps + " checkForRWPaths: " + rwPaths
                + " detectTestKeys: " + testKeys + " checkSuExists: " + suExists + " checkForRootNative: " + rootNative
                + " checkForMagiskBinary: " + magiskBinary + " isDebuggerAttached: " + debuggerAttached
                + " isEmulator: " + emulator + " isSimulator: " + simulator + "BuildConfig.DEBUG>> false");
        // The debugger check only counts while debugging is not allowed
        if (!AppConfig.allowDebugger) {
            // || stops at the first positive check, so later checks do not run once one matches.
            return detectRootManagementApps() ||
                    detectPotentiallyDangerousApps() ||
                    checkForBinary("su") ||
                    checkForDangerousProps() ||
                    checkForRWPaths() ||
                    detectTestKeys() ||
                    checkSuExists() ||
                    checkForRootNative() ||
                    checkForMagiskBinary() ||
                    isEmulator(context) ||
                    isSimulator() ||
                    isDebuggerAttached();
        }
        return detectRootManagementApps() ||
                detectPotentiallyDangerousApps() ||
                checkForBinary("su") ||
                checkForDangerousProps() ||
                checkForRWPaths() ||
                detectTestKeys() ||
                checkSuExists() ||
                checkForRootNative() ||
                checkForMagiskBinary() ||
                isEmulator(context) ||
                isSimulator();
    }

    /**
     * Checks if application package has set debug flag to true
     * @param context Context
     * @return boolean
     */
    public boolean isDebuggable(Context context) {
        // Nonzero only when the application's debuggable flag is set.
        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Anti Emulator Checks
     * @return boolean
     */
    public boolean isEmulator(Context context) {
        // A missing ANDROID_ID is also treated as an emulator.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || android_id == null;
    }

    public boolean isSimulator(){
        // Any single match on these Build fields ends the check with true. From API 26,
        // Build.SERIAL reads "unknown" for ordinary apps, so its test rarely matches there.
        boolean result = Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.toLowerCase().contains("droid4x")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.equals("sdk_x86")
                || Build.PRODUCT.equals("vbox86p")
                || Build.BOARD.toLowerCase().contains("nox")
                || Build.BOOTLOADER.toLowerCase().contains("nox")
                || Build.HARDWARE.toLowerCase().contains("nox")
                || Build.PRODUCT.toLowerCase().contains("nox")
                || Build.SERIAL.toLowerCase().contains("nox");
        if (result) return true;
        // Both BRAND and DEVICE must start with "generic" for this to count.
        result |= Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
        if (result) return true;
        result |= "google_sdk".equals(Build.PRODUCT);
        return result;
    }

    /**
     * Check if dangerous props have been set
     * @return boolean
     */
    public boolean checkForDangerousProps() {
        HashMap<String, String> dangerousProps = new HashMap<String, String>();
        dangerousProps.put("ro.debuggable", "1");
        dangerousProps.put("ro.secure", "0");

        String[] lines = readSystemProperties();
        if (lines == null) return false;

        boolean result = false;
        for (String line : lines) {
            for (String key : dangerousProps.keySet()) {
                // Example: the line "[ro.secure]: [0]" contains the key and "[0]", so it counts as
                // dangerous.
                if (line.contains(key)) {
                    String badValue = dangerousProps.get(key);
                    badValue = "[" + badValue + "]";
                    if (line.contains(badValue)) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks "mount" for rw paths
     * @return boolean
     */
    public boolean checkForRWPaths(){

        String[] mountLines = readMountInfo();
        if (mountLines == null) return false;

        boolean result = false;
        for (String line : mountLines) {
            // Field 1 is taken as the mount point and field 3 as the comma-separated options.
            // Example: "/dev/x /system ext4 rw,seclabel" gives "/system" and "rw,seclabel".
            // In the "on ... type ... (options)" form, "/dev/x on /system type ext4 (rw,seclabel)",
            // they are fields 2 and 5, the options in parentheses.
            String[] args = line.split(" ");

            if (args.length < 4) {
                // If we don't have enough options per line, skip this
                continue;
            }

            String mountpoint = args[1];
            String options    = args[3];
            if (args[1].equals("on") && args.length > 5) {
                mountpoint = args[2];
                options = args[5].replace("(", "").replace(")", "");
            }

            String[] mountPointCheck = IntentActions.RW_MOUNT_POINTS;
            for(String mounts : mountPointCheck){
                if(mountpoint.equalsIgnoreCase(mounts)){
                    for (String opt : options.split(",")) {
                        // Only an exact "rw" option counts. "ro" and every other option leave the
                        // result unchanged.
                        if (opt.equalsIgnoreCase("rw")) {
                            result = true;
                            break;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Checks if given binary exists on path
     * @param binaryName String
     * @return boolean
     */
    public boolean checkForBinary(String binaryName) {
        String[] pathArray = IntentActions.BINARY_PATHS;

        boolean result = false;

        for (String path : pathArray) {
            String completeBinaryPath = path + binaryName;
            // File(path, name) inserts the separator, so a path entry works with or without a
            // trailing slash.
            File f_temp = new File(path, binaryName);
            if (f_temp.exists()) {
                result = true;
            }
        }
        return result;
    }

    public boolean hasRootManagementApps(String[] additional_root_management_apps){
        int numFound = 0;

        // Create a list of packages to search for
        ArrayList<String> packages = new ArrayList<>();
        packages.addAll(Arrays.asList(IntentActions.ROOT_MANAGEMENT_APPS));

        // In case this list of packages need to be extended
        if ((additional_root_management_apps != null) && (additional_root_management_apps.length > 0)) {
            packages.addAll(Arrays.asList(additional_root_management_apps));
        }

        // numFound can only be 0 or 1, so the result is just whether any listed package is
        // installed.
        numFound = numFound + (isAnyPackageInstalled(packages)? 1 : 0);

        boolean result = false;
        if(numFound > 0){
            result = true;
        }
        return result;
    }

    /**
     * Checks if the build is signed with test keys
     *
     * @return boolean
     */

    public boolean detectTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, which counts as not signed with test keys.
        return buildTags != null && buildTags.contains("test-keys");
    }

    public boolean hasDangerousApps(String[] additional_dangerous_Apps){
        int numFound = 0;

        // Create a list of packages to search for
        ArrayList<String> packages = new ArrayList<>();
        packages.addAll(Arrays.asList(IntentActions.DANGEROUS_APPS));

        // In case this list of packages need to be extended
        if ((additional_dangerous_Apps != null) && (additional_dangerous_Apps.length > 0)) {
            packages.addAll(Arrays.asList(additional_dangerous_Apps));
        }

        numFound = numFound + (isAnyPackageInstalled(packages)? 1 : 0);

        boolean result = false;
        if(numFound > 0){
            result = true;
        }
        return result;
    }

    public boolean detectRootManagementApps() {
        // Null means only the built-in package list is searched.
        return hasRootManagementApps(null);
    }

    public boolean detectPotentiallyDangerousApps(){
        return hasDangerousApps(null);
    }

    /**
     * Checks if magisk binary exists on path
     * @return boolean
     */

    public boolean checkForMagiskBinary(){
        return checkForBinary("magisk");
    }

    public boolean checkSuExists() {
        Process process = null;
        try {
            // Any output line from "which su" means su is on the shell's PATH. Any failure,
            // including an exec error, counts as not found.
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // Destroys the child process on every exit path, including the early return.
            if (process != null) process.destroy();
        }
    }

    /**
     * Checks RootChecker Library is loaded for native checks
     * @return boolean
     */

    public boolean isNativeLibraryLoaded() {
        // The library loads once, in RootcheckerNative's static block, so every instance reads the
        // same flag.
        RootcheckerNative rootcheckerNative = new RootcheckerNative();
        return rootcheckerNative.isLibraryLoaded();
    }

    /**
     * Checks If SuBinary exists on given paths
     * @return boolean
     */

    public boolean checkForRootNative() {
        boolean isNativeLibraryLoaded = isNativeLibraryLoaded();
        // Without the library the native call would throw, so the check reports false instead.
        if (!isNativeLibraryLoaded) {
            return false;
        }
        String[] pathsArray = new String[IntentActions.BINARY_PATHS.length];
        for (int i = 0; i < pathsArray.length; i++) {
            // Plain concatenation: an entry ending in "/", such as "/system/xbin/", becomes
            // "/system/xbin/su".
            pathsArray[i] = IntentActions.BINARY_PATHS[i] + "su";
        }
        try {
            RootcheckerNative rootcheckerNative = new RootcheckerNative();
            rootcheckerNative.setLogDebugMessages(logDebugMessages);
            int result = rootcheckerNative.checkForRoot(pathsArray);
            // Any positive return counts as root. Zero or a negative value does not.
            return result > 0;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

    /**
     * Checks if a debugger is attached or the app is debuggable
     * @return boolean
     */
    public boolean isDebuggerAttached() {
        // waitingForDebugger covers the period before a debugger finishes attaching.
        return Debug.isDebuggerConnected()
                || Debug.waitingForDebugger()
                || isDebuggable(context);
    }
}
