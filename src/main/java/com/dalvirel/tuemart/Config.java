/*
 * Holds the app's shared URLs, endpoint names and labels as static fields. Several of them are not
 * final, so code can reassign them at run time.
 */
package com.dalvirel.tuemart;

public class Config {
    public static  String HOST = "https://shop.example/android_application/";

    public static final String APP_NAME="TUEMART";

    public static String REVIEWS = "https://shop.example/tuemartreviews/";
    public static String APP_ID = "1";
    public static final String HOSTCLIENT = "https://shop.example/clients/";
    /**
     * Scheme, host and path segment of the clients address, kept as separate pieces.
     */
    public static final String AUTHORITY = "www.shop.example";
    public static final String APPENDPATH = "clients";
    public static final String SCHEME = "https";

    public static final String APPENDPATH_WEBVIEW = "tuemartwebview/";


    public static final String HOMEVIDEOURL="homevideo.php";
    public static final String PAYMENTSTATUS="fetchpaymentstatus.php";
    /**
     * Built from HOST once, when the class is initialised; HOST is declared above, so it is
     * already set, and a later change to HOST does not update this URL.
     */
    public static String UPDATE_PROFILE = Config.HOST+"updateprofile.php";
    public static final String VIDEOURL="fetchvideo.php";
    public static final String HOMEURLCLIENT="https://shop.example/clients/front/";
    public static final int PREPAID=2;
    public static final String CASH_ON_DELIVERY="Cash on Delivery";
    public static final String Pre_PAID="Prepaid Item";
    public static String UPDATE_MOBILE_TEXT = "Please Update Number";
    public static final String CASH_ON_DELIVERY_NOT = "Cash on Delivery Not Available ";

    public static final String ADDS = "https://shop.example/tmads/";

    public static final String LOGIN_TOKEN="YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
}
