/*
 * Screen where the user picks a deletion reason and confirms leaving. The reason field accepts no
 * typing: a touch-down opens a dialog of the view model's reason messages, and tapping a row
 * copies that row's text into the field. The field's text-change stream enables the confirm button
 * only while the text is non-blank. Confirming sends the reason to viewModel.userLeave, whose
 * callback pushes the completion screen. The toolbar back arrow goes through check(), which pops
 * the back stack and removes this container.
 */
package app.account.delete

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.localizable as getString2
import app.context.rootContext
import app.util.throttleClicks as click
import com.jakewharton.rxbinding3.widget.afterTextChangeEvents
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe as popContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker
import jp.pellazo.jp_bank.YuchoPayapp.views.account.CustomListAdapter

class DeleteAccountConfirmFragment :
    Fragment(),
    ConditionCheck {
    // region View
    private lateinit var viewModel: DeleteAccountViewModel
    // endregion

    // region Variables
    private val disposables = CompositeDisposable()
    // endregion

    // region Dialog
    private fun showReasonDialog(
        field: ValidationTextFieldView,
        title: String,
        items: Array<String>
    ) {
        // Declared before the list so the row click listener can close the dialog. It stays null
        // until the dialog is shown below.
        var currentDialog: AlertDialog? = null
        val listAdapter = CustomListAdapter(rootContext, 0, items.toList())

        val listView = ListView(requireActivity()).apply {
            adapter = listAdapter
            itemsCanFocus = true
            isVerticalScrollBarEnabled = false
            divider = null
            // View padding is in pixels, so the list gets 20px above and below its rows.
            setPadding(0, 20, 0, 20)
            // The chosen text is read from the clicked row's itemText view, not looked up by
            // position in items. Setting it fires the field's text-change stream, which enables
            // the confirm button.
            setOnItemClickListener { _, view, _, _ ->
                field.textField.setText(view.findViewById<TextView>(R.id.itemText).text.toString())
                currentDialog?.dismiss()
            }
        }

        val builder = AlertDialog.Builder(requireActivity(), R.style.AlertDialogStyle)
            .apply {
                setTitle(title)
                setView(listView)
                // Runs on every dismissal, whether a row was picked or the dialog was cancelled.
                // It returns the field from the focused style set on touch-down to its default
                // style.
                setOnDismissListener {
                    field.textField.applyDefaultStyle()
                }
            }

        // show() creates and displays the dialog. Its window is only adjusted after this call.
        currentDialog = builder.show()
        val params = currentDialog.window?.attributes
        // Keeps the width from the window's own attributes and fixes the height at 800 pixels.
        currentDialog.window?.setLayout(params!!.width, 800)

        currentDialog.apply {
            getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getColor(R.color.kelleyGreen))
            getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getColor(R.color.blueyGrey))
        }
    }
    // endregion

    // region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.deleteAccountConfirmation.rawValue)

        // Scoped to this fragment, so the view model is kept for as long as this fragment's
        // ViewModelStore lives.
        viewModel = ViewModelProvider(this).get(DeleteAccountViewModel::class.java)

        // Toolbar
        view.findViewById<Toolbar>(R.id.delete_account_confirm_toolbar)?.setNavigationOnClickListener {
            check()
        }

        // Reason Type
        val textField = view.findViewById<ValidationTextFieldView>(R.id.delete_account_reason_type_field).textField
        textField.isLongClickable = false
        textField.hint = getString2(R.string.msg139)
        // With long-click disabled and TYPE_NULL input, no keyboard text reaches the field. Its
        // value comes only from the dialog.
        textField.inputType = InputType.TYPE_NULL
        // Returns true for every touch, so all events are consumed here. DOWN opens the dialog, UP
        // forwards performClick so the view still registers a click, and any other action is
        // swallowed.
        textField.setOnTouchListener { view2, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                textField.applyFocusedStyle()
                // The list is rebuilt on each touch-down and keeps only the value of each entry
                // returned by reasonMessages().
                val items = viewModel.reasonMessages().map { it.value }.toTypedArray()
                view.findViewById<ValidationTextFieldView>(R.id.delete_account_reason_type_field)?.let {
                    showReasonDialog(it, getString2(R.string.msg1185), items)
                }
            } else if (event.action == MotionEvent.ACTION_UP) {
                view2.performClick()
            }
            true
        }

        // Reason type text change: enable the button only while a reason is selected
        textField.afterTextChangeEvents().subscribe {
            // RxBinding emits once on subscribe, so the button starts disabled while the field is
            // empty. For example, "" or "  " disables it, and any selected reason enables it.
            view.findViewById<LeafButton>(R.id.delete_account_confirmation_button).isEnabled = textField.text.toString().isNotBlank()
        }.addTo(disposables)

        // Confirmation Button
        view.findViewById<LeafButton>(R.id.delete_account_confirmation_button).click().subscribe {
            // The reason is read when the button is clicked, so the most recent dialog selection
            // is the one sent.
            val reason = view.findViewById<ValidationTextFieldView>(R.id.delete_account_reason_type_field).textField.text.toString()
            // The callback pushes the completion screen over this one, sliding it in from the
            // right.
            viewModel.userLeave(reason) {
                // On API success
                rootContext.setContainerOnMe(DeleteAccountCompletionFragment(), R.anim.slide_in_right, R.anim.slide_out_left)
            }
        }.addTo(disposables)
    }
    // endregion

    // region ConditionCheck

    override fun check(): Boolean {
        // Pops the fragment back stack, then removes this container with the reverse slide
        // animations.
        fragmentManager?.popBackStack()
        rootContext.popContainerOnMe(this, R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    // endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.delete_account_confirm_fragment, container, false)
}
