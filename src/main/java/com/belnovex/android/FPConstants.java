/*
 * Key names for the push client's stored values, JSON field names for its requests, and its
 * request URLs. Each URL is the manifest meta-data value with the endpoint name appended, and it
 * is read through FPUtility.appContext on every call, so FPUtility.getInstance must have run
 * first.
 */
package com.belnovex.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Names of the values the push client stores, of the fields it sends, and the push server's request
 * addresses. The server's address is the app's manifest meta-data SERVER_ADDRESS.
 */
public class FPConstants {
    /**
     * This is the meta-data name, not the address. Endpoint names are appended with no separator,
     * so the stored value must end with a slash for "getDevice" to form a path segment.
     */
    public static final String SERVER_ADDRESS = "com.belnovex.android.SERVER_ADDRESS";
    private static final FPConstants instance = new FPConstants();

    public static FPConstants getInstance() {
        return instance;
    }

    // Stored values (token file); the d* names are the earlier names of the same values.
    public String ti() { return "token_id"; }
    public String tn() { return "token"; }
    public String ak() { return "app_key"; }
    public String tz() { return "time_zone"; }
    public String cc() { return "client_code"; }
    public String fpv() { return "fp_version"; }
    public String avc() { return "app_version_code"; }
    public String avn() { return "app_version_name"; }
    public String sv() { return "os_version"; }
    /**
     * push_receive is stored as an int 1 or 0 in the token file; isPushEnabled treats a missing
     * key as on.
     */
    public String pr() { return "push_receive"; }
    public String apr() { return "ad_push_receive"; }
    public String dpr() { return "default_push_receive"; }
    public String dapr() { return "default_ad_push_receive"; }
    public String segid() { return "segment_id"; }
    public String segd() { return "segment_data"; }
    /**
     * check_date is written to the token file as epoch milliseconds by onRegistered, and
     * clearDeviceInfo removes it from both files.
     */
    public String cd() { return "check_date"; }
    public String dti() { return "default_token_id"; }
    public String dtz() { return "default_time_zone"; }
    public String dcc() { return "default_client_code"; }
    public String dfpv() { return "default_fp_version"; }
    public String davn() { return "default_app_version_name"; }
    public String davc() { return "default_app_version_code"; }
    public String dsv() { return "default_os_version"; }
    // App data, kept per app key
    public String xix() { return "index"; }
    public String xpkg() { return "package"; }
    public String xak() { return "app_key"; }

    // Request fields
    public String pak() { return "appKey"; }
    public String psk() { return "secretKey"; }
    public String pti() { return "tokenId"; }
    public String pd() { return "token"; }
    public String pdt() { return "deviceType"; }
    public String pav() { return "appVersion"; }
    public String paiv() { return "appVersionCode"; }
    public String pov() { return "osVersion"; }
    public String psv() { return "sdkVersion"; }
    public String ptz() { return "timeZone"; }
    public String pdc() { return "messageService"; }
    public String pa() { return "appChange"; }
    /**
     * pushEnable is both a request field and the key read back from getDevice's "data" object.
     */
    public String ppe() { return "pushEnable"; }
    public String pmi() { return "messageId"; }
    public String pmm() { return "messageMode"; }
    public String plc() { return "labelCode"; }

    // Request addresses
    public String sd() { return server() + "setDevice"; }
    public String cdt() { return server() + "changeDeviceToken"; }
    public String bc() { return server() + "bc"; }
    public String sia() { return server() + "installApp"; }
    public String gdi() { return server() + "getDevice"; }
    public String spe() { return server() + "setPushEnable"; }
    public String cp() { return server() + "checkPush"; }

    private String server() {
        try {
            // Before FPUtility.getInstance has set appContext, this line throws a
            // NullPointerException.
            ApplicationInfo info = FPUtility.appContext.getPackageManager()
                    .getApplicationInfo(FPUtility.appContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(SERVER_ADDRESS);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping the error in an unchecked exception lets the address getters declare no
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
