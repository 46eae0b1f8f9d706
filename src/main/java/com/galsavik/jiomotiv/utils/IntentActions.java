/*
 * Holds only constants: one app-specific intent action and four string arrays for root checks. Two
 * arrays hold full package names, the form a package-manager lookup such as
 * CommonUtils.isAppInstalled expects; one holds directories and one mount points. Directory
 * entries end in a slash so a binary name can be appended directly: "/system/xbin/" plus "su"
 * gives "/system/xbin/su". Mount points have no trailing slash, so appending a name to them would
 * need one added.
 */
package com.galsavik.jiomotiv.utils;

/**
 * Intent actions of the app and the well-known names RootDetector looks for.
 */
public class IntentActions {

    /**
     * Prefixed with the app's package, so it stays distinct from other apps' action names.
     */
    public static final String MEDIA_SHARE_ACTION = "com.galsavik.jiomotiv.MEDIA_SHARE";

    /**
     * Every entry is a full application id; a partial name or a changed case would not match an
     * installed package.
     */
    public static final String[] ROOT_MANAGEMENT_APPS = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot"
    };

    /**
     * Same full-package-name form as the root managers above, kept as a separate list.
     */
    public static final String[] DANGEROUS_APPS = {
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.chelpus.luckypatcher",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro",
            "com.android.vending.billing.InAppBillingService.COIN",
            "com.android.vending.billing.InAppBillingService.LUCK",
            "com.blackmartalpha",
            "org.blackmart.market",
            "com.allinone.free",
            "com.repodroid.app",
            "org.creeplays.hack",
            "com.baseappfull.fwd",
            "com.zmapp",
            "com.dv.marketmod.installer",
            "org.mobilism.android",
            "cc.madkite.freedom"
    };

    /** Directories searched for su, busybox and magisk; each ends with "/". */
    public static final String[] BINARY_PATHS = {
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/cache/",
            "/data/",
            "/dev/"
    };

    /** Mount points that are read-only on a device that is not rooted. */
    public static final String[] RW_MOUNT_POINTS = {
            "/system",
            "/system/bin",
            "/system/sbin",
            "/system/xbin",
            "/vendor/bin",
            "/sbin",
            "/etc"
    };
}
