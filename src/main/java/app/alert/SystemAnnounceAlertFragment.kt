/*
 * Shows a dismissable alert with an optional title and message. The caller passes them through
 * setArgument before the fragment is attached. onViewCreated then reads them from the arguments
 * or, after recreation, from the saved state, and bindViews fills or hides the text views. The OK
 * button, a tap on the background and check all close it through the root context. The title and
 * message fields are the state shared by restoring, binding and saving.
 */
package app.alert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.base.ConditionCheck
import app.context.rootContext
import app.util.click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.io.Serializable
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as dismissFragment

class SystemAnnounceAlertFragment : Fragment(),
    ConditionCheck {

  /**
   * Collects the click subscriptions made in bindViews.
   */
  private val disposables = CompositeDisposable()
  private val argsKey = "system_announce_alert_fragment_args"
  private var title: String? = null
  private var message: String? = null

  data class Args(
      val title: String? = null,
      val message: String? = null,
  ) : Serializable

  private fun close() {
    rootContext.dismissFragment(this)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View =
      inflater.inflate(R.layout.system_announce_alert_fragment, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    ((arguments?.getSerializable(argsKey) as Args?)
        ?: (savedInstanceState?.getSerializable(argsKey) as Args?))?.let {
      title = it.title
      message = it.message
    }
    // With the arguments cleared, a later view creation can take the values only from saved state.
    // onSaveInstanceState writes them back there, so they survive recreation.
    arguments = null

    bindViews()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putSerializable(argsKey, Args(title, message))
  }

  private fun bindViews() {
    view?.findViewById<TextView>(R.id.alert_title)?.apply {
      // A null title hides its view instead of showing empty text; the message below follows the
      // same rule.
      title?.let { text = it } ?: run { visibility = View.GONE }
    }
    view?.findViewById<TextView>(R.id.alert_message)?.apply {
      message?.let { text = it } ?: run { visibility = View.GONE }
    }
    view?.findViewById<TextView>(R.id.ok_button)?.click()
        ?.subscribe { close() }?.addTo(disposables)
    view?.findViewById<ConstraintLayout>(R.id.alert_background)?.click()
        ?.subscribe { close() }?.addTo(disposables)
  }

  /**
   * Only a non-null argument replaces the arguments bundle; null leaves any earlier bundle in
   * place. It returns this so it can be chained after the constructor.
   */
  fun setArgument(argument: Args?): SystemAnnounceAlertFragment {
    argument?.let {
      val bundle = Bundle()
      bundle.putSerializable(argsKey, it)
      arguments = bundle
    }
    return this
  }

  /**
   * Dismisses the alert as a side effect and always answers false.
   */
  override fun check(): Boolean {
    close()
    return false
  }
}
