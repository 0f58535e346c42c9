/*
 * Derives validation streams for a password, a PIN and a repeated PIN, plus one enabled flag, from
 * three input streams of strings. The three-argument constructor builds each validation stream
 * from a lambda that hands the input to one shared AccountFieldValidator. The repeat-PIN lambda
 * receives a pair holding a repeat value and a PIN value. The enabled flag joins password-and-PIN
 * validity with repeat-PIN validity, each judged by ConstantsKt.isValid. The no-argument
 * constructor leaves all four fields unset, so the getters are meant for use after the setters or
 * the three-argument constructor have run.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import e.a.e_2;
import e.a.y.b_2;

import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;

import kotlin.g0.d.l;
import kotlin.q;

public final class PasswordPinViewModel {

    /**
     * Public and null until set; each getter passes a name to l.q when its field is still null,
     * then returns the field.
     */
    public e_2<Boolean> enabled;
    public e_2<ValidationResult> passwordValidation;
    public e_2<ValidationResult> pinValidation;
    public e_2<ValidationResult> rePinValidation;

    public PasswordPinViewModel() {
    }

    public final e_2<Boolean> getEnabled() {
        e_2<Boolean> value;
        if ((value = this.enabled) == null) {
            l.q("enabled");
        }
        return value;
    }

    public final e_2<ValidationResult> getPasswordValidation() {
        e_2<ValidationResult> value;
        if ((value = this.passwordValidation) == null) {
            l.q("password");
        }
        return value;
    }

    public final e_2<ValidationResult> getPinValidation() {
        e_2<ValidationResult> value;
        if ((value = this.pinValidation) == null) {
            l.q("pinNumber");
        }
        return value;
    }

    public final e_2<ValidationResult> getRePinValidation() {
        e_2<ValidationResult> value;
        if ((value = this.rePinValidation) == null) {
            l.q("rePinNumber");
        }
        return value;
    }

    public final void setEnabled(e_2<Boolean> value) {
        // Every setter passes its argument to l.f before storing it, and the three-argument
        // constructor stores only values built from its own inputs.
        l.f(value, "<set-?>");
        this.enabled = value;
    }

    public final void setPasswordValidation(e_2<ValidationResult> value) {
        l.f(value, "<set-?>");
        this.passwordValidation = value;
    }

    public final void setPinValidation(e_2<ValidationResult> value) {
        l.f(value, "<set-?>");
        this.pinValidation = value;
    }

    public final void setRePinValidation(e_2<ValidationResult> value) {
        l.f(value, "<set-?>");
        this.rePinValidation = value;
    }

    /**
     * One validator instance is created here and shared by all three validation lambdas.
     */
    public PasswordPinViewModel(e_2<String> password, e_2<String> pinNumber, e_2<String> rePinNumber) {
        this();
        l.f(password, "password");
        l.f(pinNumber, "pinNumber");
        l.f(rePinNumber, "rePinNumber");
        final AccountFieldValidator validationService = new AccountFieldValidator();

        e_2 Ipassword = password.E(s -> validatePassword(validationService, s)).I();
        l.e(Ipassword, "password\n            .map {\n                validationService.validatePassword(it)\n            }\n            .share()");
        setPasswordValidation(Ipassword);

        e_2 Ipin = pinNumber.E(s -> validatePin(validationService, s)).I();
        l.e(Ipin, "pinNumber\n            .map {\n                validationService.validatePin(it)\n            }\n            .share()");
        setPinValidation(Ipin);

        // The pair's first element comes from rePinNumber and the second from pinNumber after
        // K(""); validateRePin relies on this order.
        e_2 Irp = b_2.a_4.a(rePinNumber, pinNumber.K("")).E(pair -> validateRePin(validationService, pair)).I();
        l.e(Irp, "Observables.combineLatest(rePinNumber, pinNumber.startWith(\"\")).map {\n            validationService.validateRePin(it.first, it.second)\n        }\n            .share()");
        setRePinValidation(Irp);

        // Password and PIN results are first folded into one Boolean by PassPinValidityCombiner.
        // The repeat-PIN result is mapped to its own Boolean. EnabledCombiner then joins the two.
        e_2 combined = e_2.i(getPasswordValidation(), getPinValidation(), new PassPinValidityCombiner()).n();
        e_2 rePinResult = getRePinValidation().E(s -> PasswordPinViewModel.isRePinValid(s));
        e_2 enabled1 = e_2.i(combined, rePinResult, new EnabledCombiner()).n();
        l.e(enabled1, "Observables\n            .combineLatest(\n                    passPinResult,\n                    rePinResult\n                          ) { passPinResult,\n                              rePinResult ->\n                passPinResult && rePinResult\n            }\n            .distinctUntilChanged()");
        setEnabled(enabled1);
    }

    // lambda
    private static ValidationResult validatePassword(AccountFieldValidator validationService, String it) {
        l.f(validationService, "$validationService");
        l.f(it, "it");
        return validationService.validatePassword(it);
    }

    // lambda
    private static ValidationResult validatePin(AccountFieldValidator validationService, String it) {
        l.f(validationService, "$validationService");
        l.f(it, "it");
        return validationService.validatePin(it);
    }

    // lambda
    private static ValidationResult validateRePin(AccountFieldValidator validationService, q it) {
        l.f(validationService, "$validationService");
        l.f(it, "it");
        String s = (String) it.c();
        Object second = it.d();
        l.e(second, "it.second");

        return validationService.validateRePin(s, (String) second);
    }

    // lambda
    private static Boolean isRePinValid(ValidationResult rePinNumber) {
        // A repeat-PIN result counts as true only when ConstantsKt.isValid accepts it.
        l.f(rePinNumber, "rePinNumber");
        return ConstantsKt.isValid(rePinNumber);
    }

    /**
     * True only when both the password result and the PIN result pass ConstantsKt.isValid; if the
     * password result fails, the PIN result is not checked.
     */
    private static final class PassPinValidityCombiner implements e.a.s.b_2<ValidationResult, ValidationResult, Boolean> {
        @Override
        public final Boolean a(ValidationResult passResult, ValidationResult pinResult) {
            return ConstantsKt.isValid(passResult) && ConstantsKt.isValid(pinResult);
        }
    }

    /**
     * Enabled is true only when the password-and-PIN Boolean and the repeat-PIN Boolean are both
     * true.
     */
    private static final class EnabledCombiner implements e.a.s.b_2<Boolean, Boolean, Boolean> {
        @Override
        public final Boolean a(Boolean passPinResult, Boolean rePinResult) {
            return passPinResult && rePinResult;
        }
    }
}
