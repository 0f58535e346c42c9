// Stand-in for the popinfo SDK (iRidge, proprietary, not served by any registry): only the members the app calls.
// It keeps the popinfo id and push token on the device and calls the app's callback, the class its manifest names
// under "jp.iridge.popinfo.sdk.callback"; the popinfo server is the outside part.
package jp.iridge.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

import jp.iridge.popinfo.sdk.callback.PopinfoBaseCallback;

public final class Popinfo {
    private Popinfo() {}

    private static PopinfoBaseCallback callback = new PopinfoBaseCallback() {};

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("popinfo", Context.MODE_PRIVATE);
    }

    /** Starts the SDK: reads the app's callback from its manifest; the device gets its popinfo id on the first start. */
    public static void start(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("jp.iridge.popinfo.sdk.callback");
            if (name != null) callback = (PopinfoBaseCallback) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("popinfo callback", e);
        }
        getPopinfoId(context);
    }

    public static String getPopinfoId(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString("popinfo_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("popinfo_id", id).apply();
            callback.onGotPopinfoId(context, id);
        }
        return id;
    }

    /** The user tapped a message's notification (the device's part): the app's callback gets it with the message's category. */
    public static boolean messageTapped(Context context, long id) {
        Intent payload = new Intent().putExtra("category", PopinfoUtils.getPopinfoMessage(context, id).category);
        return callback.onInfoTapAction(context, id, "notification", payload);
    }

    public static void setToken(Context context, String token) {
        preferences(context).edit().putString("push_token", token).apply();
    }

    /** Returns whether the message was one of popinfo's own; those carry a "popinfo" key. */
    public static boolean fcmMessageHandler(Context context, RemoteMessage message) {
        return message.getData().containsKey("popinfo");
    }
}
