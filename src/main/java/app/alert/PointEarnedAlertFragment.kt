/*
 * Shows a monthly points alert with a year-month title, a normal point count and a campaign point
 * count, and closes itself when its close image is tapped. Values arrive as Args through withArgs,
 * which stores them in the arguments bundle under argsKey. onViewCreated copies all three into
 * fields, clears the arguments and calls bindViews. bindViews writes the formatted numbers into
 * the layout and subscribes to the close button, keeping the subscription in disposables.
 */
package app.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.util.click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView

class PointEarnedAlertFragment : Fragment(), ConditionCheck {
    private var yearMonthTitle = ""
    /**
     * Both counts default to 0 and then display as "0" if no Args were supplied.
     */
    private var normalPoint = 0
    private var campaignPoint = 0

    private val argsKey = "point_earned_alert_fragment_args"

    data class Args(
        val yearMonthTitle: String = "",
        val normalPoint: Int = 0,
        val campaignPoint: Int = 0
    ) : Serializable

    /**
     * Returns the same instance for chaining. A null args leaves the bundle untouched and the
     * defaults in place.
     */
    fun withArgs(args: Args?): PointEarnedAlertFragment {
        if (args != null) {
            this.arguments = Bundle().apply { putSerializable(argsKey, args) }
        }
        return this
    }

    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.getSerializable(argsKey)?.let {
            // Only the first access casts; the next two lines reuse the smart-cast Args.
            yearMonthTitle = (it as Args).yearMonthTitle
            normalPoint = it.normalPoint
            campaignPoint = it.campaignPoint
        }

        arguments = null

        bindViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.point_earned_alert_fragment, container, false)

    private fun bindViews() {
        val view = this.view ?: return

        view.findViewById<TextView>(R.id.alert_title)?.text = yearMonthTitle
        // "%,d" adds the default locale's grouping separator, so 1234567 shows as 1,234,567 under
        // an English or Japanese locale; negative values keep their minus sign.
        view.findViewById<TextView>(R.id.normal_point_text)?.text = String.format("%,d", normalPoint)
        view.findViewById<TextView>(R.id.campaign_point_text)?.text = String.format("%,d", campaignPoint)

        val closeButton = view.findViewById<GlideImageView>(R.id.alert_close_btn)
        // A null from click() simply skips the subscription.
        closeButton?.click()?.subscribe { close() }?.addTo(disposables)
    }

    /*
     * 閉じるボタンタップ
     */
    private fun close() {
        rootContext.removeContainerOnMe(this)
    }

    override fun check(): Boolean = false

    companion object
}
