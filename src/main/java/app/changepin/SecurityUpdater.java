/*
 * Sends a security PIN change through ApiService.updateSecurityPin, wrapped by
 * LoadingViewKt.withLoadingView$default. The outcome goes to one of two static handlers. The
 * success handler logs and runs the caller's completion. The error handler shows an alert on the
 * root activity. Each request's handle is passed, with the instance's disposables field, to
 * e.a.y.a.a.
 */
package app.changepin;

import e.a.q.b_2;
import e.a.q.c_2;

import app.context.Logger;
import app.context.RootContextKt;
import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class SecurityUpdater {
  /**
   * Shared by every updateSecurity call on this instance.
   */
  private final b_2 disposables = new b_2();

  public final void updateSecurity(String currentPin, String newPin, a<z> completion) {
    l.f(currentPin, "currentPin");
    l.f(newPin, "newPin");

    // The third argument is an empty string; PasswordUpdater calls the same API with the empty
    // string second and the new value third.
    c_2 disposable = LoadingViewKt.withLoadingView$default(ApiService.Companion.getInstance().updateSecurityPin(currentPin, newPin, ""), false, 1, null)
        .q(response -> onUpdateSecuritySuccess(completion, response), e -> onUpdateSecurityError(e));
    l.e(disposable, "BankPayManager.shared.updateSecurity(currentPin, newPin, \"\")\n            .withLoadingView()\n            .subscribe({\n                           Logger.debug(\"UpdateSecurity Done\")\n                           completion?.invoke()\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n                       })");
    e.a.y.a.a(disposable, disposables);
  }

  private static final void onUpdateSecuritySuccess(a completion, VoidResponse response) {
    Logger.Companion.debug("UpdateSecurity Done");
    if (completion != null) {
      completion.invoke();
    }
  }

  /**
   * Only a BankPayErrorResponse reaches the user, as an alert with its detail message; any other
   * Throwable produces no alert or log, and completion is not invoked.
   */
  private static final void onUpdateSecurityError(Throwable e) {
    BankPayErrorResponse response = null;
    if (e instanceof BankPayErrorResponse) {
      response = (BankPayErrorResponse) e;
    }
    if (response != null) {
      RootActivityKt.showAlert$default(RootContextKt.getRootActivity(), null, response.getError_detail_message(), false, null, null, null,61, null);
    }
  }
}
