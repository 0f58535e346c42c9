// Stand-in for the popinfo SDK (iRidge, proprietary, not served by any registry): only the members the app calls.
// It keeps the popinfo id and push token on the device; the popinfo server is the outside part.
package jp.iridge.popinfo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

public final class Popinfo {
    private Popinfo() {}

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("popinfo", Context.MODE_PRIVATE);
    }

    /** Starts the SDK: the device gets its popinfo id on the first start. */
    public static void start(Context context) {
        getPopinfoId(context);
    }

    public static String getPopinfoId(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString("popinfo_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("popinfo_id", id).apply();
        }
        return id;
    }

    public static void setToken(Context context, String token) {
        preferences(context).edit().putString("push_token", token).apply();
    }

    /** Returns whether the message was one of popinfo's own; those carry a "popinfo" key. */
    public static boolean fcmMessageHandler(Context context, RemoteMessage message) {
        return message.getData().containsKey("popinfo");
    }
}
