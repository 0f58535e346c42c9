/*
 * Turns a stream of entered IVR code strings into two derived streams: one of ValidationResult
 * values and one of Booleans. The one-argument constructor passes each string through
 * validateIvrCode, stores that result stream with setIvrCode, and then builds the Boolean stream
 * from the stored one through isValidResult. The order matters because the stored stream is read
 * back through getIvrCode.
 */
package app.usagelimit;

import e.a.e_2;

import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator;

import kotlin.g0.d.l;

public final class IvrCodeViewModel {

    /**
     * Stays null after the no-argument constructor. While it is null, getIvrCode takes its l.q
     * branch and throws, so setIvrCode has to run before any read.
     */
    public e_2<ValidationResult> ivrCode;

    /**
     * Also null until setEnabled runs. getEnabled throws while it is null, the same as getIvrCode.
     */
    public e_2<Boolean> enabled;

    public IvrCodeViewModel() {
    }

    public IvrCodeViewModel(e_2<String> ivrCode) {
        this();
        l.f(ivrCode, "ivrCode");
        // One validator is created per view model and captured by the lambda, so every entered
        // string is checked by the same instance.
        final AccountFieldValidator validationService = new AccountFieldValidator();
        e_2<ValidationResult> validatedIvrCode = ivrCode.E(it -> IvrCodeViewModel.validateIvrCode(validationService, it)).I();
        l.e(validatedIvrCode, "ivrCode\n            .map { it ->\n                validationService.validateIVRCode(it)\n            }\n            .share()");
        // Has to be stored before getIvrCode is called on the next line; otherwise that getter
        // finds the field null and throws.
        setIvrCode(validatedIvrCode);
        e_2<Boolean> isEnabled = getIvrCode().E(result -> IvrCodeViewModel.isValidResult(result));
        l.e(isEnabled, "this.ivrCode.map { ivrCode -> ivrCode.isValid }");
        setEnabled(isEnabled);
    }

    /**
     * Applies validateFiveDigitCode to each entered string.
     */
    private static final ValidationResult validateIvrCode(AccountFieldValidator accountFieldValidator, String str) {
        l.f(accountFieldValidator, "$validationService");
        l.f(str, "it");
        return accountFieldValidator.validateFiveDigitCode(str);
    }

    /**
     * Maps each ValidationResult to the Boolean published through enabled, using
     * ConstantsKt.isValid.
     */
    private static final Boolean isValidResult(ValidationResult validationResult) {
        l.f(validationResult, "ivrCode");
        return ConstantsKt.isValid(validationResult);
    }

    public final e_2<Boolean> getEnabled() {
        e_2<Boolean> enabled = this.enabled;
        if (enabled == null) {
            l.q("enabled");
            throw null;
        }
        return enabled;
    }

    public final e_2<ValidationResult> getIvrCode() {
        e_2<ValidationResult> ivrCode = this.ivrCode;
        if (ivrCode == null) {
            l.q("ivrCode");
            throw null;
        }
        return ivrCode;
    }

    public final void setEnabled(e_2<Boolean> enabled) {
        l.f(enabled, "<set-?>");
        this.enabled = enabled;
    }

    public final void setIvrCode(e_2<ValidationResult> ivrCode) {
        l.f(ivrCode, "<set-?>");
        this.ivrCode = ivrCode;
    }
}
