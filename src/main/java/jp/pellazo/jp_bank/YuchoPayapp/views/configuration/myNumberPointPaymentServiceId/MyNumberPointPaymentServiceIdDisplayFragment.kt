/*
 * Shows the user's payment service ID and security code, loaded through a view model obtained from
 * rootContext, and lets the user copy either value or open a PDF link. onViewCreated first reads
 * which page opened the screen, then binds views; that page decides the toolbar icon and how
 * check() leaves the screen. Once the load finishes, the callback either fills in the ID fields,
 * switches to a not-linked layout, or shows an alert and leaves. Click subscriptions are gathered
 * in disposables.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.configuration.myNumberPointPaymentServiceId

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.localizable
import app.context.rootContext
import app.context.toFormattedString as getFormattedString
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import app.util.throttleClicks as click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.constants.ContentsUrl
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class MyNumberPointPaymentServiceIdDisplayFragment : Fragment(), ConditionCheck {
	private val disposables = CompositeDisposable()

	/**
	 * Records which screen opened this one; check() closes by navigation for ConfigurationFragment
	 * and by dismissing a sheet for ZalveTraFragment.
	 */
	enum class FromPages(private val label: String) {
		ConfigurationFragment("ConfigurationFragment"),
		ZalveTraFragment("ZalveTraFragment"),
	}

	/**
	 * The provider is built from rootContext rather than this fragment, so the model instance and
	 * its loaded data are tied to that owner, not to this fragment.
	 */
	private val viewModel = ViewModelProvider(rootContext).get(MyNumberPointPaymentServiceIdViewModel::class.java)
	/**
	 * Stays ConfigurationFragment when no arguments bundle is passed.
	 */
	private var fromPage: FromPages = FromPages.ConfigurationFragment

	private fun navigateToConfiguration() {
		rootContext.setRootContainer(
			HomeFragment().withArgument(HomeFragment.Argument(ScreenIndex.configuration)),
			R.anim.slide_in_left,
			R.anim.slide_out_right
		)
	}

	private fun dismissAsSheet() {
		// The back stack is popped before the fragment is removed with the bottom slide-out
		// animation.
		fragmentManager?.popBackStackImmediate()
		rootContext.dismissFragment(this, 0, R.anim.slide_out_bottom)
	}

	private fun bindViews() {
		view?.findViewById<Toolbar?>(R.id.payment_service_id_toolbar)?.apply {
			// Only the sheet-style entry swaps in the close icon; the toolbar keeps its default
			// icon otherwise.
			if (fromPage == FromPages.ZalveTraFragment) {
				setNavigationIcon(R.mipmap.item_close_green)
			}
			setNavigationOnClickListener {
				check()
			}
		}
		// Runs the result handling and the detail button binding only after the load callback
		// fires, so the button does nothing before loading ends.
		viewModel.loadMyNumberUserId {
			viewModel.myNumberUserIdModel?.also {
				showPaymentUserIds()
			} ?: run {
				val error = viewModel.error
				when (error) {
					is BankPay.ServerError.client -> {
						// A client error with code 405 shows the not-linked layout and keeps the
						// screen open; other client error codes leave the view as it is.
						if (error.code == 405) {
							showNotLinkedView()
						}
					}
					is BankPayErrorResponse -> {
						// The screen is left only after the user closes the alert.
						rootContext.showAlert(message = error.error_detail_message) {
							check()
						}
					}
					else -> {
						check()
					}
				}
			}
			view?.findViewById<Button?>(R.id.detail_button)?.apply {
				click().subscribe {
					val uri = android.net.Uri.parse(ContentsUrl.myNumberPdf.rawValue)
					val intent = Intent(Intent.ACTION_VIEW, uri)
					rootContext.startActivity(intent)
				}.also {
					it.addTo(disposables)
				}
			}
		}
	}

	/**
	 * Used when the user has no linked ID: swaps the title text and hides the group that holds the
	 * ID and code rows.
	 */
	private fun showNotLinkedView() {
		view?.findViewById<TextView?>(R.id.payment_service_title_label)?.apply {
			text = localizable(R.string.msg1092)
		}
		view?.findViewById<ConstraintLayout?>(R.id.myna_group)?.visibility = View.GONE
	}

	/**
	 * When a bundle is present it must hold a FromPages value under "fromPage"; this must run
	 * before bindViews so the toolbar icon matches the entry page.
	 */
	private fun readFromPageArgument() {
		arguments?.also { bundle ->
			fromPage = bundle.get("fromPage") as FromPages
		}
	}

	/**
	 * Reads both values once, so the copy handlers keep these values even if the model changes
	 * later.
	 */
	private fun showPaymentUserIds() {
		val paymentServiceId = viewModel.myNumberUserIdModel?.payment_user_id
		val securityCode = viewModel.myNumberUserIdModel?.security_cd_1
		view?.findViewById<TextView?>(R.id.payment_service_title_label)?.apply {
			text = localizable(R.string.msg1093)
		}
		view?.findViewById<ConstraintLayout?>(R.id.myna_group)?.visibility = View.VISIBLE
		view?.findViewById<TextView?>(R.id.payment_service_id_code)?.apply {
			text = paymentServiceId
		}
		view?.findViewById<TextView?>(R.id.security_code_code)?.apply {
			text = securityCode
		}
		view?.findViewById<ImageView?>(R.id.copy_service_id)?.apply {
			click().subscribe {
				copyPaymentServiceId(paymentServiceId)
			}.also {
				it.addTo(disposables)
			}
		}
		view?.findViewById<ImageView?>(R.id.copy_security_code)?.apply {
			click().subscribe {
				copySecurityCode(securityCode)
			}.also {
				it.addTo(disposables)
			}
		}
	}

	private fun copyPaymentServiceId(paymentServiceId: String?) {
		val clipboard = rootContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
		val clip = android.content.ClipData.newPlainText("payment service id", paymentServiceId)
		clipboard.setPrimaryClip(clip)
		// The confirmation fills msg1097 with the label msg1096; copySecurityCode uses msg1094 in
		// the same template.
		rootContext.showAlert(message = getFormattedString(R.string.msg1097, localizable(R.string.msg1096)))
	}

	private fun copySecurityCode(code: String?) {
		val clipboard = rootContext.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
		val clip = android.content.ClipData.newPlainText("security code 1", code)
		clipboard.setPrimaryClip(clip)
		rootContext.showAlert(message = getFormattedString(R.string.msg1097, localizable(R.string.msg1094)))
	}

	override fun onCreateView(
		inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?
	): android.view.View? {
		return inflater.inflate(R.layout.configuration_payment_service_id_fragment, container, false)
	}

	override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		AnalyticsTracker.logScreenView(PageName.mynaPaymentServiceId.rawValue)
		readFromPageArgument()
		bindViews()
	}

	// Leaves the screen the way it was opened: back to the configuration tab or closing the sheet.
	override fun check(): Boolean {
		when (fromPage) {
			FromPages.ConfigurationFragment -> {
				navigateToConfiguration()
			}
			FromPages.ZalveTraFragment -> {
				dismissAsSheet()
			}
		}
		// Returns false whichever page was the source.
		return false
	}
}
