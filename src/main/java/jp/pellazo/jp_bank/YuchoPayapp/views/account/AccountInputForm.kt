/*
 * Turns seventeen text streams from an account-opening form into per-field validation streams and
 * one combined enabled flag. The secondary constructor maps each input through one
 * AccountFieldValidator and multicasts the result with share(). The detail-occupation,
 * detail-purpose and PIN re-entry checks each combine two raw inputs. Pairs of field results are
 * then ANDed and deduplicated, and those group flags are ANDed into enabled. Every field is
 * lateinit and is assigned only by the stream-taking constructor, so that constructor must run
 * before any field is read.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.Observables

import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.constants.success

/**
 * With the no-argument constructor none of these lateinit properties is assigned, so reading any
 * of them throws UninitializedPropertyAccessException until a caller sets it.
 */
class AccountInputForm {
    lateinit var firstName: Observable<ValidationResult>
    lateinit var lastName: Observable<ValidationResult>
    lateinit var firstNameKana: Observable<ValidationResult>
    lateinit var lastNameKana: Observable<ValidationResult>
    lateinit var gender: Observable<ValidationResult>
    lateinit var birthYear: Observable<ValidationResult>
    lateinit var birthMonth: Observable<ValidationResult>
    lateinit var birthDay: Observable<ValidationResult>
    lateinit var phoneNumber: Observable<ValidationResult>
    lateinit var occupation: Observable<ValidationResult>
    lateinit var detailOccupation: Observable<ValidationResult>
    lateinit var purpose: Observable<ValidationResult>
    lateinit var detailPurpose: Observable<ValidationResult>
    lateinit var route: Observable<ValidationResult>
    lateinit var password: Observable<ValidationResult>
    lateinit var pinNumber: Observable<ValidationResult>
    lateinit var rePinNumber: Observable<ValidationResult>
    /**
     * Emits nothing until every input feeding the group flags has emitted once, because
     * combineLatest waits for all its sources. Example: with all fields valid except the last
     * name, it emits false. Once the last name turns valid it emits true once, and later
     * keystrokes that keep everything valid emit nothing more because of distinctUntilChanged.
     * Gender, route and the two detail fields do not feed it.
     */
    lateinit var enabled: Observable<Boolean>

    constructor()

    constructor(
        firstName: Observable<String>,
        lastName: Observable<String>,
        firstNameKana: Observable<String>,
        lastNameKana: Observable<String>,
        birthYear: Observable<String>,
        birthMonth: Observable<String>,
        birthDay: Observable<String>,
        gender: Observable<String>,
        phoneNumber: Observable<String>,
        occupation: Observable<String>,
        detailOccupation: Observable<String>,
        purpose: Observable<String>,
        detailPurpose: Observable<String>,
        route: Observable<String>,
        password: Observable<String>,
        pinNumber: Observable<String>,
        rePinNumber: Observable<String>
    ) : this() {
        // One validator instance serves every map below.
        val validationService = AccountFieldValidator()

        // share() lets the view and the group flags below run one validation per typed value. It
        // subscribes upstream only while someone is subscribed, and a late subscriber gets no
        // earlier result.
        this.firstName = firstName.map { it ->
            validationService.validateFirstName(it)
        }.share()

        this.lastName = lastName.map { it ->
            validationService.validateLastName(it)
        }.share()

        this.firstNameKana = firstNameKana.map { it ->
            validationService.validateFirstNameKana(it)
        }.share()

        this.lastNameKana = lastNameKana.map { it ->
            validationService.validateLastNameKana(it)
        }.share()

        this.birthYear = birthYear.map { it ->
            validationService.validateBirthYear(it)
        }.share()

        this.birthMonth = birthMonth.map { it ->
            validationService.validateBirthMonth(it)
        }.share()

        this.birthDay = birthDay.map { it ->
            validationService.validateBirthDay(it)
        }.share()

        // Every gender value maps to a result built from success(""), whatever the input, so no
        // validator is called.
        this.gender = gender.map { it ->
            ValidationResult(success(""))
        }.share()

        this.phoneNumber = phoneNumber.map { it ->
            validationService.validatePhoneNumber(it)
        }.share()

        this.occupation = occupation.map { it ->
            validationService.validateOccupation(it)
        }.share()

        // Subscribes the raw occupation stream directly, apart from the shared this.occupation,
        // and revalidates the detail whenever either text changes. Nothing is emitted until both
        // streams have emitted once.
        this.detailOccupation = Observables.combineLatest(occupation, detailOccupation)
            .map {
                validationService.validateDetailOccupation(it.first, it.second)
            }
            .share()

        this.purpose = purpose.map { it ->
            validationService.validatePurpose(it)
        }.share()


        // Same pairing for purpose, so the detail check always sees the latest purpose text.
        this.detailPurpose = Observables.combineLatest(purpose, detailPurpose)
            .map {
                validationService.validateDetailPurpose(it.first, it.second)
            }
            .share()

        // Like gender, route input never reaches the validator.
        this.route = route.map { it ->
            ValidationResult(success(""))
        }.share()

        this.password = password.map { it ->
            validationService.validatePassword(it)
        }.share()

        this.pinNumber = pinNumber.map { it ->
            validationService.validatePin(it)
        }.share()

        // The PIN stream starts with an empty value so the re-entry is checked before a PIN is typed
        this.rePinNumber =
            Observables.combineLatest(
                rePinNumber,
                pinNumber.startWith("")
            ).map {
                // validateRePin gets the re-entered text first and the raw PIN text second, not
                // the PIN's validation result.
                validationService.validateRePin(it.first, it.second)
            }.share()

        // Each group ANDs two field results; distinctUntilChanged drops repeated flags, so enabled
        // recomputes only when a group actually flips.
        val nameResult = Observable.combineLatest(
            this.firstName,
            this.lastName,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        val nameKanaResult = Observable.combineLatest(
            this.firstNameKana,
            this.lastNameKana,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        val birthYearMonthResult = Observable.combineLatest(
            this.birthYear,
            this.birthMonth,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        val birthPhoneResult = Observable.combineLatest(
            this.birthDay,
            this.phoneNumber,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        val occupationPurposeResult = Observable.combineLatest(
            this.occupation,
            this.purpose,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        val passPinResult = Observable.combineLatest(
            this.password,
            this.pinNumber,
            BiFunction { t1: ValidationResult, t2: ValidationResult -> t1.isValid && t2.isValid }
        ).distinctUntilChanged()

        // rePinResult is not deduplicated here; the final distinctUntilChanged on enabled absorbs
        // its repeats.
        val rePinResult = this.rePinNumber.map { rePinNumber -> rePinNumber.isValid }

        // The form is enabled only while every field group is valid
        this.enabled = Observables.combineLatest(
            nameResult,
            nameKanaResult,
            birthYearMonthResult,
            birthPhoneResult,
            occupationPurposeResult,
            passPinResult,
            rePinResult
        ) { nameResult, nameKanaResult, birthYearMonthResult, birthPhoneResult,
            occupationPurposeResult, passPinResult, rePinResult ->
            nameResult && nameKanaResult && birthYearMonthResult && birthPhoneResult &&
                occupationPurposeResult && passPinResult && rePinResult
        }.distinctUntilChanged()
    }
}
