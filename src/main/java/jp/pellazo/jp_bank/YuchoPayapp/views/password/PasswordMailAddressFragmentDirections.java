/*
 * Builds the one navigation action that leaves the mail-address screen: moving to the
 * confirmation-code screen with loginId and confirmCode. The factory stores both values in a
 * private map. getArguments copies them into a new Bundle under the keys that
 * PasswordConfirmationCodeFragmentArgs reads, and getActionId supplies the action's resource id.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class PasswordMailAddressFragmentDirections {
/**
 * Takes loginId first, then confirmCode. A null confirmCode throws IllegalArgumentException when
 * the action is built.
 */
@NonNull
public static ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment actionToPasswordConfirmationCodeFragment(
    String loginId, String confirmCode) {
  return new ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment(loginId, confirmCode);
}

public static class ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment implements NavDirections {
  /**
   * Raw map from argument key to value, set only in the constructor, so both keys are always
   * present.
   */
  @NonNull
  private final HashMap arguments = new HashMap();

  private ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment(String loginId,
      String confirmCode) {
    this.arguments.put("loginId", loginId);
    // loginId has already been put when this check runs, but on failure the object is never
    // returned, so the partial state is never seen.
    if (confirmCode == null) {
      throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("confirmCode", confirmCode);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle getArguments() {
    // A new Bundle on each call. A null loginId is written as a null string value, which the
    // receiving fromBundle accepts.
    Bundle __result = new Bundle();
    if (arguments.containsKey("loginId")) {
      String loginId = (String) arguments.get("loginId");
      __result.putString("loginId", loginId);
    }
    if (arguments.containsKey("confirmCode")) {
      String confirmCode = (String) arguments.get("confirmCode");
      __result.putString("confirmCode", confirmCode);
    }
    return __result;
  }

  @Override
  @IdRes
  public int getActionId() {
    // Resource id of this action. It is compared in equals and added last in hashCode.
    return R.id.action_passwordMailAddressFragment_to_passwordConfirmationCodeFragment;
  }

  @SuppressWarnings("unchecked")
  public String getLoginId() {
    return (String) arguments.get("loginId");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getConfirmCode() {
    return (String) arguments.get("confirmCode");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    // After the class check, both sides always hold both keys, so the value comparisons decide the
    // result.
    ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment that = (ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment) object;
    if (arguments.containsKey("loginId") != that.arguments.containsKey("loginId")) {
      return false;
    }
    if (getLoginId() != null ? !getLoginId().equals(that.getLoginId()) : that.getLoginId() != null) {
      return false;
    }
    if (arguments.containsKey("confirmCode") != that.arguments.containsKey("confirmCode")) {
      return false;
    }
    if (getConfirmCode() != null ? !getConfirmCode().equals(that.getConfirmCode()) : that.getConfirmCode() != null) {
      return false;
    }
    if (getActionId() != that.getActionId()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Order is loginId, then confirmCode, then the action id. With both values null the result is
    // 961 * 31 + actionId.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "ActionPasswordMailAddressFragmentToPasswordConfirmationCodeFragment(actionId=" + getActionId() + "){"
        + "loginId=" + getLoginId()
        + ", confirmCode=" + getConfirmCode()
        + "}";
  }
}
}
