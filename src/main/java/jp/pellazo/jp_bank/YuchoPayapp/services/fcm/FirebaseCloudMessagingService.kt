/*
 * Receives Firebase push messages and token refreshes, and turns push data into navigation or a
 * system notification. Each message is first parsed into a NotificationModel. That model may
 * switch a resumed RootActivity straight to a result screen, and it decides whether a notification
 * is shown. The raw message is then always handed to the Popinfo SDK as well. A new token is
 * stored locally and, when a user token exists, sent to the server and to Popinfo.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import app.util.getUsrToken
import app.util.setDeviceToken
import app.context.Logger
import app.context.getRootActivity

import jp.iridge.popinfo.sdk.Popinfo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.transitionNotificationResult
import jp.pellazo.jp_bank.YuchoPayapp.models.push.DioraPushType
import jp.pellazo.jp_bank.YuchoPayapp.models.push.NotificationModel
import jp.pellazo.jp_bank.YuchoPayapp.models.push.create
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto

class FirebaseCloudMessagingService : FirebaseMessagingService() {
    /**
     * プッシュ通知受信
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.instance.debug("onMessageReceived: ${remoteMessage.data}")
        // handleMessage runs before Popinfo sees the message, so any screen change for a resumed
        // activity happens first.
        remoteMessage.data?.let {
            handleMessage(it)
        }

        Popinfo.fcmMessageHandler(applicationContext, remoteMessage)
    }

    /**
     * FCMトークン再発行時処理
     */
    override fun onNewToken(token: String) {
        Logger.instance.debug("deviceToken: $token")
        // The token is saved even when no user token exists yet; the server and Popinfo are
        // updated only when a non-empty user token is stored.
        KeystoreCrypto().setDeviceToken(token)
        KeystoreCrypto().getUsrToken()?.let {
            if (it.isNotEmpty()) {
                // Both the result and any error of the upload are discarded.
                ApiService.updatePushToken(token).subscribe({}, {})
                Popinfo.setToken(applicationContext, token)
            }
        }
    }

    /**
     * プッシュ通知メッセージ取り込み
     */
    private fun handleMessage(data: Map<String, String>) {
        // When create yields null nothing below runs, so there is no launch-mode change, no
        // navigation and no notification.
        NotificationModel.create(data)?.let {
            RootActivity.accessor.apply {
                // launchMode is set for every parsed message, including the types that return
                // below without a notification.
                launchMode = RootActivity.LaunchMode.pushStart

                when (it.dioraPushType) {
                    DioraPushType.cpmResult,
                    DioraPushType.simpleNotify -> {
                        // Navigation happens only while the activity is resumed; in both cases the
                        // notification is still shown afterwards.
                        if (isResumed) {
                            getRootActivity().transitionNotificationResult(it)
                        }
                    }
                    // These types leave before showNotification, so they never produce a visible
                    // notification.
                    DioraPushType.noticeRead,
                    DioraPushType.updatePushType -> return
                    else -> {}
                }
            }

            showNotification(data)
        }
    }

    /**
     * プッシュ通知表示
     */
    private fun showNotification(data: Map<String, String>) {
        // Data without a "message" key produces no notification.
        val message = (data["message"] ?: return)
        val intent = Intent(this, RootActivity::class.java).apply {
            data.forEach {
                Logger.instance.debug("${it.key}=${it.value}")
                // Every data entry is copied as a string extra, so RootActivity receives the same
                // key/value pairs as the push.
                putExtra(it.key, it.value)
            }
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }

        // Request code 0 is shared by all notifications, so with FLAG_UPDATE_CURRENT a newer push
        // replaces the extras of an earlier pending intent, and FLAG_ONE_SHOT lets it fire only
        // once.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            when {
                // FLAG_IMMUTABLE is only passed from API 23 on; older versions get the same flags
                // without it.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else -> PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT
            })

        val uri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, "Notification")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("")
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // for Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the builder's "Notification" id; it is created before
            // notify because on Oreo and later a notification needs an existing channel to appear.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "Notification", applicationContext.getString(R.string.msg017), NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // The fixed id 0 means each notification replaces the one before instead of stacking.
        notificationManager.notify(0, builder.build())
    }
}
