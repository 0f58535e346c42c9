/*
 * Hooks the app into the Popinfo SDK's callbacks: it builds the notification the SDK shows and
 * routes a tap on a Popinfo message to a screen in RootActivity. A tap sets the push launch mode
 * and clears all notifications. When the activity is active, it also queues ContainerRunnable on
 * the UI thread. That runnable checks for a user token and an open OpenAccountFragment, then
 * clears the containers and calls setContainer. setContainer reloads the direct bank from the API
 * and picks the screen from the result: the home information tab for admin messages, or account
 * opening when the server reports no bank account. Other callbacks are empty or defer to the base
 * class.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import app.util.getUsrToken
import app.context.getRootActivity
import app.home2.HomeFragment
import app.home.HomeFragment as HomeTab

import jp.iridge.popinfo.sdk.callback.PopinfoBaseCallback
import jp.iridge.popinfo.sdk.data.PopinfoEventItem
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainers
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment

open class PopinfoCallback : PopinfoBaseCallback() {


    /**
     * Empty overrides like this one take no action for their SDK events.
     */
    override fun onGotPopinfoId(context: Context?, popinfoId: String?) {

    }
    override fun onReceivedPushMessage(context: Context, intent: Intent) {

    }

    override fun onTokenRegistered(context: Context?, popinfoId: String?) {

    }

    override fun onNotificaitonAppeared(
        context: Context,
        msgId: String,
        popupMsg: String,
        icon: Bitmap,
        pendingIntent: PendingIntent
    ): Notification {
        // Built like the FCM service's notification, on the same "Notification" channel, but with
        // the SDK's own pending intent as the tap action.
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(context, "Notification")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("")
            .setContentText(popupMsg)
            .setAutoCancel(true)
            .setSound(uri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // for Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created before the notification is returned, because on Oreo and
            // later a notification posted to a missing channel is not shown.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    "Notification",
                    context.getString(R.string.msg017),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        return builder.build()
    }

    override fun onInfoTapAction(
        context: Context,
        id: Long,
        src: String,
        payload: Intent
    ): Boolean {

        RootActivity.accessor.apply {
            launchMode = RootActivity.LaunchMode.pushStart
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Every notification of the app is cleared, not only the tapped one.
            manager.cancelAll()

            // When the activity is not active nothing is navigated here, and launchMode is simply
            // left at pushStart.
            if (isActive()) {
                getRootActivity()?.apply {
                    // The container change works on fragments, so it is posted to the UI thread
                    // rather than run from the SDK's calling thread.
                    runOnUiThread(
                        ContainerRunnable(
                            this,
                            this@PopinfoCallback,
                            payload,
                            id
                        )
                    )
                }
            }
        }

        // Returns true in every case, including when no navigation was queued.
        return true
    }

    override fun onFindIBeaconDeviceIn(context: Context?, uuid: String?, rssi: Int, major: Int, minor: Int) {

    }

    override fun onOptInEnded(context: Context, pushEnabled: Boolean, locationEnabled: Boolean) {

    }

    override fun onOptInStarted(context: Context) {

    }

    /**
     * This and the following overrides only return the base class result.
     */
    override fun onPopupViewAppeared(context: Context?, msg: String?): Boolean {
        return super.onPopupViewAppeared(context, msg)
    }

    override fun onPrepareSendingEvents(context: Context?): List<PopinfoEventItem> {
        return super.onPrepareSendingEvents(context)
    }

    override fun onUpdateLocation(context: Context, location: Location) {

    }

    override fun updateMessageActivity(context: Context): Class<*> {
        return super.updateMessageActivity(context)
    }

    override fun updatePopupActivity(context: Context): Class<*> {
        return super.updatePopupActivity(context)
    }


    /**
     * Container、Fragment表示のための Runnable
     */
    private class ContainerRunnable(
        private val activity: RootActivity,
        private val callback: PopinfoCallback,
        private val intent: Intent,
        private val msgId: Long
    ) : Runnable {
        override fun run() {
            // With no stored user token, or with an OpenAccountFragment already among the
            // fragments, the current screen is left untouched.
            if (KeystoreCrypto().getUsrToken() == null || activity.supportFragmentManager.fragments.any { frg -> frg is OpenAccountFragment }) return

            // Containers are removed before setContainer, which places its screen only once the
            // API call completes.
            activity.removeContainers()
            callback.setContainer(intent, msgId)
        }
    }


    /**
     * Picks the screen after a direct-bank request that skips the cache. A success whose payload
     * "category" equals InfoCategory.AdminInformation's value opens HomeFragment on the
     * information tab. An error that is a BankPayErrorResponse with the no_bank_account parameter
     * opens OpenAccountFragment. Any other outcome changes nothing. Both screens slide in with the
     * same animations.
     */
    fun setContainer(payload: Intent, messageId: Long) {
        getRootActivity()?.let { rootActivity ->
            ApiService.getDirectBankIgnoringCache()
                .subscribe(
                    { res ->
                        payload.extras?.let { et ->
                            et.get("category")?.let { stp ->

                                if (stp == InfoCategory.AdminInformation.value) {
                                    rootActivity.setRootContainer(
                                        HomeFragment().withArgument(
                                            HomeFragment.Argument(HomeTab.ScreenIndex.information)
                                        ),
                                        R.anim.slide_in_right, R.anim.slide_out_left
                                    )
                                }
                            }
                        }
                    },
                    { res ->
                        if (res is BankPayErrorResponse) {
                            if (res.error_parameter == BankPay.Error.no_bank_account.rawValue) {
                                getRootActivity().setRootContainer(
                                    OpenAccountFragment(),
                                    R.anim.slide_in_right, R.anim.slide_out_left
                                )
                            }
                        }
                    }
                )
        }
    }
}
