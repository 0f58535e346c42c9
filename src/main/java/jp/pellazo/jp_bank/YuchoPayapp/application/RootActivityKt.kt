/*
 * Extension functions on RootActivity that run fragment navigation and overlays, show alerts and
 * make a few background API calls. Overlay fragments each get a full-size LinearLayout appended to
 * the root DrawerLayout, and the file-level containerIds map links a fragment id to its container
 * id so later calls can find and remove it. Most navigation calls hide the keyboard, set
 * touchBlocked, and clear it again from a runOnCommit callback, so input stays blocked until the
 * transaction has committed. transitionNotificationResult clears every overlay and then swaps the
 * root screen by push type, while fetchDirectBank and getMyNumberPointStatus store server state
 * and then register push tokens or refresh visible fragments.
 */
@file:JvmName("RootActivityKt")

package jp.pellazo.jp_bank.YuchoPayapp.application

import android.os.Build
import android.os.Bundle
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import androidx.biometric.BiometricFragment
import androidx.biometric.FingerprintDialogFragment
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.biometric.BiometricHelper
import app.biometric.setting.BiometricSettingFragment
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getResourceString
import app.context.hideKeyboard
import app.context.rootContext
import app.context.supportFragmentManager as rootFragmentManager
import app.holder.LoadingFragment
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import app.qrpayment.result.QrPaymentResultFragment
import app.qrcode.QrPaymentFragment
import app.zalvetra.ZalveTraFragment
import app.ui.dialog.CustomDialog as CustomAlertDialog
import app.usagelimit.UsageLimitSettingFragment
import app.util.StorageKey
import app.util.getDeviceToken as deviceToken
import app.util.getCrashLog
import app.util.setAuthForPublishCpmCode
import app.util.setCrashLog
import app.util.setDidShowBiometricAlert
import app.util.setMyNumberPointStatus
import app.util.singleWithLoadingView as withLoadingView
import com.bumptech.glide.manager.SupportRequestManagerFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.iridge.popinfo.sdk.Popinfo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.models.push.DioraPushType
import jp.pellazo.jp_bank.YuchoPayapp.models.push.NotificationModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint.MyNumberUserIdResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.PushTokenResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.Keychain
import jp.pellazo.jp_bank.YuchoPayapp.views.account.OpenAccountFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.lang.reflect.Modifier

/**
 * Maps a fragment id to the id of the container view that setContainerOnMe made for it. This map
 * lives at file level, so every RootActivity shares it. setContainerOnMe and addContainer add
 * entries, and removeContainer, removeContainerById and removeContainers drop them.
 */
private val containerIds = mutableMapOf<Int, Int>() // [Fragment id: Container id]
private val pendingArguments = mutableMapOf<Int, Map<String, Any>>()

/**
 * Adds the fragment on top of whatever root_container already holds, without removing it, sliding
 * in from the bottom with no exit animation; dismiss is its counterpart. With addToBackStack the
 * back button pops it again.
 */
fun <T : Fragment> RootActivity.present(fragment: T, addToBackStack: Boolean = false) {

	hideKeyboard(rootContext)
	touchBlocked = true

	this.supportFragmentManager.beginTransaction()
			.apply {
				setCustomAnimations(R.anim.slide_in_bottom, 0)
				add(R.id.root_container, fragment)
				if (addToBackStack) {
					addToBackStack(null)
				}
				// Runs only once the transaction has committed. The reset goes through a
				// main-dispatcher coroutine so touchBlocked is written on the main thread.
				runOnCommit {
					GlobalScope.launch(Dispatchers.Main) {
						rootContext.touchBlocked = false
					}
				}
				commit()
			}
}

