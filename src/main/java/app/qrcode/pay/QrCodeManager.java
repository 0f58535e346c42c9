/*
 * Wraps five BankPayManager calls (points balance, qrcodeDetail, qrCodePay, qrCodePayTran and
 * qrCodePayPut), each with its own model and error fields on this object. Every public request
 * method nulls its pair and then starts the call; all of them except the points balance run the
 * call behind withLoadingView. Each method then gives q two lambdas that route to a static success
 * or error handler. Every handler here invokes completion on each path, so once a handler runs the
 * caller is called back and reads the outcome from the getters. These fields belong to this
 * instance, so another manager's points balance is kept apart.
 */
package app.qrcode.pay;

import e.a.q.b_2;
import e.a.q.c_2;

import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayPutModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayPutResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayTranModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayTranResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayManager;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class QrCodeManager {
    /**
     * Collects the subscription handles of all five request methods through e.a.y.a.a.
     */
    private final b_2 disposables = new b_2();
    /**
     * Fields come in model and error pairs, one pair per request method; the method nulls both
     * before sending, and a handler sets at most one of them again.
     */
    private BankPayErrorResponse pointsBalanceError;
    private PointsBalanceModel pointsBalanceModel;
    private BankPayErrorResponse qrCodeDetailError;
    private QrCodeDetailModel qrCodeDetailModel;
    private BankPayErrorResponse qrCodePayError;
    private QrCodePayPutModel qrCodePayPutModel;
    private BankPayErrorResponse qrCodePayPutError;
    private QrCodePayModel qrCodePayModel;
    private BankPayErrorResponse qrCodePayTranError;
    private QrCodePayTranModel qrCodePayTranModel;

    /**
     * getData() is stored even when null, so a success without data ends with both points fields
     * null and completion still invoked.
     */
    private static final void onPointsBalanceSuccess(QrCodeManager qrCodeManager, a completion, PointsBalanceResponse pointsBalanceResponse) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setPointsBalanceModel(pointsBalanceResponse.getData());
        completion.invoke();
    }

    /**
     * A failure that is not a BankPayErrorResponse becomes null here, so after completion a null
     * error does not prove success; the caller has to check the model too.
     */
    private static final void onPointsBalanceError(QrCodeManager qrCodeManager, a completion, Throwable error) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setPointsBalanceError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    /**
     * Stores getData() directly, so to a caller null data looks the same as an untyped failure:
     * both leave the detail model and error null.
     */
    private static final void onQrCodeDetailSuccess(QrCodeManager qrCodeManager, a completion, QrCodeDetailResponse qrCodeDetailResponse) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodeDetailModel(qrCodeDetailResponse.getData());
        completion.invoke();
    }

    /**
     * Error side of fetchQrCodeDetail, with the same cast-or-null rule.
     */
    private static final void onQrCodeDetailError(QrCodeManager qrCodeManager, a completion, Throwable error) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodeDetailError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    // completion runs whether or not the response carries data
    private static final void onQrCodePaySuccess(QrCodeManager qrCodeManager, a completion, QrCodePayResponse qrCodePayResponse) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        // Skipping the setter on null data has the same effect as storing null, because payQrCode
        // has already nulled qrCodePayModel before the request.
        QrCodePayModel data = qrCodePayResponse.getData();
        // Null data leaves qrCodePayModel null, but completion still runs.
        if (data != null) {
            qrCodeManager.setQrCodePayModel(data);
        }
        completion.invoke();
    }

    /**
     * Error side of payQrCode; a failure that is not a BankPayErrorResponse leaves qrCodePayError
     * null.
     */
    private static final void onQrCodePayError(QrCodeManager qrCodeManager, a completion, Throwable error) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodePayError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    // completion runs whether or not the response carries data
    private static final void onQrCodePayTranSuccess(QrCodeManager qrCodeManager, a completion, QrCodePayTranResponse qrCodePayTranResponse) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        QrCodePayTranModel data = qrCodePayTranResponse.getData();
        // Same rule as payment: without data the model stays null and completion still runs.
        if (data != null) {
            qrCodeManager.setQrCodePayTranModel(data);
        }
        completion.invoke();
    }

    /**
     * Error side of payQrCodeTran, with the same cast-or-null rule.
     */
    private static final void onQrCodePayTranError(QrCodeManager qrCodeManager, a completion, Throwable error) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodePayTranError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    /**
     * Writes getData() without a null check; the outcome matches the checked handlers, because
     * putQrCode already nulled qrCodePayPutModel.
     */
    private static final void onQrCodePayPutSuccess(QrCodeManager qrCodeManager, a completion, QrCodePayPutResponse qrCodePayPutResponse) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodePayPutModel(qrCodePayPutResponse.getData());
        completion.invoke();
    }

    private static final void onQrCodePayPutError(QrCodeManager qrCodeManager, a completion, Throwable error) {
        l.f(qrCodeManager, "this$0");
        l.f(completion, "$completion");
        qrCodeManager.setQrCodePayPutError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    /**
     * The handlers reach the fields only through these public setters, so other code calling them
     * can overwrite a stored result.
     */
    public final void setPointsBalanceError(BankPayErrorResponse bankPayErrorResponse) {
        this.pointsBalanceError = bankPayErrorResponse;
    }

    public final void setPointsBalanceModel(PointsBalanceModel pointsBalanceModel) {
        this.pointsBalanceModel = pointsBalanceModel;
    }

    public final void setQrCodeDetailError(BankPayErrorResponse bankPayErrorResponse) {
        this.qrCodeDetailError = bankPayErrorResponse;
    }

    public final void setQrCodeDetailModel(QrCodeDetailModel qrCodeDetailModel) {
        this.qrCodeDetailModel = qrCodeDetailModel;
    }

    public final void setQrCodePayError(BankPayErrorResponse bankPayErrorResponse) {
        this.qrCodePayError = bankPayErrorResponse;
    }

    public final void setQrCodePayPutError(BankPayErrorResponse bankPayErrorResponse) {
        this.qrCodePayPutError = bankPayErrorResponse;
    }

    public final void setQrCodePayPutModel(QrCodePayPutModel qrCodePayPutModel) {
        this.qrCodePayPutModel = qrCodePayPutModel;
    }

    public final void setQrCodePayModel(QrCodePayModel qrCodePayModel) {
        this.qrCodePayModel = qrCodePayModel;
    }

    public final void setQrCodePayTranError(BankPayErrorResponse bankPayErrorResponse) {
        this.qrCodePayTranError = bankPayErrorResponse;
    }

    public final void setQrCodePayTranModel(QrCodePayTranModel qrCodePayTranModel) {
        this.qrCodePayTranModel = qrCodePayTranModel;
    }

    /**
     * The only request here that runs without withLoadingView; it sends no arguments and fills
     * pointsBalanceModel or pointsBalanceError.
     */
    public final void fetchPointsBalance(final a<z> completion) {
        l.f(completion, "completion");
        // Reset first, so a stale balance or error from an earlier call is not read as this call's
        // outcome.
        this.pointsBalanceModel = null;
        this.pointsBalanceError = null;
        c_2 disposable = BankPayManager.Companion.getShared().getPointBalance()
                .q(response -> onPointsBalanceSuccess(this, completion, response), error -> onPointsBalanceError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.getPointBalance()\n            .subscribe({\n                           pointBalanceResult = it.data\n                           completion.invoke()\n                       }, { error ->\n                           pointBalanceErrorResult = error as? BankPayErrorResponse\n                           completion.invoke()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Right after a request method starts, its pair reads null until a handler runs; before any
     * call, each getter returns whatever the last handler stored.
     */
    public final BankPayErrorResponse getPointsBalanceError() {
        return this.pointsBalanceError;
    }

    public final PointsBalanceModel getPointsBalanceModel() {
        return this.pointsBalanceModel;
    }

    public final BankPayErrorResponse getQrCodeDetailError() {
        return this.qrCodeDetailError;
    }

    public final QrCodeDetailModel getQrCodeDetailModel() {
        return this.qrCodeDetailModel;
    }

    public final BankPayErrorResponse getQrCodePayError() {
        return this.qrCodePayError;
    }

    public final BankPayErrorResponse getQrCodePayPutError() {
        return this.qrCodePayPutError;
    }

    public final QrCodePayPutModel getQrCodePayPutModel() {
        return this.qrCodePayPutModel;
    }

    public final QrCodePayModel getQrCodePayModel() {
        return this.qrCodePayModel;
    }

    public final QrCodePayTranModel getQrCodePayTranModel() {
        return this.qrCodePayTranModel;
    }

    public final BankPayErrorResponse getQrCodePayTranError() {
        return this.qrCodePayTranError;
    }

    /**
     * Sends the qrCode string to qrcodeDetail and stores the data, null included, or the typed
     * error.
     */
    public final void fetchQrCodeDetail(String qrCode, final a<z> completion) {
        l.f(qrCode, "qrCode");
        l.f(completion, "completion");
        this.qrCodeDetailModel = null;
        this.qrCodeDetailError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().qrcodeDetail(qrCode), false, 1, null)
                .q(response -> onQrCodeDetailSuccess(this, completion, response), error -> onQrCodeDetailError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.qrcodeDetail(qrCode).withLoadingView()\n            .subscribe({\n                           qrCodeDetailResult = it.data\n                           completion()\n                       }, { error ->\n                           qrCodeDetailErrorResult = error as? BankPayErrorResponse\n                           completion()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Passes qrTranCode, pin, qty and usePoint on unchanged; qty and usePoint stay strings, and
     * this method does no parsing or range check on them.
     */
    public final void payQrCode(String qrTranCode, String pin, String qty, String usePoint, final a<z> completion) {
        l.f(qrTranCode, "qrTranCode");
        l.f(completion, "completion");
        this.qrCodePayModel = null;
        this.qrCodePayError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().qrCodePay(qrTranCode, pin, qty, usePoint), false, 1, null)
                .q(response -> onQrCodePaySuccess(this, completion, response), error -> onQrCodePayError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.qrCodePay(qrTranCode, pin, qty, usePoint).withLoadingView()\n            .subscribe({\n                           it.data?.let {\n                               qrCodePayResult = it\n                               completion()\n                           }\n                       }, { error ->\n                           qrCodePayErrorResult = error as? BankPayErrorResponse\n                           completion()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Takes the same qrTranCode and qty as payQrCode but no pin or usePoint, and fills its own
     * qrCodePayTranModel and qrCodePayTranError pair.
     */
    public final void payQrCodeTran(String qrTranCode, String qty, final a<z> completion) {
        l.f(qrTranCode, "qrTranCode");
        l.f(completion, "completion");
        this.qrCodePayTranModel = null;
        this.qrCodePayTranError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().qrCodePayTran(qrTranCode, qty), false, 1, null)
                .q(response -> onQrCodePayTranSuccess(this, completion, response), error -> onQrCodePayTranError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.qrCodePayTran(qrTranCode, qty).withLoadingView()\n            .subscribe({\n                           it.data?.let {\n                               qrCodePayTranResult = it\n                               completion()\n                           }\n                       }, { error ->\n                           qrCodePayTranErrorResult = error as? BankPayErrorResponse\n                           completion()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * rawAmount is the only numeric argument among the request methods and goes through as an int
     * with no range check here, so 0 or a negative value reaches qrCodePayPut unchanged.
     */
    public final void putQrCode(String qrTranCode, int rawAmount, String pin, final a<z> completion) {
        l.f(qrTranCode, "qrTranCode");
        l.f(completion, "completion");
        // Only the put pair is reset, so results of the other four requests stay readable while
        // this one runs.
        this.qrCodePayPutModel = null;
        this.qrCodePayPutError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().qrCodePayPut(qrTranCode, rawAmount, pin), false, 1, null)
                .q(response -> onQrCodePayPutSuccess(this, completion, response), error -> onQrCodePayPutError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.qrCodePayPut(qrTranCode, rawAmount, pin).withLoadingView()\n            .subscribe({\n                           qrCodePayPutResult = it.data\n                           completion()\n                       }, { error ->\n                           qrCodePayPutErrorResult = error as? BankPayErrorResponse\n                            completion()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }
}
