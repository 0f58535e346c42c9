/*
 * Turns seven text streams into per-field validation streams and a single enabled flag, and runs
 * the profile fetch and update requests. The main constructor maps each input through
 * AccountFieldValidator, shares the results, and combines six validity flags through
 * AllValidCombiner, leaving gender out. The two request methods wrap a BankPayManager call in a
 * loading view, report success through a callback and show an alert for BankPayErrorResponse
 * errors. Both add their subscriptions to one CompositeDisposable held by the form.
 */
package app.profile.change;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;

import app.util.LoadingViewKt;

import app.context.Logger;
import app.context.RootContextKt;

import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivityKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ConstantsKt;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.constants.success;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UserInformationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayManager;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UserInfoForm {
    public Observable<ValidationResult> lastName;
    public Observable<ValidationResult> firstName;
    public Observable<ValidationResult> lastNameKana;
    public Observable<ValidationResult> firstNamekana;
    public Observable<ValidationResult> gender;
    public Observable<ValidationResult> phone;
    public Observable<ValidationResult> birthday;
    public Observable<Boolean> enabled;
    /**
     * Collects the subscriptions from both request methods for as long as the form lives.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Leaves every stream field null, so the setters must be called before the getters are used.
     */
    public UserInfoForm() {}

    public UserInfoForm(Observable<String> lastName, Observable<String> firstName,
                        Observable<String> lastNameKana, Observable<String> firstNameKana,
                        Observable<String> gender, Observable<String> phone, Observable<String> birthday) {
        this();
        AccountFieldValidator validationService = new AccountFieldValidator();

        // share() lets this field and the validity stream built from it below use one upstream
        // subscription, so each typed value is validated once per emission rather than once per
        // subscriber.
        setFirstName(firstName.map(it -> validationService.validateFirstName(it)).share());

        setLastName(lastName.map(it -> validationService.validateLastName(it)).share());

        setFirstNamekana(firstNameKana.map(it -> validationService.validateFirstNameKana(it)).share());

        setLastNameKana(lastNameKana.map(it -> validationService.validateLastNameKana(it)).share());

        // Gender input is not checked: every emission becomes a success result with an empty
        // string.
        setGender(gender.map(it -> new ValidationResult(new success(""))).share());

        setPhone(phone.map(it -> validationService.validatePhoneNumber(it)).share());

        setBirthday(birthday.map(it -> validationService.validateBirthDate(it)).share());

        // Each validity stream reads back the field just set. combineLatest emits nothing until
        // all six have emitted at least once, then recomputes on each change. distinctUntilChanged
        // drops repeats, so typing in a field that stays valid sends no new value.
        Observable<Boolean> lastNameResult = getLastName().map(it -> ConstantsKt.isValid(it));
        Observable<Boolean> firstNameResult = getFirstName().map(it -> ConstantsKt.isValid(it));
        Observable<Boolean> lastNameKanaResult = getLastNameKana().map(it -> ConstantsKt.isValid(it));
        Observable<Boolean> firstNameKanaResult = getFirstNamekana().map(it -> ConstantsKt.isValid(it));
        Observable<Boolean> phoneResult = getPhone().map(it -> ConstantsKt.isValid(it));
        Observable<Boolean> birthdayResult = getBirthday().map(it -> ConstantsKt.isValid(it));

        // enabled only while every field except gender is valid
        setEnabled(Observable.combineLatest(lastNameResult, firstNameResult, lastNameKanaResult, firstNameKanaResult,
                                            phoneResult, birthdayResult, new AllValidCombiner<>())
                .distinctUntilChanged());
    }

    /**
     * Setters only swap the field. enabled was built from the constructor's streams and does not
     * follow a replaced stream.
     */
    public final void setBirthday(Observable<ValidationResult> birthday) {
        this.birthday = birthday;
    }

    public final void setEnabled(Observable<Boolean> enabled) {
        this.enabled = enabled;
    }

    public final void setFirstName(Observable<ValidationResult> firstName) {
        this.firstName = firstName;
    }

    public final void setFirstNamekana(Observable<ValidationResult> firstNamekana) {
        this.firstNamekana = firstNamekana;
    }

    public final void setGender(Observable<ValidationResult> gender) {
        this.gender = gender;
    }

    public final void setLastName(Observable<ValidationResult> lastName) {
        this.lastName = lastName;
    }

    public final void setLastNameKana(Observable<ValidationResult> lastNameKana) {
        this.lastNameKana = lastNameKana;
    }

    public final void setPhone(Observable<ValidationResult> phone) {
        this.phone = phone;
    }

    /**
     * Sends all seven fields plus pin in one update request. completion runs only on success and
     * may be null.
     */
    public final void updateUserInfo(String lastName,
                                     String firstName,
                                     String lastNameKana,
                                     String firstNameKana,
                                     String gender,
                                     String phone,
                                     String birthday,
                                     String pin,
                                     Function0<Unit> completion) {

        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared()
                .updateUserInfo(lastName, firstName, lastNameKana, firstNameKana, gender, phone, birthday, pin),
                false, 1, null)
            .subscribe(response -> {
                           Logger.Companion.debug("Update Done");
                           if (completion != null) {
                               completion.invoke();
                           }
                       }, error -> {
                           // Only BankPayErrorResponse errors show an alert with their detail
                           // message. Any other error ends the subscription with no feedback, and
                           // completion is not called.
                           if (error instanceof BankPayErrorResponse) {
                               RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null,
                                       ((BankPayErrorResponse) error).getError_detail_message(),
                                       false, null, null, null, 61, null);
                           }
                       });
        // Adds the request subscription to the shared composite, so subscriptions from repeated
        // calls accumulate there.
        DisposableKt.addTo(disposable, disposables);
    }

    /**
     * Getters return the field as last set, or null after the no-arg constructor.
     */
    public final Observable<ValidationResult> getBirthday() {
        return birthday;
    }

    public final Observable<Boolean> getEnabled() {
        return enabled;
    }

    public final Observable<ValidationResult> getFirstName() {
        return firstName;
    }

    public final Observable<ValidationResult> getFirstNamekana() {
        return firstNamekana;
    }

    public final Observable<ValidationResult> getGender() {
        return gender;
    }

    public final Observable<ValidationResult> getLastName() {
        return lastName;
    }

    public final Observable<ValidationResult> getLastNameKana() {
        return lastNameKana;
    }

    public final Observable<ValidationResult> getPhone() {
        return phone;
    }

    /**
     * Fetches the current profile and passes the response to completion, which may be null. Errors
     * are handled the same way as in updateUserInfo.
     */
    public final void getUserInfo(Function1<? super UserInformationResponse, Unit> completion) {

        Disposable disposable = LoadingViewKt.withLoadingView$default(BankPayManager.Companion.getShared()
                .getUserInfo(), false, 1, null)
            .subscribe(response -> {
                           Logger.Companion.debug("GetUserInfo Done");

                           if (completion != null) {
                               completion.invoke(response);
                           }
                       }, error -> {
                           if (error instanceof BankPayErrorResponse) {
                               RootActivityKt.showAlert$default(RootContextKt.getRootContext(), null,
                                       ((BankPayErrorResponse) error).getError_detail_message(),
                                       false, null, null, null, 61, null);
                           }
                       });
        // Uses the same composite as updateUserInfo, so both kinds of request share its lifetime.
        DisposableKt.addTo(disposable, disposables);
    }
}
