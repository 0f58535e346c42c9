/*
 * Holds the Rx subscriptions behind the new-password screen: throttled button clicks, the
 * password-reset confirmation request, and password validation when the field loses focus. Each
 * bind or confirm call subscribes once and adds its subscription to one shared
 * CompositeDisposable, and onCleared disposes that container. The request reports through a
 * completion that gets null on success or the BankPayErrorResponse on that kind of failure; any
 * other error calls nothing. A mode field starts as Login and is only read and written through its
 * accessors.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.rxkotlin.DisposableKt;

import app.util.LoadingViewKt;
import app.util.ValidationBindingsKt;
import app.util.ValidationRxKt;
import app.util.ViewExtensionsKt;

import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView;
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService;
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse;
import jp.pellazo.jp_bank.YuchoPayapp.views.account.AccountFieldValidator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NewPasswordViewModel extends ViewModel {

	/**
	 * Never null: the constructor sets Login and the setter rejects null by throwing.
	 */
	@NonNull
	private NewPasswordViewModel.LoginMode mode;
	/**
	 * Shared by every subscription made here. Once disposed, RxJava disposes anything added to it
	 * right away, so calls made after onCleared subscribe and then stop at once.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Used only by password validation.
	 */
	private final AccountFieldValidator validationService = new AccountFieldValidator();

	@NotNull
	public NewPasswordViewModel.LoginMode getMode() {
		return mode;
	}

	public void setMode(@NotNull NewPasswordViewModel.LoginMode mode) {
		Intrinsics.checkParameterIsNotNull(mode, "<set-?>");
		this.mode = mode;
	}

	public NewPasswordViewModel() {
		mode = LoginMode.Login;
	}

	@Override
	protected void onCleared() {
		// Disposing the container ends every click, request and validation subscription, so no
		// completion runs for a screen that has gone.
		disposables.dispose();
		super.onCleared();
	}

	/**
	 * Each call adds one more subscription, released only in onCleared. Binding the same button
	 * twice therefore runs completion twice per click that passes the throttle.
	 */
	public void bindButtonClick(@NotNull Button btn, @NotNull Function0<Unit> completion) {

		Intrinsics.checkParameterIsNotNull(btn, "btn");
		Intrinsics.checkParameterIsNotNull(completion, "completion");
		// default-argument variant: mask 1 keeps the default throttle interval
		Disposable disposable = ViewExtensionsKt.throttleClicks(btn).subscribe(new Consumer() {
			@Override
			public final void accept(Object p1) {
				// The click value is ignored; completion runs with no arguments.
				notifyCompletion(completion, (Unit) p1);
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(disposable, "btn.click()\n            .subscribe { completion() }");
		DisposableKt.addTo(disposable, disposables);
	}


	private final void notifyCompletion(final Function0<Unit> completion, Unit p2) {
		Intrinsics.checkParameterIsNotNull(completion, "$completion");
		completion.invoke();
	}

	/**
	 * Sends loginId, confirmCode and password to the reset confirmation service. On success
	 * completion gets null. On error it gets the error only when the error is a
	 * BankPayErrorResponse; any other Throwable ends the request without calling completion.
	 */
	public void confirmPassword(@NotNull String loginId, @NotNull String confirmCode, @NotNull String password, @NotNull Function1<? super BankPayErrorResponse, Unit> completion) {

		Intrinsics.checkParameterIsNotNull(loginId, "loginId");
		Intrinsics.checkParameterIsNotNull(confirmCode, "confirmCode");
		Intrinsics.checkParameterIsNotNull(password, "password");
		Intrinsics.checkParameterIsNotNull(completion, "completion");

		// default-argument variant: mask 1 keeps the default loading-view flag
		Disposable disposable = LoadingViewKt.singleWithLoadingView(ApiService.INSTANCE.confirmPasswordReset(loginId, confirmCode, password)).subscribe(new Consumer() {
			@Override
			public final void accept(Object p1) {
				notifySuccess(completion, (VoidResponse) p1);
			}
		}, new Consumer() {
			@Override
			public final void accept(Object p1) {
				notifyError(completion, (Throwable) p1);
			}
		});

		Intrinsics.checkExpressionValueIsNotNull(disposable, "BankPayManager.shared.confirm(loginId, confirmCode, password)\n            .withLoadingView()\n            .subscribe({\n                           completion(null)\n                       }, { error ->\n                           (error as? BankPayErrorResponse)?.let(completion)\n                       })");
		DisposableKt.addTo(disposable, disposables);
	}

	private final void notifySuccess(final Function1<? super BankPayErrorResponse, Unit> completion, VoidResponse p2) {

		Intrinsics.checkParameterIsNotNull(completion, "$completion");
		// null is the success signal, because completion's single parameter is reserved for the
		// error response.
		completion.invoke(null);
	}

	private final void notifyError(final Function1<? super BankPayErrorResponse, Unit> completion, Throwable error) {
		Intrinsics.checkParameterIsNotNull(completion, "$completion");

		// Errors of any other type fall through here and are dropped, so completion is not called
		// at all.
		if (error instanceof BankPayErrorResponse) {
			BankPayErrorResponse bankPayErrorResponse = (BankPayErrorResponse) error;
			completion.invoke(bankPayErrorResponse);
		}
	}


	/**
	 * Validates the password whenever focusLostText emits the field's text. It maps that text
	 * through the validator and hands the resulting stream to bindInputValidation together with
	 * the field; the subscription that returns is kept until onCleared.
	 */
	public void bindPasswordValidation(@NotNull ValidationTextInputTextFieldView textField) {

		Intrinsics.checkParameterIsNotNull(textField, "textField");
		// share() lets more than one subscriber use a single upstream subscription to the field's
		// text.
		Observable validation = ValidationRxKt.focusLostText(textField).share().map(new Function<String, ValidationResult>() {
			@Override
			public final ValidationResult apply(String it) {
				return validatePasswordText(NewPasswordViewModel.this, it);
			}
		});

		Intrinsics.checkExpressionValueIsNotNull(validation, "textField.rxTextView.share()\n            .map {\n                validationService.validatePassword(it)\n            }");
		DisposableKt.addTo(ValidationBindingsKt.bindInputValidation(validation, textField), disposables);
	}


	/**
	 * Takes the view model as a parameter and checks that the text is not null before validating
	 * it.
	 */
	private final ValidationResult validatePasswordText(NewPasswordViewModel viewModel, String it) {

		Intrinsics.checkParameterIsNotNull(it, "it");
		return viewModel.validationService.validatePassword(it);
	}



	/**
	 * Two login modes. Login is the default set in the constructor.
	 */
	public enum LoginMode {
		Login,
		SMSVerification;
	}
}
