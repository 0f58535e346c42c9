/*
 * Validates a new password as it is entered and sends a password change request. The input-driven
 * constructor builds newPassword, a ValidationResult stream from
 * AccountFieldValidator.validatePassword. From that it derives enabled, a Boolean stream, through
 * ConstantsKt.isValid. updatePassword reuses the security PIN endpoint and routes its result to
 * static success and error handlers. The request handle goes with the disposables field to
 * e.a.y.a.a.
 */
package app.password.ui;

import e.a.e_2;
import e.a.q.b_2;
import e.a.q.c_2;

import app.context.Logger;
import app.context.RootContextKt;
import app.util.LoadingViewKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class PasswordUpdater {
  /**
   * Both public fields stay null until set, and the getters below throw rather than return null.
   */
  public e_2<ValidationResult> newPassword;
  public e_2<Boolean> enabled;

  public final e_2<Boolean> getEnabled() {
    if (enabled != null) {
      return enabled;
    }
    // Reached only when enabled was never set, as with the no-argument constructor; if l.q returns
    // normally, throw null then raises a NullPointerException.
    l.q("enabled");
    throw null;
  }

  public final e_2<ValidationResult> getNewPassword() {
    if (newPassword != null) {
      return newPassword;
    }
    l.q("newPassword");
    throw null;
  }

  public final void setEnabled(e_2<Boolean> value) {
    l.f(value, "<set-?>");
    enabled = value;
  }

  public final void setNewPassword(e_2<ValidationResult> value) {
    l.f(value, "<set-?>");
    newPassword = value;
  }

  public PasswordUpdater(e_2<String> newPassword) {
    l.f(newPassword, "newPassword");

    // One validator per updater, captured by the lambda below and reused for the strings it
    // receives.
    final AccountFieldValidator validationService = new AccountFieldValidator();
    e_2<ValidationResult> validations = newPassword.E(s -> validatePassword(validationService, s)).I();
    l.e(validations, "newPassword\n            .map { it ->\n                validationService.validatePassword(it)\n            }\n            .share()");
    setNewPassword(validations);

    // Reads through getNewPassword, so setNewPassword must run first or the getter throws.
    e_2<Boolean> enabledFlags = getNewPassword().E(result -> mapToValid(result));
    l.e(enabledFlags, "this.newPassword.map { newPassword -> newPassword.isValid }");
    setEnabled(enabledFlags);
  }

  private static final ValidationResult validatePassword(AccountFieldValidator validationService, String it) {
    l.f(validationService, "$validationService");
    l.f(it, "it");
    return validationService.validatePassword(it);
  }

  private static final Boolean mapToValid(ValidationResult newPassword) {
    l.f(newPassword, "newPassword");
    return ConstantsKt.isValid(newPassword);
  }

  /**
   * Declared after a constructor, but as a field initializer it is assigned before either
   * constructor body runs, so both constructors get it.
   */
  private final b_2 disposables = new b_2();

  /**
   * Leaves newPassword and enabled null; their getters throw until the setters are called.
   */
  public PasswordUpdater() {
  }

  public final void updatePassword(String currentPin, String newPassword, a<z> completion) {
    l.f(currentPin, "currentPin");
    l.f(newPassword, "newPassword");

    // Same API call as the PIN change in SecurityUpdater, with the new password in the third
    // position and an empty string in the second.
    c_2 disposable = LoadingViewKt.withLoadingView$default(ApiService.Companion.getInstance().updateSecurityPin(currentPin, "", newPassword), false, 1, null)
        .q(response -> onUpdatePasswordSuccess(completion, response), e -> onUpdatePasswordError(e));
    l.e(disposable, "BankPayManager.shared.updateSecurity(currentPin, \"\", newPassword)\n            .withLoadingView()\n            .subscribe({\n                           Logger.debug(\"UpdatePassword Done\")\n                           completion?.invoke()\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n                       })");
    e.a.y.a.a(disposable, disposables);
  }

  private static final void onUpdatePasswordSuccess(a completion, VoidResponse response) {
    Logger.Companion.debug("UpdatePassword Done");
    if (completion != null) {
      completion.invoke();
    }
  }

  /**
   * Alerts only for a BankPayErrorResponse, using its detail message; other failures produce no
   * alert, and completion is not invoked on any failure.
   */
  private static final void onUpdatePasswordError(Throwable e) {
    BankPayErrorResponse response = null;
    if (e instanceof BankPayErrorResponse) {
      response = (BankPayErrorResponse) e;
    }
    if (response != null) {
      RootActivityKt.showAlert$default(RootContextKt.getRootActivity(), null, response.getError_detail_message(), false, null, null, null,61, null);
    }
  }
}
