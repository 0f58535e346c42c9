// Stand-in for the popinfo SDK's callback base class (see ../Popinfo.java): the hooks the app overrides,
// each doing nothing by default.
package jp.iridge.popinfo.sdk.callback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import jp.iridge.popinfo.sdk.data.PopinfoEventItem;

public abstract class PopinfoBaseCallback {
    public void onGotPopinfoId(Context context, String popinfoId) {}

    public void onReceivedPushMessage(Context context, Intent intent) {}

    public void onTokenRegistered(Context context, String popinfoId) {}

    public Notification onNotificaitonAppeared(Context context, String msgId, String popupMsg, Bitmap icon, PendingIntent pendingIntent) {
        return null;
    }

    public boolean onInfoTapAction(Context context, long id, String src, Intent payload) {
        return false;
    }

    public void onFindIBeaconDeviceIn(Context context, String uuid, int rssi, int major, int minor) {}

    public void onOptInEnded(Context context, boolean pushEnabled, boolean locationEnabled) {}

    public void onOptInStarted(Context context) {}

    public boolean onPopupViewAppeared(Context context, String msg) {
        return false;
    }

    public List<PopinfoEventItem> onPrepareSendingEvents(Context context) {
        return new ArrayList<>();
    }

    public void onUpdateLocation(Context context, Location location) {}

    public Class<?> updateMessageActivity(Context context) {
        return Object.class;
    }

    public Class<?> updatePopupActivity(Context context) {
        return Object.class;
    }
}
