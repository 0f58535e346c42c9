/*
 * Backs the user info edit form. The secondary constructor turns seven text streams into shared
 * validation-result streams plus one enabled flag, and two request methods read and update the
 * user's information behind a loading view. Every field is checked by AccountFieldValidator except
 * gender, which always succeeds. The enabled flag combines the six checked results through
 * AllValidCombiner and passes on only changes. Both requests add their subscriptions to
 * disposables, and on a BankPayErrorResponse they show its detail message in an alert.
 */
package app.profile.change

import app.context.Logger
import app.context.rootContext
import app.util.singleWithLoadingView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.isValid
import jp.pellazo.jp_bank.YuchoPayapp.constants.success
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UserInformationResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator

/**
 * Exposes per-field validation streams and a combined enabled flag for the user info form, plus
 * calls that read and update the user's information.
 */
class UserInfoForm() {
    /**
     * Left unset by the no-argument constructor, so they must be assigned before they are read.
     */
    lateinit var lastName: Observable<ValidationResult>
    lateinit var firstName: Observable<ValidationResult>
    lateinit var lastNameKana: Observable<ValidationResult>
    lateinit var firstNameKana: Observable<ValidationResult>
    lateinit var gender: Observable<ValidationResult>
    lateinit var phone: Observable<ValidationResult>
    lateinit var birthday: Observable<ValidationResult>
    /**
     * Built last in the constructor from the six non-gender streams, so a gender change never
     * changes it.
     */
    lateinit var enabled: Observable<Boolean>
    /**
     * Shared by updateUserInfo and getUserInfo; each request adds its subscription here.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each parameter shares its name with a property, so inside this body this.x is the validated
     * stream and the bare x is the incoming text stream.
     */
    constructor(lastName: Observable<String>, firstName: Observable<String>,
                lastNameKana: Observable<String>, firstNameKana: Observable<String>,
                gender: Observable<String>, phone: Observable<String>, birthday: Observable<String>) : this() {
        // This single validator instance is captured by all six checking lambdas below.
        val validationService = AccountFieldValidator()

        // share() gives the subscribers and the enabled pipeline below one upstream
        // subscription, so each input value is validated once rather than once per subscriber.
        this.firstName = firstName.map { validationService.validateFirstName(it) }.share()

        // Every field maps through the validator method named after it; the kana fields use their
        // own kana checks, not the plain-name ones.
        this.lastName = lastName.map { validationService.validateLastName(it) }.share()

        this.firstNameKana = firstNameKana.map { validationService.validateFirstNameKana(it) }.share()

        this.lastNameKana = lastNameKana.map { validationService.validateLastNameKana(it) }.share()

        // Gender is never validated, and every value maps to a success result.
        this.gender = gender.map { ValidationResult(success("")) }.share()

        this.phone = phone.map { validationService.validatePhoneNumber(it) }.share()

        // No parsing happens here: the birthday text goes to validateBirthDate exactly as the
        // stream emits it.
        this.birthday = birthday.map { validationService.validateBirthDate(it) }.share()

        // These reads need the assignments above to have run first. The combined flag emits
        // nothing until all six streams have emitted at least once. distinctUntilChanged then
        // passes on only changes.
        val lastNameResult = this.lastName.map { it.isValid }
        val firstNameResult = this.firstName.map { it.isValid }
        val lastNameKanaResult = this.lastNameKana.map { it.isValid }
        val firstNameKanaResult = this.firstNameKana.map { it.isValid }
        val phoneResult = this.phone.map { it.isValid }
        val birthdayResult = this.birthday.map { it.isValid }

        // enabled only while every field except gender is valid
        this.enabled = Observable.combineLatest(lastNameResult, firstNameResult, lastNameKanaResult, firstNameKanaResult,
                                                phoneResult, birthdayResult, AllValidCombiner<Boolean, Boolean, Boolean, Boolean, Boolean, Boolean, Boolean>())
                .distinctUntilChanged()
    }

    /**
     * Sends the edited fields and pin in one request while a loading view is shown. completion may
     * be null and runs only on success.
     */
    fun updateUserInfo(lastName: String?,
                       firstName: String?,
                       lastNameKana: String?,
                       firstNameKana: String?,
                       gender: String?,
                       phone: String,
                       birthday: String,
                       pin: String?,
                       completion: (() -> Unit)?) {
        // All eight values are passed by position in the order updateUserInformation takes them,
        // so swapping two neighbouring String arguments would still compile. phone and birthday
        // must be non-null, while the other fields and pin may be null and are forwarded as null.
        ApiService.updateUserInformation(lastName, firstName, lastNameKana, firstNameKana, gender, phone, birthday, pin)
            .singleWithLoadingView()
            .subscribe({
                           Logger.instance.debug("Update Done")
                           // completion is optional; when it is null, success ends after the log
                           // line.
                           completion?.invoke()
                       }, { error ->
                           // Only a BankPayErrorResponse raises an alert with its detail message.
                           // Any other error ends the subscription with no feedback.
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            // Keeping the subscription in disposables lets it be disposed together with the form's
            // other requests.
            .addTo(disposables)
    }

    /**
     * Passes the fetched response to completion, which may be null. On failure completion is not
     * called, and errors are handled the same way as in updateUserInfo.
     */
    fun getUserInfo(completion: ((UserInformationResponse) -> Unit)?) {
        ApiService.getUserInformation()
            .singleWithLoadingView()
            .subscribe({
                           Logger.instance.debug("GetUserInfo Done")
                           // The whole UserInformationResponse is handed on, not only its data
                           // part as PointCampaignViewModel does.
                           completion?.invoke(it)
                       }, { error ->
                           (error as? BankPayErrorResponse)?.apply {
                               rootContext.showAlert(message = error_detail_message)
                           }
                       })
            .addTo(disposables)
    }
}
