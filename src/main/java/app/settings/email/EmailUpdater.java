/*
 * Validates an email address as it changes and requests a confirmation code for it. The
 * input-driven constructor passes email strings through AccountFieldValidator.validateMailAddress
 * to get ValidationResult values. It then derives enabled from those values through
 * ConstantsKt.isValid. sendConfirmCode calls ApiService.updateEmailAddress under a loading view
 * and hands the result to static success and error handlers.
 */
package app.settings.email;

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

public final class EmailUpdater {

  public e_2<ValidationResult> email;
  public e_2<Boolean> enabled;

  /**
   * Returns the stored stream; if email was never set, l.q is called with the field name, and
   * throw null raises a NullPointerException should it return.
   */
  public final e_2<ValidationResult> getEmail() {
    e_2<ValidationResult> value = this.email;
    if (value != null) {
      return value;
    }
    l.q("email");
    throw null;
  }

  public final e_2<Boolean> getEnabled() {
    e_2<Boolean> value = this.enabled;
    if (value != null) {
      return value;
    }
    l.q("enabled");
    throw null;
  }

  public final void setEmail(e_2<ValidationResult> value) {
    l.f(value, "<set-?>");
    this.email = value;
  }

  public final void setEnabled(e_2<Boolean> value) {
    l.f(value, "<set-?>");
    this.enabled = value;
  }

  /**
   * Leaves email and enabled null, so getEmail and getEnabled throw until setEmail and setEnabled
   * run.
   */
  public EmailUpdater() {
  }

  public EmailUpdater(e_2<String> email) {
    l.f(email, "email");
    // Created once per constructor call and captured by the validation lambda.
    final AccountFieldValidator validationService = new AccountFieldValidator();
    e_2<ValidationResult> validations = email
        .E(s -> validateEmail(validationService, s))
        .I();
    l.e(validations, "email\n            .map { it ->\n                validationService.validateMailAddress(it)\n            }\n            .share()");
    setEmail(validations);
    // Depends on setEmail having just run, since getEmail throws on a null field.
    e_2<Boolean> enabledFlags = getEmail().E(result -> mapToValid(result));
    l.e(enabledFlags, "this.email.map { email -> email.isValid }");
    setEnabled(enabledFlags);
  }

  private static final ValidationResult validateEmail(AccountFieldValidator validationService, String it) {
    l.f(validationService, "$validationService");
    l.f(it, "it");
    return validationService.validateMailAddress(it);
  }

  private static final Boolean mapToValid(ValidationResult email) {
    l.f(email, "email");
    return ConstantsKt.isValid(email);
  }

  /**
   * A field initializer, so it is set before either constructor body runs despite its position.
   */
  private final b_2 disposables = new b_2();

  /**
   * The request goes to ApiService.updateEmailAddress with the address as its only argument.
   */
  public final void sendConfirmCode(String email, a<z> completion) {
    l.f(email, "email");

    c_2 disposable = LoadingViewKt.withLoadingView$default(ApiService.Companion.getInstance().updateEmailAddress(email), false, 1, null)
        .q(response -> onSendCodeSuccess(completion, response), e -> onSendCodeError(e));
    l.e(disposable, "BankPayManager.shared.sendConfirmCodeForEmailAddress(email)\n            .withLoadingView()\n            .subscribe({\n                           Logger.debug(\"Send Code\")\n                           completion?.invoke()\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.apply {\n                               rootContext.showAlert(message = error_detail_message)\n                           }\n                       })");
    e.a.y.a.a(disposable, disposables);
  }

  /**
   * Logs and runs completion only after the request succeeds; a null completion is allowed and
   * skipped.
   */
  private static final void onSendCodeSuccess(a completion, VoidResponse response) {
    Logger.Companion.debug("Send Code");
    if (completion != null) {
      completion.invoke();
    }
  }

  /**
   * A failure that is not a BankPayErrorResponse shows nothing; a BankPayErrorResponse shows its
   * detail message on the root activity.
   */
  private static final void onSendCodeError(Throwable e) {
    BankPayErrorResponse response = null;
    if (e instanceof BankPayErrorResponse) {
      response = (BankPayErrorResponse) e;
    }
    if (response != null) {
      RootActivityKt.showAlert$default(RootContextKt.getRootActivity(), null, response.getError_detail_message(), false, null, null, null,61, null);
    }
  }
}
