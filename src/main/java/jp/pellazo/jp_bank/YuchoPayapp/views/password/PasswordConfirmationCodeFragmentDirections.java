/*
 * Builds the two navigation actions that leave the confirmation-code screen. One goes forward to
 * the new-password screen with confirmCode and loginId; the other goes back to the mail-address
 * screen with loginId. Each factory stores its values in a private map. getArguments copies them
 * into a new Bundle under the keys the target's Args class reads, and getActionId gives the
 * action's resource id. Note that the forward factory takes confirmCode first, the reverse of the
 * order used in the other direction classes.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class PasswordConfirmationCodeFragmentDirections {
/**
 * Parameters are confirmCode first, then loginId. Swapping two Strings still compiles, so callers
 * must keep this order. A null confirmCode throws IllegalArgumentException when the action is
 * built.
 */
public static ActionPasswordConfirmationCodeFragmentToNewPasswordFragment actionToNewPasswordFragment(
    String confirmCode, String loginId) {
  return new ActionPasswordConfirmationCodeFragmentToNewPasswordFragment(confirmCode, loginId);
}

@NonNull
public static ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment actionToPasswordMailAddressFragment(
    String loginId) {
  return new ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment(loginId);
}

/**
 * The new-password screen's fromBundle requires both keys and a non-null confirmCode. This action
 * always writes both keys and refuses a null code, so the Bundle it produces satisfies that
 * screen.
 */
public static class ActionPasswordConfirmationCodeFragmentToNewPasswordFragment implements NavDirections {
  /**
   * Raw map from argument key to value, written only in the constructor.
   */
  @NonNull
  private final HashMap arguments = new HashMap();

  private ActionPasswordConfirmationCodeFragmentToNewPasswordFragment(String confirmCode,
      String loginId) {
    // The check runs before anything is stored, so a null code leaves no partly built action.
    if (confirmCode == null) {
      throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("confirmCode", confirmCode);
    // A null loginId is stored as it is; the receiving screen accepts a null value.
    this.arguments.put("loginId", loginId);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle getArguments() {
    // Each call returns a new Bundle. Both keys are present because the constructor always puts
    // them.
    Bundle __result = new Bundle();
    if (arguments.containsKey("confirmCode")) {
      String confirmCode = (String) arguments.get("confirmCode");
      __result.putString("confirmCode", confirmCode);
    }
    if (arguments.containsKey("loginId")) {
      String loginId = (String) arguments.get("loginId");
      __result.putString("loginId", loginId);
    }
    return __result;
  }

  @Override
  @IdRes
  public int getActionId() {
    // Resource id of the forward action. It is compared in equals and added into hashCode.
    return R.id.action_passwordConfirmationCodeFragment_to_newPasswordFragment;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getConfirmCode() {
    return (String) arguments.get("confirmCode");
  }

  @SuppressWarnings("unchecked")
  public String getLoginId() {
    return (String) arguments.get("loginId");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    // Checks keys and values in the order the constructor stores them, then the action id.
    ActionPasswordConfirmationCodeFragmentToNewPasswordFragment that = (ActionPasswordConfirmationCodeFragmentToNewPasswordFragment) object;
    if (arguments.containsKey("confirmCode") != that.arguments.containsKey("confirmCode")) {
      return false;
    }
    if (getConfirmCode() != null ? !getConfirmCode().equals(that.getConfirmCode()) : that.getConfirmCode() != null) {
      return false;
    }
    if (arguments.containsKey("loginId") != that.arguments.containsKey("loginId")) {
      return false;
    }
    if (getLoginId() != null ? !getLoginId().equals(that.getLoginId()) : that.getLoginId() != null) {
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
    // confirmCode is mixed in first here, matching the constructor's order. With both values null
    // the result is 961 * 31 + actionId.
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "ActionPasswordConfirmationCodeFragmentToNewPasswordFragment(actionId=" + getActionId() + "){"
        + "confirmCode=" + getConfirmCode()
        + ", loginId=" + getLoginId()
        + "}";
  }
}

/**
 * Goes back to the mail-address screen with only loginId. That screen requires the key but allows
 * a null value, and there is no null check here.
 */
public static class ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment implements NavDirections {
  @NonNull
  private final HashMap arguments = new HashMap();

  private ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment(String loginId) {
    // Always puts the key, even for a null loginId, so getArguments writes it and the receiving
    // fromBundle finds it.
    this.arguments.put("loginId", loginId);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle getArguments() {
    // New Bundle on each call, holding only loginId.
    Bundle __result = new Bundle();
    if (arguments.containsKey("loginId")) {
      String loginId = (String) arguments.get("loginId");
      __result.putString("loginId", loginId);
    }
    return __result;
  }

  @Override
  @IdRes
  public int getActionId() {
    return R.id.action_passwordConfirmationCodeFragment_to_passwordMailAddressFragment;
  }

  @SuppressWarnings("unchecked")
  public String getLoginId() {
    return (String) arguments.get("loginId");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment that = (ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment) object;
    if (arguments.containsKey("loginId") != that.arguments.containsKey("loginId")) {
      return false;
    }
    if (getLoginId() != null ? !getLoginId().equals(that.getLoginId()) : that.getLoginId() != null) {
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
    // With loginId null the result is 31, then 31 * 31 + actionId.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "ActionPasswordConfirmationCodeFragmentToPasswordMailAddressFragment(actionId=" + getActionId() + "){"
        + "loginId=" + getLoginId()
        + "}";
  }
}
}
