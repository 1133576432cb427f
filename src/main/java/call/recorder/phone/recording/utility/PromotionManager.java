/*
 * Opens Play store listings and web pages by starting ACTION_VIEW intents from a caller's Context.
 * Store links are market URIs built from a package name, and recommendation links add a referrer
 * naming a campaign. Each method catches any failure to start an activity and prints it, and only
 * searchAppOnPlay reports the outcome to its caller.
 */
package call.recorder.phone.recording.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PromotionManager {

    public static final String CALL_PLUS_RECOMMEND = "https://play.google.com/store/apps/details?id=call.recorder.phone.recording&referrer=utm_source%3DACR_android9%26utm_medium%3Dcpc";

    /**
     * 在google play商店中搜索应用
     */
    public static boolean searchAppOnPlay(Context context, String packageName) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets this start from a Context that is not an Activity, such as a service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            // False tells the caller no activity was started, for example when nothing handles
            // market URIs.
            return false;
        }
    }

    /**
     * 浏览器中访问facebook fans
     */
    public static void VisitAppAtFacebookFans(Context context){
        Uri uri = Uri.parse("https://www.facebook.com/example-page/");
        Intent it   = new Intent(Intent.ACTION_VIEW);
        it.setData(uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 浏览器中访问客户官网
     */
    public static void VisitOurWebByLink(Context context){
        Uri uri = Uri.parse("http://vendor.example/");
        Intent it   = new Intent(Intent.ACTION_VIEW);
        it.setData(uri);
        try {
            context.startActivity(it);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getUrlWithUtmSrc(String packageName, String campaign) {
        // The referrer's inner separators are percent-encoded (%3D, %26) so they stay inside the
        // one referrer parameter; for campaign "x" the string ends in utm_campaign%3Dx, and the
        // campaign itself is appended unencoded.
        return "market://details?id="+packageName +"&referrer=utm_source%3Dappcross%26utm_medium%3Drecommend%26utm_campaign%3D"  + campaign;
    }
    public static void recommendApp(Context context, String strUrl) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(strUrl);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
