/*
 * Runs one QR-code lookup request and keeps its outcome in two fields that the screen reads after
 * the completion callback fires. readQrCode clears both fields and sends the request. On success
 * its handler stores the response; on failure its handler stores the error, but only when the
 * Throwable is of the error-response class. Either handler then invokes the callback. The request
 * handle goes into a shared container that onCleared disposes.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import androidx.lifecycle.t;

import e.a.q.b_2;
import e.a.q.c_2;

import app.util.u;

import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class MadotabQrReadViewModel extends t {
    /**
     * Null before any request and also after a failure whose Throwable is of another class, so a
     * null here does not by itself mean success.
     */
    private BankPayErrorResponse errorResponse;
    private final b_2 disposables;
    /**
     * Set only by the success handler; readQrCode clears it first, so it reflects the latest
     * lookup alone.
     */
    private MadotabUserQrReadResponse qrReadResponse;

    public final BankPayErrorResponse getErrorResponse() {
        return this.errorResponse;
    }

    public final MadotabUserQrReadResponse getQrReadResponse() {
        return this.qrReadResponse;
    }

    /**
     * Both fields are reset before the request, so results from an earlier call never survive into
     * a new lookup; read them from inside completion, not right after this method returns.
     */
    public final void readQrCode(String qrCode, a<z> completion) {
        l.f(qrCode, "qrCode");
        l.f(completion, "completion");
        this.qrReadResponse = null;
        this.errorResponse = null;
        c_2 disposable = u.i(ApiService.INSTANCE.self().getMadotabUserQrRead(qrCode), false, 1, null).q(response -> onQrReadSuccess(this, completion, response), error -> onQrReadError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.madotabQrRead(qrCode).withLoadingView()\n            .subscribe({\n                           madotabQrReadResult = it\n                           completion()\n                       }, { error ->\n                           madotabQrReadErrorResult = error as? BankPayErrorResponse\n                           completion()\n                       })");
        // Registers the handle in disposables so that onCleared can dispose it together with any
        // others created by earlier calls.
        e.a.y.a.a(disposable, disposables);
    }

    // lambda
    private static void onQrReadSuccess(MadotabQrReadViewModel this$0, a completion, MadotabUserQrReadResponse it) {
        l.f(this$0, "this$0");
        l.f(completion, "$completion");
        // Stores the response before invoking completion, so the callback can already read it
        // through getQrReadResponse.
        this$0.setQrReadResponse(it);
        completion.invoke();
    }

    // lambda
    private static void onQrReadError(MadotabQrReadViewModel this$0, a completion, Throwable error) {
        l.f(this$0, "this$0");
        l.f(completion, "$completion");
        // Any other Throwable leaves errorResponse null, so after completion both fields can be
        // null at once.
        this$0.setErrorResponse(error instanceof BankPayErrorResponse ? (BankPayErrorResponse)error : null);
        completion.invoke();
    }

    public final void setErrorResponse(BankPayErrorResponse bankPayErrorResponse) {
        this.errorResponse = bankPayErrorResponse;
    }

    public final void setQrReadResponse(MadotabUserQrReadResponse madotabUserQrReadResponse) {
        this.qrReadResponse = madotabUserQrReadResponse;
    }

    public MadotabQrReadViewModel() {
        super();
        this.disposables = new b_2();
    }

    @Override
    protected void onCleared() {
        // Disposes the container filled by readQrCode before the superclass cleanup runs.
        this.disposables.dispose();
        super.onCleared();
    }
}
