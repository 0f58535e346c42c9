/*
 * Runs three calls through the shared BankPayManager (a points balance lookup, a barcode payment
 * and a barcode registration) and keeps each call's outcome in its own pair of fields: one for the
 * returned model and one for the error. Each public request method clears its pair, starts the
 * call, and gives q two lambdas. Those lambdas route into a static handler, which fills the model
 * or the error and then runs the caller's completion. Callers read the outcome through the getters
 * once completion has run. Each subscription handle is passed with the disposables field to
 * e.a.y.a.a.
 */
package app.barcode.confirm;

import e.a.q.b_2;
import e.a.q.c_2;

import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodePayModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodePayResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayManager;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class BarcodeManager {
    /**
     * Shared by all three request methods; each handle returned by q is passed to e.a.y.a.a
     * together with this object.
     */
    private final b_2 disposables = new b_2();
    /**
     * Each model and error pair below belongs to one request method, which nulls both fields
     * before sending; a handler later sets at most one of the two.
     */
    private BankPayErrorResponse barcodePayError;
    private BarcodePayModel barcodePayModel;
    private BankPayErrorResponse barcodeRegisterError;
    private BarcodeRegisterModel barcodeRegisterModel;
    private BankPayErrorResponse pointsBalanceError;
    private PointsBalanceModel pointsBalanceModel;

    /**
     * Stores getData() as is, so a response without data leaves the model null while the error
     * also stays null from the reset; completion still runs, and the caller then sees neither a
     * model nor an error.
     */
    private static final void onPointsBalanceSuccess(BarcodeManager barcodeManager, a completion, PointsBalanceResponse pointsBalanceResponse) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        barcodeManager.setPointsBalanceModel(pointsBalanceResponse.getData());
        completion.invoke();
    }

    /**
     * Only a BankPayErrorResponse is kept; any other Throwable is stored as null, so completion
     * runs with both points fields null.
     */
    private static final void onPointsBalanceError(BarcodeManager barcodeManager, a completion, Throwable error) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        barcodeManager.setPointsBalanceError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    // completion only runs when the response carries data
    private static final void onBarcodePaySuccess(BarcodeManager barcodeManager, a completion, BarcodePayResponse barcodePayResponse) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        // When data is null nothing is stored and completion is never invoked, so a caller waiting
        // on it gets no callback, and both pay fields keep the nulls set by payBarcode.
        BarcodePayModel data = barcodePayResponse.getData();
        if (data != null) {
            barcodeManager.setBarcodePayModel(data);
            completion.invoke();
        }
    }

    private static final void onBarcodePayError(BarcodeManager barcodeManager, a completion, Throwable error) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        // Same cast as the points balance handler: a failure that is not a BankPayErrorResponse
        // ends with both pay fields null.
        barcodeManager.setBarcodePayError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    // completion only runs when the response carries data
    private static final void onBarcodeRegisterSuccess(BarcodeManager barcodeManager, a completion, BarcodeRegisterResponse barcodeRegisterResponse) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        // Null data leaves barcodeRegisterModel and barcodeRegisterError at the nulls set by
        // registerBarcode.
        BarcodeRegisterModel data = barcodeRegisterResponse.getData();
        if (data != null) {
            barcodeManager.setBarcodeRegisterModel(data);
            completion.invoke();
        }
    }

    private static final void onBarcodeRegisterError(BarcodeManager barcodeManager, a completion, Throwable error) {
        l.f(barcodeManager, "this$0");
        l.f(completion, "$completion");
        barcodeManager.setBarcodeRegisterError(error instanceof BankPayErrorResponse ? (BankPayErrorResponse) error : null);
        completion.invoke();
    }

    /**
     * Public, so code outside the handlers can overwrite the stored balance between a call and the
     * moment it is read.
     */
    public final void setPointsBalanceModel(PointsBalanceModel pointsBalanceModel) {
        this.pointsBalanceModel = pointsBalanceModel;
    }

    /**
     * Unlike the two barcode calls, this request is not wrapped in withLoadingView, and its
     * completion runs on every success and every error the handlers receive.
     */
    public final void fetchPointsBalance(final a<z> completion) {
        l.f(completion, "completion");
        // Clearing both fields first keeps a result from an earlier call from being read as the
        // answer to this one.
        this.pointsBalanceModel = null;
        this.pointsBalanceError = null;
        c_2 disposable = BankPayManager.Companion.getShared().getPointBalance()
                .q(response -> onPointsBalanceSuccess(this, completion, response), error -> onPointsBalanceError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.getPointBalance()\n            .subscribe({\n                           pointBalanceResult = it.data\n                           completion.invoke()\n                       }, { error ->\n                           pointBalanceErrorResult = error as? BankPayErrorResponse\n                           completion.invoke()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Passes barcode, pin and usePoint to barCodePay unchanged; the outcome lands in
     * barcodePayModel or barcodePayError.
     */
    public final void payBarcode(String barcode, String pin, String usePoint, final a<z> completion) {
        l.f(barcode, "barcode");
        l.f(pin, "pin");
        l.f(completion, "completion");
        this.barcodePayModel = null;
        this.barcodePayError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().barCodePay(barcode, pin, usePoint), false, 1, null)
                .q(response -> onBarcodePaySuccess(this, completion, response), error -> onBarcodePayError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.barCodePay(barcode, pin, usePoint).withLoadingView()\n            .subscribe({\n                           it.data?.let {\n                               barcodePayResult = it\n                               completion()\n                           }\n                       }, { error ->\n                           barcodePayErrorResult = error as? BankPayErrorResponse\n                           completion()\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Same flow as payBarcode, with only the barcode sent; results go to barcodeRegisterModel or
     * barcodeRegisterError.
     */
    public final void registerBarcode(String barcode, final a<z> completion) {
        l.f(barcode, "barcode");
        l.f(completion, "completion");
        this.barcodeRegisterModel = null;
        this.barcodeRegisterError = null;
        // request runs behind the loading view
        c_2 disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared().barCodeRegister(barcode), false, 1, null)
                .q(response -> onBarcodeRegisterSuccess(this, completion, response), error -> onBarcodeRegisterError(this, completion, error));
        l.e(disposable, "BankPayManager.shared.barCodeRegister(barcode).withLoadingView()\n            .subscribe({\n                           it.data?.let {\n                               barcodeRegisterResult = it\n                               completion()\n                           }\n                       }, { error ->\n                           barcodeRegisterErrorResult = error as? BankPayErrorResponse\n                           completion()\n\n                       })");
        e.a.y.a.a(disposable, this.disposables);
    }

    /**
     * Null when no pay call has finished, when the last failure was not a BankPayErrorResponse, or
     * when the call succeeded.
     */
    public final BankPayErrorResponse getBarcodePayError() {
        return this.barcodePayError;
    }

    public final BarcodePayModel getBarcodePayModel() {
        return this.barcodePayModel;
    }

    public final BankPayErrorResponse getBarcodeRegisterError() {
        return this.barcodeRegisterError;
    }

    public final BarcodeRegisterModel getBarcodeRegisterModel() {
        return this.barcodeRegisterModel;
    }

    public final BankPayErrorResponse getPointsBalanceError() {
        return this.pointsBalanceError;
    }

    public final PointsBalanceModel getPointsBalanceModel() {
        return this.pointsBalanceModel;
    }

    public final void setBarcodePayError(BankPayErrorResponse bankPayErrorResponse) {
        this.barcodePayError = bankPayErrorResponse;
    }

    public final void setBarcodePayModel(BarcodePayModel barcodePayModel) {
        this.barcodePayModel = barcodePayModel;
    }

    public final void setBarcodeRegisterError(BankPayErrorResponse bankPayErrorResponse) {
        this.barcodeRegisterError = bankPayErrorResponse;
    }

    public final void setBarcodeRegisterModel(BarcodeRegisterModel barcodeRegisterModel) {
        this.barcodeRegisterModel = barcodeRegisterModel;
    }

    public final void setPointsBalanceError(BankPayErrorResponse bankPayErrorResponse) {
        this.pointsBalanceError = bankPayErrorResponse;
    }
}