fun RootActivity.refreshFragments() {
	// Only the activity's top-level fragments are walked. A ZalveTraFragment is reached only as a
	// direct child of a QrPaymentFragment, so one nested any deeper is not refreshed.
	this.supportFragmentManager.fragments.forEach { fragment ->
		(fragment as? QrPaymentFragment)?.let { qrPaymentFragment ->
			qrPaymentFragment.childFragmentManager.fragments.forEach { zalveTraFragment ->
				(zalveTraFragment as? ZalveTraFragment)?.let {
					it.updateLayoutState()
					it.updatePromotionBanner()
				}
			}
		}
		(fragment as? UsageLimitSettingFragment)?.showAnnotations()
	}
}

fun RootActivity.removeFingerprintHelper() {
	// Does nothing if no fragment carries this tag. commitAllowingStateLoss lets the removal run
	// even after the activity state has been saved.
	this.supportFragmentManager.findFragmentByTag("FingerprintHelperFragment")?.also { fragment ->
		this.supportFragmentManager.beginTransaction()
				.apply {
					remove(fragment)
					commitAllowingStateLoss()
				}
	}
}

fun <T : Fragment> RootActivity.removeContainerOnMe(fragment: T, transitionIn: Int = 0, transitionOut: Int = 0, completion: () -> Unit = {}) {


	hideKeyboard(rootContext)
	touchBlocked = true

	// Only fragments placed by setContainerOnMe are found here. For any other fragment no
	// transaction runs and touchBlocked is reset at once. The container view and its map entry are kept.
	containerIds[fragment.id]?.let { containerId ->
		val container = rootContext.findViewById<LinearLayout?>(containerId)

		// completion is called only on this path, after the commit. When the fragment has no entry
		// in containerIds, the caller gets no callback at all.
		this.supportFragmentManager.beginTransaction()
				.setCustomAnimations(transitionIn, transitionOut)
				.remove(fragment)
				.runOnCommit {
					GlobalScope.launch(Dispatchers.Main) {
						rootContext.touchBlocked = false
						completion()
					}
				}
				.commitAllowingStateLoss()
	} ?: run { touchBlocked = false }
}

fun <T : Fragment> RootActivity.setContainerOnMe(fragment: T, transitionIn: Int = 0, transitionOut: Int = 0) {

	hideKeyboard(rootContext)
	touchBlocked = true

	val container = LinearLayout(this).apply {
		// A generated id cannot clash with other generated ids, so each call gets a fresh
		// container.
		id = View.generateViewId()
		layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
	}

	// The container is appended as the DrawerLayout's last child, so it is drawn above the
	// children added before it.
	rootContext.findViewById<DrawerLayout>(R.id.root_activity).addView(container)

	this.supportFragmentManager.beginTransaction()
			.apply {
				setCustomAnimations(transitionIn, transitionOut)
				// The container is new and empty, so replace here acts as a plain add.
				replace(container.id, fragment)
				containerIds[fragment.id] = container.id
				runOnCommit {
					GlobalScope.launch(Dispatchers.Main) {
						rootContext.touchBlocked = false
					}
				}
				commitAllowingStateLoss()
			}
}

/**
 * Puts a fragment that is already added back on top in an overlay container of its own. A
 * fragment keeps the container id it was added with, so the new container takes that id and any
 * old container of the fragment goes first; the fragment's view is made again inside it.
 */
fun <T : Fragment> RootActivity.addContainer(fragment: T, transitionIn: Int = 0, transitionOut: Int = 0) {
	removeContainer(fragment)
	val container = LinearLayout(this).apply {
		id = fragment.id
		layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
	}
	rootContext.findViewById<DrawerLayout>(R.id.root_activity).addView(container)
	containerIds[fragment.id] = container.id
	this.supportFragmentManager.beginTransaction()
			.setCustomAnimations(transitionIn, transitionOut)
			.detach(fragment)
			.attach(fragment)
			.commitAllowingStateLoss()
}

