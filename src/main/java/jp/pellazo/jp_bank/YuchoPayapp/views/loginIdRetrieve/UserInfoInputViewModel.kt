/*
 * Built once from the six text streams, it maps each stream through AccountFieldValidator and
 * combines the six results into one enabled flag. The unit text is removed from each birthday part
 * first, and the validator then checks the digits and ranges. Each validation stream is ready as
 * soon as the object is constructed.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.loginIdRetrieve

import app.context.localizable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Turns the text streams of the login ID retrieval form (kana names, birthday, phone) into
 * validation results, and derives whether the form may be sent. The checks are the ones the
 * account form uses for the same fields.
 */
class UserInfoInputViewModel(
    firstNameKana: Observable<String>,
    lastNameKana: Observable<String>,
    birthYear: Observable<String>,
    birthMonth: Observable<String>,
    birthDay: Observable<String>,
    phoneNumber: Observable<String>
) {
    /**
     * One validator serves every stream, and it keeps no state between calls.
     */
    private val validationService = AccountFieldValidator()

    // share() lets the field binding and the enabled stream use one upstream subscription.
    val firstNameKanaValidation: Observable<ValidationResult> =
        firstNameKana.map { validationService.validateFirstNameKana(it) }.share()
    /**
     * Uses the kana rule: full-width katakana, the long-vowel mark and spaces, up to 28
     * characters.
     */
    val lastNameKanaValidation: Observable<ValidationResult> =
        lastNameKana.map { validationService.validateLastNameKana(it) }.share()
    // The birthday pickers fill the fields as "1985年", "3月", "7日"; the unit is dropped before the
    // check, as the fragment does when it sends them.
    val birthYearValidation: Observable<ValidationResult> =
        birthYear.map { validationService.validateBirthYear(it.replace(localizable(R.string.msg239), "")) }.share()
    /**
     * replace drops the unit wherever it appears, so the validator's own removeSuffix finds
     * nothing left to remove; "3" with the unit becomes "3", which passes the 1 to 12 range.
     */
    val birthMonthValidation: Observable<ValidationResult> =
        birthMonth.map { validationService.validateBirthMonth(it.replace(localizable(R.string.msg240), "")) }.share()
    /**
     * The day range is 1 to 31, without regard to the chosen month.
     */
    val birthDayValidation: Observable<ValidationResult> =
        birthDay.map { validationService.validateBirthDay(it.replace(localizable(R.string.msg241), "")) }.share()
    /**
     * Ten or eleven digits starting with 0, with no hyphens.
     */
    val phoneNumberValidation: Observable<ValidationResult> =
        phoneNumber.map { validationService.validatePhoneNumber(it) }.share()

    /**
     * True only while every field is valid. Nothing is emitted until each field has emitted once.
     */
    val enabled: Observable<Boolean> = Observables.combineLatest(
        firstNameKanaValidation,
        lastNameKanaValidation,
        birthYearValidation,
        birthMonthValidation,
        birthDayValidation,
        phoneNumberValidation
    ) { firstKana, lastKana, year, month, day, phone ->
        firstKana.isValid && lastKana.isValid && year.isValid && month.isValid && day.isValid && phone.isValid
    }.distinctUntilChanged()
}
