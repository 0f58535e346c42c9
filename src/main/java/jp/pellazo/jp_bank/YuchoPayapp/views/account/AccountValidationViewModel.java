/*
 * Derives validation results for a mail address and a login id from two e_2<String> sources, plus
 * a Boolean e_2 that is true only when both results are valid. The main constructor fills all
 * three fields through their setters. The no-argument constructor leaves them null, so each getter
 * throws until its field is set.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import e.a.e_2;
import e.a.y.b_2;

import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;

import kotlin.g0.d.l;

import org.jetbrains.annotations.NotNull;

public final class AccountValidationViewModel {

    public e_2<ValidationResult> mailAddress;
    public e_2<ValidationResult> loginId;
    public e_2<Boolean> enabled;

    public AccountValidationViewModel(@NotNull e_2<String> mailAddress, @NotNull e_2<String> loginId) {
        this();
        l.f(mailAddress, "mailAddress");
        l.f(loginId, "loginId");
        // One AccountFieldValidator instance serves both lambdas below.
        AccountFieldValidator validationService = new AccountFieldValidator();
        // Each address the source delivers is checked by validateMailAddress inside the lambda
        // passed to E, and I() is applied to the result before it is stored.
        e_2 validated = mailAddress.E(address -> {
            l.f(validationService, "$validationService");
            l.f(address, "mailAddress");
            return validationService.validateMailAddress(address);
        }).I();
        l.e(validated, "mailAddress\n            .map { mailAddress ->\n                validationService.validateMailAddress(mailAddress)\n            }\n            .share()");
        setMailAddress(validated);
        validated = loginId.E(id -> {
            l.f(validationService, "$validationService");
            l.f(id, "loginId");
            // Mask 6 is binary 110, so the second and third parameters take validateLoginId's own
            // defaults and the null and false passed here are not used.
            return AccountFieldValidator.validateLoginId$default(validationService, id, null, false, 6, null);
        }).I();
        l.e(validated, "loginId\n            .map { loginId ->\n                validationService.validateLoginId(loginId)\n            }\n            .share()");
        this.setLoginId(validated);
        b_2 observables = b_2.a_4;
        // The getters here throw on null fields, so this must follow setMailAddress and
        // setLoginId; ValidityCombiner supplies the both-valid test, and n() is applied to the
        // combined stream.
        e_2 enabledStream = e_2.i(this.getMailAddress(), this.getLoginId(), new ValidityCombiner<>()).n();
        l.e(enabledStream, "Observables\n            .combineLatest(this.mailAddress, this.loginId) { mailAddress1, loginId2 ->\n                mailAddress1.isValid && loginId2.isValid\n            }\n            .distinctUntilChanged()");
        this.setEnabled(enabledStream);
    }

    public AccountValidationViewModel() {
    }

    @NotNull
    public final e_2<ValidationResult> getMailAddress() {
        e_2<ValidationResult> value = this.mailAddress;
        if (value == null) {
            l.q("mailAddress");
            throw null;
        }

        return value;
    }

    public final void setMailAddress(@NotNull e_2<ValidationResult> value) {
        l.f(value, "<set-?>");
        this.mailAddress = value;
    }

    @NotNull
    public final e_2<ValidationResult> getLoginId() {
        e_2<ValidationResult> value = this.loginId;
        if (value == null) {
            l.q("loginId");
            throw null;
        }

        return value;
    }

    public final void setLoginId(@NotNull e_2<ValidationResult> value) {
        l.f(value, "<set-?>");
        this.loginId = value;
    }

    @NotNull
    public final e_2<Boolean> getEnabled() {
        e_2<Boolean> value = this.enabled;
        if (value == null) {
            l.q("enabled");
            throw null;
        }

        return value;
    }

    public final void setEnabled(@NotNull e_2<Boolean> value) {
        l.f(value, "<set-?>");
        this.enabled = value;
    }
}