fun <T : Fragment> RootActivity.setRootContainer(fragment: T, transitionIn: Int = 0, transitionOut: Int = 0) {

	hideKeyboard(rootContext)
	touchBlocked = true
	this.supportFragmentManager.beginTransaction()
			.apply {
				setCustomAnimations(transitionIn, transitionOut)
				// replace alone already removes every fragment in root_container, including ones
				// stacked there by present. The explicit remove covers the one findFragmentById
				// reports.
				val previousFragment = rootFragmentManager.findFragmentById(R.id.root_container)
				previousFragment?.let {
					remove(it)
				}
				replace(R.id.root_container, fragment)
				runOnCommit {
					GlobalScope.launch(Dispatchers.Main) {
						rootContext.touchBlocked = false
					}
				}
				commitAllowingStateLoss()
			}

}

/**
 * Builds and presents a CustomAlertDialog with fixed OK text. cancelText is only applied when
 * showCancel is true; otherwise the dialog keeps its own default.
 */
fun RootActivity.showAlert(title: String? = null, message: String?, showCancel: Boolean = false, cancelText: String? = getResourceString(R.string.msg002), primaryAction: (() -> Unit)? = null, secondaryAction: (() -> Unit)? = null) {

	val alert = CustomAlertDialog().apply {
		this.title = title ?: ""
		this.msg = message ?: ""
		this.okText = getResourceString(R.string.msg001)

		if (showCancel)
		{
			this.cancelText = cancelText ?: ""
		}
		// The OK button runs secondaryAction and the cancel button runs primaryAction.
		// showPendingNotice, for example, passes only secondaryAction, so pressing OK opens the
		// biometric settings and cancel does nothing.
		this.onOkClickListener = DialogInterface.OnClickListener { _, _  -> secondaryAction?.invoke() }
		this.onCancelClickListener = DialogInterface.OnClickListener { _, _ -> primaryAction?.invoke() }


		this.present()
	}

}

fun RootActivity.sendPendingCrashReport() {

	val savedApiCallCrashReport = getCrashLog()

	if (!savedApiCallCrashReport.isNullOrEmpty()) {
		// The device string joins manufacturer, model and release with the name of the first
		// static field of Build.VERSION_CODES whose int equals SDK_INT; on API 33 that name is
		// TIRAMISU. first throws if no field matches.
		Keychain().getStoredValue(StorageKey.usrToken)?.let { token ->
			ApiService.sendCrashLogs("user",
					token, "android",
					Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION_CODES::class.java.fields.first { Modifier.isStatic(it.modifiers) && it.getInt(null) == Build.VERSION.SDK_INT }.name,
					savedApiCallCrashReport
			)
					.subscribe({ reportSent(it) }, { onError(it) })
					.addTo(CompositeDisposable())
		}

		// The saved log is cleared as soon as the request is started, not when it succeeds. It is
		// also cleared when no user token is stored, so each log is tried at most once.
		this.setCrashLog("")
	}
}

private fun onError(throwable: Throwable) {
}

private fun reportSent(voidResponse: VoidResponse) {
}

fun RootActivity.showPendingNotice() {
	// The flag is set before the fingerprint check, so the notice counts as shown even when no
	// alert appears.
	rootContext.setDidShowBiometricAlert(true)
	if (BiometricHelper.isFingerprintAvailable()) {
		// Pressing OK opens BiometricSettingFragment as an overlay, with fromPage set to the guide
		// alert.
		showAlert(title = getFormattedString(R.string.msg1036, getResourceString(R.string.msg1030)),
				message = getResourceString(R.string.msg1037),
				showCancel = true,
				secondaryAction = {
					val bundle = Bundle().apply { putSerializable("fromPage", BiometricSettingFragment.FromPage.BiometricsGuideAlert) }
					val biometricSettingFragment = BiometricSettingFragment().apply { arguments = bundle }
					rootContext.setContainerOnMe(biometricSettingFragment, R.anim.slide_in_bottom, R.anim.slide_out_top)
				}) }
}

// ローディングやシステムが追加するFragmentを除いた、最前面のFragment
fun RootActivity.findTopFragment(): Fragment {
	// Relies on the fragments list being in add order. last throws NoSuchElementException when the
	// list is empty or every fragment is of an excluded type.
	return this.supportFragmentManager.fragments.last {
		(it is LoadingFragment || it is FingerprintDialogFragment || it is BiometricFragment || it is SupportRequestManagerFragment).not()
	}
}

