// Stand-in for the popinfo SDK's message store (see Popinfo.java). Messages come from the popinfo server,
// the outside part; the stand-in keeps those it was handed, and whether each was read, on the device.
package jp.iridge.popinfo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.iridge.popinfo.sdk.data.PopinfoMessage;

public final class PopinfoUtils {
    private PopinfoUtils() {}

    public static void putPopinfoMessage(Context context, PopinfoMessage message) {
        Popinfo.preferences(context).edit()
                .putString("message_" + message.id + "_title", message.title)
                .putString("message_" + message.id + "_content", message.content)
                .putString("message_" + message.id + "_type", message.contentType)
                .putString("message_" + message.id + "_url", message.url)
                .putString("message_" + message.id + "_category", message.category)
                .putBoolean("message_" + message.id + "_read", message.read)
                .putString("message_ids", Popinfo.preferences(context).getString("message_ids", "") + message.id + ",")
                .apply();
    }

    public static void setMessageRead(Context context, long id) {
        Popinfo.preferences(context).edit().putBoolean("message_" + id + "_read", true).apply();
    }

    public static PopinfoMessage getPopinfoMessage(Context context, long id) {
        SharedPreferences preferences = Popinfo.preferences(context);
        PopinfoMessage message = new PopinfoMessage();
        message.id = id;
        message.title = preferences.getString("message_" + id + "_title", null);
        message.content = preferences.getString("message_" + id + "_content", null);
        message.contentType = preferences.getString("message_" + id + "_type", null);
        message.url = preferences.getString("message_" + id + "_url", null);
        message.category = preferences.getString("message_" + id + "_category", null);
        message.read = preferences.getBoolean("message_" + id + "_read", false);
        return message;
    }

    public static List<PopinfoMessage> getPopinfoMessages(Context context) {
        List<PopinfoMessage> messages = new ArrayList<>();
        for (String id : Popinfo.preferences(context).getString("message_ids", "").split(",")) {
            if (!id.isEmpty()) {
                messages.add(getPopinfoMessage(context, Long.parseLong(id)));
            }
        }
        return messages;
    }
}
