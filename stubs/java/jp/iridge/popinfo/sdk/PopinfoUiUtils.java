// Stand-in for the popinfo SDK's UI helpers (see Popinfo.java).
package jp.iridge.popinfo.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.iridge.popinfo.sdk.exception.InvalidArgumentException;

public final class PopinfoUiUtils {
    private PopinfoUiUtils() {}

    /** Opens a message's link in the browser; a message without a link is refused. */
    public static void openUrl(Context context, String url, long messageId) throws InvalidArgumentException {
        if (url == null || url.isEmpty()) {
            throw new InvalidArgumentException("message " + messageId + " has no URL");
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
