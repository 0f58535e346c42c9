// Stand-in for the popinfo SDK's settings (see Popinfo.java): the settings are kept on the device.
package jp.iridge.popinfo.sdk;

import android.content.Context;

import jp.iridge.popinfo.sdk.callback.PopinfoAsyncCallback;

public final class PopinfoSettingUtils {
    private PopinfoSettingUtils() {}

    public static void setPopupEnabled(Context context, boolean enabled) {
        Popinfo.preferences(context).edit().putBoolean("popup_enabled", enabled).apply();
    }

    public static boolean isLocationEnabled(Context context) {
        return Popinfo.preferences(context).getBoolean("location_enabled", false);
    }

    public static void setLocationEnabled(Context context, boolean enabled, PopinfoAsyncCallback<Boolean> callback) {
        Popinfo.preferences(context).edit().putBoolean("location_enabled", enabled).apply();
        callback.onResponse(enabled);
    }
}
