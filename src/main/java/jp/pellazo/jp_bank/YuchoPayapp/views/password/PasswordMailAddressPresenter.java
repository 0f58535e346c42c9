/*
 * Drives the mail-address screen of the password-reset flow: throttled button clicks, the
 * forgot-password request for an email, and login-id validation of a text field. Every
 * subscription goes into one CompositeDisposable. Nothing in this class disposes it, so
 * subscriptions last as long as their sources do. The request calls back with null on success or
 * with a BankPayErrorResponse on that kind of failure. Validation results reach the caller through
 * its completion and are also bound to the field itself, from one shared focus-lost text stream.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.text.Editable;
import android.widget.Button;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.rxkotlin.DisposableKt;

import app.util.LoadingViewKt;
import app.util.TextObservablesKt;
import app.util.ValidationBindingsKt;
import app.util.ViewExtensionsKt;
import app.context.RootContextKt;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView;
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

public final class PasswordMailAddressPresenter {

	/**
	 * Holds every subscription made by this presenter; no method here disposes or clears it.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Used by both login-id validation paths and by the immediate check of the field's current
	 * text.
	 */
	private final AccountFieldValidator validationService = new AccountFieldValidator();

	/**
	 * Each call adds another subscription, so binding the same button twice runs completion twice
	 * per click that gets through the throttle.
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
	 * Sends email to the forgot-password service. Success calls completion with null. An error is
	 * passed on only when it is a BankPayErrorResponse; any other Throwable ends the request with
	 * no callback.
	 */
	public void forgotPassword(@NotNull final String email, @NotNull final Function1<? super BankPayErrorResponse, Unit> completion) {

		Intrinsics.checkParameterIsNotNull(email, "email");
		Intrinsics.checkParameterIsNotNull(completion, "completion");

		// default-argument variant: mask 1 keeps the default loading-view flag
		Disposable disposable = LoadingViewKt.singleWithLoadingView(ApiService.INSTANCE.forgotPassword(email)).subscribe(new Consumer() {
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

		Intrinsics.checkExpressionValueIsNotNull(disposable, "BankPayManager.shared.forgot(email)\n            .withLoadingView()\n            .subscribe({\n                           completion(null)\n                       }, {\n                           (it as? BankPayErrorResponse)?.let(completion)\n                       })");
		DisposableKt.addTo(disposable, disposables);

	}

	private final void notifySuccess(final Function1<? super BankPayErrorResponse, Unit> completion, VoidResponse p2) {
		Intrinsics.checkParameterIsNotNull(completion, "$completion");
		// null means success, because the single parameter is kept for the error response.
		completion.invoke(null);
	}


	private final void notifyError(final Function1<? super BankPayErrorResponse, Unit> completion, Throwable it) {
		Intrinsics.checkParameterIsNotNull(completion, "$completion");

		// Other Throwable types, for example failures that are not error responses, are dropped
		// here without calling completion.
		if (it instanceof BankPayErrorResponse) {
			BankPayErrorResponse bankPayErrorResponse = (BankPayErrorResponse) it;
			completion.invoke(bankPayErrorResponse);
		}

	}


	/**
	 * Validates the login id on each focus-lost text value and on the text already in the field.
	 * Results go to completion, and a second subscription to the same stream binds results to the
	 * field through bindValidation.
	 */
	public void observeLoginIdValidation(@NotNull final ValidationTextFieldView textField, @NotNull final Function1<? super ValidationResult, Unit> completion) {

		Intrinsics.checkParameterIsNotNull(textField, "textField");
		Intrinsics.checkParameterIsNotNull(completion, "completion");

		// share() lets the two subscribers below use one upstream subscription while either of
		// them stays subscribed.
		final Observable<String> textFieldDiriver = TextObservablesKt.textOnFocusLost(textField).share();
		// The first subscriber sends each validation result straight to completion.
		Disposable disposable = textFieldDiriver.map(new Function<String, ValidationResult>() {
			@Override
			public final ValidationResult apply(String it) {
				return validateLoginIdText(PasswordMailAddressPresenter.this, it);
			}
		}).subscribe(new Consumer() {
			@Override
			public final void accept(Object result) {
				deliverResult(completion, (ValidationResult) result);
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(disposable, "textFieldDiriver\n            .map {\n                validationService.validateLoginId(it, localizable(R.string.msg103), false)\n            }\n            .subscribe(completion)");
		DisposableKt.addTo(disposable, disposables);

		// The second subscriber maps the same text again, with the same message resource and false
		// flag, and lets bindValidation show the results on the field.
		Observable validation = textFieldDiriver.map(new Function<String, ValidationResult>() {
			@Override
			public final ValidationResult apply(String it) {
				return validateLoginIdStream(PasswordMailAddressPresenter.this, it);
			}
		});
		Intrinsics.checkExpressionValueIsNotNull(validation, "textFieldDiriver\n            .map {\n                validationService.validateLoginId(it, localizable(R.string.msg103), false)\n            }");
		DisposableKt.addTo(ValidationBindingsKt.bindValidation(validation, textField), disposables);

		// Validates the current text at once, so the caller gets a result without waiting for the
		// stream to emit. This result goes only to completion, not to the field binding.
		Editable editable = textField.getTextField().getText();
		// With no Editable there is no initial result. An empty but non-null Editable is still
		// validated, as an empty string.
		if (editable != null) {
			completion.invoke(validationService.validateLoginId(String.valueOf(editable), RootContextKt.localizable(R.string.msg103), false));
		}
	}

	/**
	 * Used by the completion path. It checks that the text is not null, then validates it with the
	 * msg103 resource and false.
	 */
	private final ValidationResult validateLoginIdText(PasswordMailAddressPresenter presenter, String it) {
    Intrinsics.checkParameterIsNotNull(it, "it");
		return presenter.validationService.validateLoginId(it, RootContextKt.localizable(R.string.msg103), false);
	}

	/**
	 * Raw Function1, so the result is passed on without a type check.
	 */
	private final void deliverResult(Function1 completion, ValidationResult it) {
		completion.invoke(it);
	}


	/**
	 * Same validation as validateLoginIdText, used by the field-binding stream.
	 */
	private final ValidationResult validateLoginIdStream(PasswordMailAddressPresenter presenter, String it) {
		Intrinsics.checkParameterIsNotNull(it, "it");
		return presenter.validationService.validateLoginId(it, RootContextKt.localizable(R.string.msg103), false);
	}
}
