/*
 * Builds a NavDirections action that carries a login id, an email and a confirmation code. The
 * static factory creates an ActionMailAddressFragmentToConfirmationCodeFragment that holds the
 * three values in a HashMap. getArguments copies them into a Bundle through a(), and getActionId
 * reports the fixed action id through b(). equals, hashCode and toString cover the same three
 * values plus the action id.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class MailAddressFragmentDirections {
  @NonNull
  public static ActionMailAddressFragmentToConfirmationCodeFragment actionMailAddressFragmentToConfirmationCodeFragment(
      @NonNull String loginId, @NonNull String email, @NonNull String confirmCode) {
    return new ActionMailAddressFragmentToConfirmationCodeFragment(loginId, email, confirmCode);
  }

  public static class ActionMailAddressFragmentToConfirmationCodeFragment implements NavDirections {
    /**
     * Keyed by the Bundle key names; the private constructor is the only writer, so all three keys
     * are always present.
     */
    private final HashMap arguments = new HashMap();

    private ActionMailAddressFragmentToConfirmationCodeFragment(@NonNull String loginId,
        @NonNull String email, @NonNull String confirmCode) {
      // Values are stored without null checks despite @NonNull, so a getter can return null;
      // equals and hashCode allow for that.
      this.arguments.put("loginId", loginId);
      this.arguments.put("email", email);
      this.arguments.put("confirmCode", confirmCode);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle a() {
      Bundle __result = new Bundle();
      // Each key is copied only if present; with this constructor all three are always copied as
      // strings.
      if (arguments.containsKey("loginId")) {
        String loginId = (String) arguments.get("loginId");
        __result.putString("loginId", loginId);
      }
      if (arguments.containsKey("email")) {
        String email = (String) arguments.get("email");
        __result.putString("email", email);
      }
      if (arguments.containsKey("confirmCode")) {
        String confirmCode = (String) arguments.get("confirmCode");
        __result.putString("confirmCode", confirmCode);
      }
      return __result;
    }

    @SuppressWarnings("unchecked")
    @IdRes
    public int b() {
      return R.id.action_mailAddressFragment_to_confirmationCodeFragment;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // Delegates to a(), so every call builds a new Bundle.
      return a();
    }

    @Override
    public int getActionId() {
      return b();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getConfirmCode() {
      return (String) arguments.get("confirmCode");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getEmail() {
      return (String) arguments.get("email");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getLoginId() {
      return (String) arguments.get("loginId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // The exact-class test, rather than instanceof, keeps a subclass from ever equalling this
      // action.
      if (object != null && ActionMailAddressFragmentToConfirmationCodeFragment.class == object.getClass()) {
        ActionMailAddressFragmentToConfirmationCodeFragment that = (ActionMailAddressFragmentToConfirmationCodeFragment) object;
        if (arguments.containsKey("loginId") != that.arguments.containsKey("loginId")) {
          return false;
        }
        if (getLoginId() != null ? !getLoginId().equals(that.getLoginId()) : that.getLoginId() != null) {
          return false;
        }
        if (arguments.containsKey("email") != that.arguments.containsKey("email")) {
          return false;
        }
        if (getEmail() != null ? !getEmail().equals(that.getEmail()) : that.getEmail() != null) {
          return false;
        }
        if (arguments.containsKey("confirmCode") != that.arguments.containsKey("confirmCode")) {
          return false;
        }
        if (getConfirmCode() != null ? !getConfirmCode().equals(that.getConfirmCode()) : that.getConfirmCode() != null) {
          return false;
        }
        if (b() != that.b()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // With hashes hL, hE and hC, the result is (((31 + hL) * 31 + hE) * 31 + hC) * 31 + action
      // id, and a null value contributes 0.
      int result = 1;
      result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
      result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
      result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
      result = 31 * result + b();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMailAddressFragmentToConfirmationCodeFragment(actionId=" + b() + "){"
          + "loginId=" + getLoginId()
          + ", email=" + getEmail()
          + ", confirmCode=" + getConfirmCode()
          + "}";
    }
  }
}
