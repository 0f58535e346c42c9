/*
 * Validates a new login ID as it is entered and submits a login ID change together with a PIN. The
 * input-driven constructor passes loginId strings through AccountFieldValidator.validateLoginId
 * along with a localized message resource. It derives enabled from the results through
 * ConstantsKt.isValid. After a successful updateLoginId, the new ID is written to storage with a
 * KeystoreCrypto before the caller's completion runs. On failure, at most an alert appears.
 */
package app.settings.loginid;

import e.a.e_2;
import e.a.q.b_2;
import e.a.q.c_2;

import app.context.Logger;
import app.context.RootContextKt;
import app.util.LoadingViewKt;
import app.util.StorageAccessorsKt;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator;

import kotlin.g0.c.a;
import kotlin.g0.d.l;
import kotlin.z;

public final class LoginIdUpdater {
  /**
   * Null until set by the input-driven constructor or a setter; getLoginId and getEnabled throw
   * while their field is null.
   */
  public e_2<ValidationResult> loginId;
  public e_2<Boolean> enabled;
  /**
   * Unlike the stream fields, it is assigned at construction under either constructor.
   */
  private final b_2 disposables = new b_2();

  public LoginIdUpdater(e_2<String> loginId) {
    l.f(loginId, "loginId");

    final AccountFieldValidator validationService = new AccountFieldValidator();
    e_2<ValidationResult> validations = loginId
        .E(s -> validateLoginId(validationService, s)).I();
    l.e(validations, "loginId\n            .map { it ->\n                validationService.validateLoginId(it, localizable(R.string.msg103))\n            }\n            .share()");
    setLoginId(validations);
    // Must follow setLoginId, because getLoginId throws on a null field.
    e_2<Boolean> enabledFlags = getLoginId().E(result -> mapToValid(result));
    l.e(enabledFlags, "this.loginId.map { loginId -> loginId.isValid }");
    setEnabled(enabledFlags);
  }

  /**
   * Looks up R.string.msg103 through RootContextKt.localizable on every call, so the message text
   * is fetched afresh for each input.
   */
  private static final ValidationResult validateLoginId(AccountFieldValidator validationService, String it) {
    l.f(validationService, "$validationService");
    l.f(it, "it");
    // mask 4: the last optional parameter takes its default
    return AccountFieldValidator.validateLoginId$default(validationService, it, RootContextKt.localizable(R.string.msg103), false, 4, null);
  }

  private static final Boolean mapToValid(ValidationResult loginId) {
    l.f(loginId, "loginId");
    return ConstantsKt.isValid(loginId);
  }

  public final e_2<Boolean> getEnabled() {
    e_2<Boolean> value = this.enabled;
    if (value != null) {
      return value;
    }
    l.q("enabled");
    throw null;
  }

  public final e_2<ValidationResult> getLoginId() {
    e_2<ValidationResult> value = loginId;
    if (value != null) {
      return value;
    }
    // Reached only if loginId is null; throw null raises a NullPointerException if l.q returns.
    l.q("loginId");
    throw null;
  }

  public final void setEnabled(e_2<Boolean> value) {
    l.f(value, "<set-?>");
    this.enabled = value;
  }

  public final void setLoginId(e_2<ValidationResult> value) {
    l.f(value, "<set-?>");
    this.loginId = value;
  }

  /**
   * Builds an instance with no streams; call setLoginId and setEnabled before using the getters.
   */
  public LoginIdUpdater() {
  }

  public final void updateLoginId(String pin, String newLoginId, a<z> completion) {
    l.f(pin, "pin");
    l.f(newLoginId, "newLoginId");

    // newLoginId is captured for the success handler, which stores it; the VoidResponse itself is
    // not used.
    c_2 disposable = LoadingViewKt.withLoadingView$default(ApiService.Companion.getInstance().updateLoginId(pin, newLoginId), false, 1, null)
        .q(response -> onUpdateSuccess(newLoginId, completion, response), e -> onUpdateError(e));
    l.e(disposable, "BankPayManager.shared.updateLoginId(pin, newLoginId)\n            .withLoadingView()\n            .subscribe({\n                           Logger.debug(\"Update Done\")\n                           val key = Keychain()\n                           key.setLoginId(newLoginId)\n                           completion?.invoke()\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n                       })");
    e.a.y.a.a(disposable, disposables);
  }

  /**
   * The store call happens only on success and before completion is invoked; a failed update never
   * reaches setLoginId, so the stored ID stays as it was.
   */
  private static final void onUpdateSuccess(String newLoginId, a completion, VoidResponse response) {
    l.f(newLoginId, "$newLoginId");
    Logger.Companion.debug("Update Done");
    StorageAccessorsKt.setLoginId(new KeystoreCrypto(), newLoginId);
    if (completion != null) {
      completion.invoke();
    }
  }

  /**
   * A BankPayErrorResponse shows its detail message on the root activity; any other Throwable is
   * ignored.
   */
  private static final void onUpdateError(Throwable e) {
    BankPayErrorResponse response = null;
    if (e instanceof BankPayErrorResponse) {
      response = (BankPayErrorResponse) e;
    }
    if (response != null) {
      RootActivityKt.showAlert$default(RootContextKt.getRootActivity(), null, response.getError_detail_message(), false, null, null, null,61, null);
    }
  }
}