fun RootActivity.transitionNotificationResult(notificationModel: NotificationModel) {
	// Run on the main dispatcher so that the view removals and fragment transactions stay on the
	// main thread, whichever thread delivers the notification.
	GlobalScope.launch(Dispatchers.Main) {
		// Every overlay is cleared first, so the new root screen is not hidden beneath them. This
		// also happens for types that then show nothing.
		removeContainers()

		when (notificationModel.dioraPushType) {
			DioraPushType.cpmResult -> {
				// Without a receipt id, nothing is shown, although the overlays are already gone.
				notificationModel.paymentModel.receiptId?.let {
					val arg = HomeFragment.Argument(ScreenIndex.qrResult,
													QrPaymentResultFragment.Argument(resultType = QrPaymentResultFragment.ResultType.cpm.code, receiptId = it))

					setRootContainer(HomeFragment().withArgument(arg),
									 R.anim.slide_in_right,
									 R.anim.slide_out_left)
				}
			}

			DioraPushType.simpleNotify -> {
				// A simple notification reuses the CPM result screen, passing the message as
				// errorDetail instead of a receipt id.
				notificationModel.paymentModel.message?.let { message ->
					val arg = HomeFragment.Argument(ScreenIndex.qrResult,
													QrPaymentResultFragment.Argument(resultType = QrPaymentResultFragment.ResultType.cpm.code, errorDetail = message))

					setRootContainer(HomeFragment().withArgument(arg),
									 R.anim.slide_in_right,
									 R.anim.slide_out_left)
				}
			}

			DioraPushType.notice -> {
				val arg = HomeFragment.Argument(ScreenIndex.information)

				setRootContainer(HomeFragment().withArgument(arg),
								 R.anim.slide_in_right,
								 R.anim.slide_out_left)
			}

			DioraPushType.canceledForPay -> {
				val arg = HomeFragment.Argument(ScreenIndex.paymentHistory)

				setRootContainer(HomeFragment().withArgument(arg),
								 R.anim.slide_in_right,
								 R.anim.slide_out_left)
			}

			else -> {
			}
		}
	}


}

fun RootActivity.fetchDirectBank(needLoding: Boolean = false, succesCompletion: () -> Unit = {}) {
	// The flag is set to true before the request. A successful response may overwrite it with the
	// server value; on error it stays true.
	rootContext.setAuthForPublishCpmCode(true)
	ApiService.getDirectBank().withLoadingView(needLoding)
			.subscribe({ onDirectBankResponse(succesCompletion, it) }, { onDirectBankError(it) })
			.addTo(CompositeDisposable())
}

/**
 * Top-level function, so it works through rootContext rather than a receiver activity. It runs
 * only when getDirectBank succeeds.
 */
private fun onDirectBankResponse(succesCompletion: () -> Unit, response: DirectBankResponse) {
	response.data.auth_for_publish_cpm_code?.let {
		rootContext.setAuthForPublishCpmCode(it)
	}

	// プッシュ通知トークンをサーバーとPopinfoに登録する（失敗してもアラートは出さない）
	Keychain().deviceToken()?.let {
		// The push-token update result and error are both ignored. Popinfo gets the same token
		// regardless of whether the update succeeds.
		ApiService.updatePushToken(it)
				.subscribe({ response -> onPushTokenResponse(response) }, { error -> onPushTokenError(error) })
				.addTo(CompositeDisposable())
		Popinfo.setToken(rootContext, it)
	}

	// Called after the token update has been started, without waiting for it, and only on the
	// success path.
	succesCompletion()
}

private fun onPushTokenResponse(response: PushTokenResponse) {
}

private fun onPushTokenError(throwable: Throwable) {
}

/**
 * Only a BankPayErrorResponse whose error_parameter matches no_bank_account leads anywhere, to the
 * account-opening screen; every other error is dropped.
 */
