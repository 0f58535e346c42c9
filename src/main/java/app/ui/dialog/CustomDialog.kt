/*
 * Shows a non-cancelable alert dialog built from plain fields, and wraps it in RxJava streams for
 * error, download-error and confirm prompts. Callers fill in title, msg, button texts and
 * listeners before showing, and onCreateDialog reads them to build an AlertDialog with inflated
 * title and message views. Each show method creates a new CustomDialog inside Observable.create,
 * so nothing appears until something subscribes, and button presses end the stream. subscribeOn
 * runs that work on the main thread.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.context.supportFragmentManager
import app.context.localizable
import app.context.rootContext
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.pellazo.jp_bank.YuchoPayapp.R

class CustomDialog : DialogFragment() {
    var title = ""
    var msg = ""
    var okText = ""
    var cancelText = ""
    var onOkClickListener: DialogInterface.OnClickListener? = null
    /**
     * Defaults to a listener that does nothing, so the negative button only dismisses the dialog
     * unless a caller replaces the listener.
     */
    var onCancelClickListener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { _, _ -> }
    /**
     * Set on the first present call and never cleared, so one instance is handed to showDialog at
     * most once.
     */
    private var shown = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @SuppressLint("InflateParams")
        val view = activity?.layoutInflater?.inflate(R.layout.custom_alert_dialog, null)

        @SuppressLint("InflateParams")
        val titleView = activity?.layoutInflater?.inflate(R.layout.custom_alert_title_view, null)
        titleView?.findViewById<TextView>(R.id.alertTitleView)?.text = this.title

        view?.findViewById<TextView>(R.id.messageTextView)?.run {
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            this.text = msg
        }

        var builder: AlertDialog.Builder = AlertDialog.Builder(rootContext, R.style.AlertDialogStyle)
        // The custom title view is used only when title is non-empty, and an empty title leaves
        // the dialog without a title.
        if (title != "" && builder.setCustomTitle(titleView) == null) {
            builder.setTitle(title)
        }
        builder.setView(view)
                .setPositiveButton(this.okText, this.onOkClickListener)
                .setNegativeButton(this.cancelText, this.onCancelClickListener)


        // Back presses and outside taps cannot close the dialog, so it closes only through its
        // buttons.
        this.isCancelable = false

        return builder.create()
    }

    fun present() {
        if (!shown) {
            shown = true
            app.util.showDialog(this@CustomDialog, supportFragmentManager, "")
        }
    }

    /**
     * Emits nothing, because OK fails the stream with error. If the subscriber has already
     * disposed, tryOnError drops the error instead of sending it to the global handler.
     */
    fun showDownloadError(title: String, message: String, downloadUrl: String, error: Throwable) =
            Observable.create<Unit> { emitter ->
                val dialog = CustomDialog()
                dialog.title = title
                dialog.msg = message
                // With a URL, OK opens it through ACTION_VIEW before failing the stream; without
                // one, OK only fails it.
                if (downloadUrl.isNotEmpty()) {
                    dialog.okText = localizable(R.string.msg054)
                    dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
                        rootContext.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
                        emitter.tryOnError(error)
                    }
                } else {
                    dialog.okText = localizable(R.string.msg001)
                    dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
                        emitter.tryOnError(error)
                    }
                }
                dialog.present()
            }.subscribeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST)

    fun showError(title: String, message: String, error: Throwable) =
            Observable.create<Unit> { emitter ->
                val dialog = CustomDialog()
                dialog.title = title
                dialog.msg = message
                dialog.okText = localizable(R.string.msg001)
                dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
                    emitter.tryOnError(error)
                }
                dialog.present()
            }.subscribeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST)

    /**
     * OK emits one Unit and completes, while the cancel button fails the stream with error, so
     * callers continue only on confirmation.
     */
    fun showConfirm(message: String, error: Throwable) =
            Observable.create<Unit> { emitter ->
                val dialog = CustomDialog()
                dialog.msg = message
                dialog.okText = localizable(R.string.msg001)
                dialog.cancelText = localizable(R.string.msg002)
                dialog.onOkClickListener = DialogInterface.OnClickListener { _, _ ->
                    emitter.onNext(Unit)
                    emitter.onComplete()
                }
                dialog.onCancelClickListener = DialogInterface.OnClickListener { _, _ ->
                    emitter.onError(error)
                }
                dialog.present()
            }.subscribeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST)

}
