/*
 * Builds the two navigation actions that leave the new-password screen. One goes to the
 * confirmation-code screen and carries loginId and confirmCode; the other goes back to the top and
 * carries only loginId. Each static factory stores its arguments in a private map. getArguments
 * copies them into a fresh Bundle under the keys the receiving screen's Args class reads, and
 * getActionId supplies the action resource id that navigation uses. Note that the first factory
 * takes loginId before confirmCode.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class NewPasswordFragmentDirections {
/**
 * A null confirmCode makes the constructor throw IllegalArgumentException here, when the action is
 * built, not later when it is navigated.
 */
public static ActionNewPasswordFragmentToPasswordConfirmationCodeFragment actionToPasswordConfirmationCodeFragment(
    String loginId, String confirmCode) {
  return new ActionNewPasswordFragmentToPasswordConfirmationCodeFragment(loginId, confirmCode);
}

@NonNull
public static ActionCloseToTop actionCloseToTop(String loginId) {
  return new ActionCloseToTop(loginId);
}

/**
 * Carries loginId and confirmCode to the confirmation-code screen. That screen's fromBundle
 * accepts a null loginId but not a null confirmCode, which matches the check in this constructor.
 */
public static class ActionNewPasswordFragmentToPasswordConfirmationCodeFragment implements NavDirections {
  @NonNull
  private final HashMap arguments = new HashMap();

  private ActionNewPasswordFragmentToPasswordConfirmationCodeFragment(String loginId,
      String confirmCode) {
    this.arguments.put("loginId", loginId);
    // Only confirmCode is checked. loginId is stored even when null, and it is put first, but on a
    // null code the object never reaches the caller anyway.
    if (confirmCode == null) {
      throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
    }
    this.arguments.put("confirmCode", confirmCode);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle getArguments() {
    // Builds a new Bundle on each call, so changes to the returned Bundle do not reach this
    // object.
    Bundle __result = new Bundle();
    // The constructor always puts both keys, so both are copied. A null loginId is written as a
    // null string value.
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
    // Identifies this action for navigation, and is also used in equals, hashCode and toString.
    return R.id.action_newPasswordFragment_to_passwordConfirmationCodeFragment;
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
    // Compares keys and values in the same order the constructor stores them, then the action id.
    ActionNewPasswordFragmentToPasswordConfirmationCodeFragment that = (ActionNewPasswordFragmentToPasswordConfirmationCodeFragment) object;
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
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    // The action id is added last. With loginId null and confirmCode null, the result is 961 * 31
    // + actionId.
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "ActionNewPasswordFragmentToPasswordConfirmationCodeFragment(actionId=" + getActionId() + "){"
        + "loginId=" + getLoginId()
        + ", confirmCode=" + getConfirmCode()
        + "}";
  }
}

/**
 * Returns to the top with only loginId. Unlike the other action there is no null check, so a null
 * loginId is stored and later written into the Bundle.
 */
public static class ActionCloseToTop implements NavDirections {
  @NonNull
  private final HashMap arguments = new HashMap();

  private ActionCloseToTop(String loginId) {
    this.arguments.put("loginId", loginId);
  }

  @Override
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle getArguments() {
    Bundle __result = new Bundle();
    // The constructor always puts loginId, so the key is copied even when its value is null.
    if (arguments.containsKey("loginId")) {
      String loginId = (String) arguments.get("loginId");
      __result.putString("loginId", loginId);
    }
    return __result;
  }

  @Override
  @IdRes
  public int getActionId() {
    return R.id.action_close_to_top;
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
    ActionCloseToTop that = (ActionCloseToTop) object;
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
    // With loginId null the result is 31 * 1 + 0 = 31, then 31 * 31 + actionId.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + getActionId();
    return result;
  }

  @Override
  public String toString() {
    return "ActionCloseToTop(actionId=" + getActionId() + "){"
        + "loginId=" + getLoginId()
        + "}";
  }
}
}