private fun onDirectBankError(throwable: Throwable) {
	(throwable as? BankPayErrorResponse)?.let {
		if (it.error_parameter != null && it.error_parameter == BankPay.Error.no_bank_account.rawValue) {
			rootContext.setRootContainer(OpenAccountFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
		}
	}
}

fun RootActivity.removeContainers(exceptions: List<Int>? = null) {
	hideKeyboard(rootContext)
	containerIds.values.forEach {
		// exceptions holds container view ids, not fragment ids. A null list removes every
		// container, each with the fragment in it. Only the entries of removed containers leave
		// the map, so excepted containers can still be found by fragment afterwards.
		if (exceptions?.contains(it) != true) {
			// Each fragment is removed in its own transaction, then its container view is taken
			// off the DrawerLayout.
			supportFragmentManager.findFragmentById(it)?.let { fragment -> supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss() }
			rootContext.findViewById<DrawerLayout>(R.id.root_activity).removeView(rootContext.findViewById<View>(it))
		}
	}
	// retainAll on the values view deletes whole entries. Example: with {5→100, 7→200} and
	// exceptions [200], container 100 is removed and the map becomes {7→200}.
	containerIds.values.retainAll { exceptions?.contains(it) == true }
}

fun <T : Fragment> RootActivity.removeContainer(fragment: T) {
	// Only the container view and its map entry go; the fragment itself is not removed from the
	// fragment manager.
	hideKeyboard(rootContext)
	containerIds[fragment.id]?.let {
		rootContext.findViewById<DrawerLayout>(R.id.root_activity).removeView(rootContext.findViewById<View>(it))
		containerIds.remove(fragment.id)
	}
}

fun RootActivity.removeContainerById(id: Int) {
	hideKeyboard(rootContext)
	// The id is looked up as a map key, so it must be a fragment id, not a container view id. Like
	// removeContainer, it leaves the fragment in the fragment manager.
	containerIds[id]?.let {
		rootContext.findViewById<DrawerLayout>(R.id.root_activity).removeView(rootContext.findViewById<View>(it))
		containerIds.remove(id)
	}
}

fun RootActivity.dismiss(completion: () -> Unit = {}) {

	hideKeyboard(rootContext)
	touchBlocked = true

	// Removes whatever findTopFragment returns, with a slide-out to the bottom. Here completion
	// runs before touchBlocked is cleared, the opposite of the order in removeContainerOnMe.
	this.supportFragmentManager.beginTransaction()
			.apply {
				setCustomAnimations(0, R.anim.slide_out_bottom)
				remove(findTopFragment())
				runOnCommit {
					GlobalScope.launch(Dispatchers.Main) {
						completion()
						rootContext.touchBlocked = false
					}
				}
				commitAllowingStateLoss()
			}
}

fun RootActivity.getMyNumberPointStatus() {
	// The status is stored and the banners are refreshed only on success; errors are ignored.
	ApiService.getMyNumberUserId(true)
			.subscribe({ updateMyNumberPointStatus(it) }, { onMyNumberPointError(it) })
			.addTo(CompositeDisposable())
}

/**
 * Saves the point status, then refreshes only the promotion banner of each ZalveTraFragment inside
 * a QrPaymentFragment. Unlike refreshFragments, it does not update the layout state or
 * UsageLimitSettingFragment.
 */
private fun RootActivity.updateMyNumberPointStatus(response: MyNumberUserIdResponse) {

	// 結果保存
	rootContext.setMyNumberPointStatus(response.data.mynumber_point_status)

	// Fragmentの更新
	this.supportFragmentManager.fragments.forEach { fragment ->
		(fragment as? QrPaymentFragment)?.let { qrPaymentFragment ->
			qrPaymentFragment.childFragmentManager.fragments.forEach { zalveTraFragment ->
				(zalveTraFragment as? ZalveTraFragment)?.let {
					it.updatePromotionBanner()
				}
			}
		}
	}
}

private fun onMyNumberPointError(error: Throwable) {
	// 特に何もしない
}
