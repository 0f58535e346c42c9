/*
 * Builds the single navigation action from the user-information screen to the input-method
 * selection screen, carrying login id, email and confirmation code. The static factory creates the
 * action. The action keeps the three strings in a private map, copies them into a new Bundle in
 * a() whenever getArguments() is called, and returns its action resource id through b(). No
 * argument is null-checked, so null strings pass into the Bundle unchanged. Equality and hashing
 * cover the three values and the action id.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class MadotabUserInformationFragmentDirections {
  /**
   * Passes all three strings through unchecked; a null here reaches the destination as a null
   * Bundle entry.
   */
  public static ActionMadotabUserInformationFragmentToSelectInputMethodFragment actionToSelectInputMethodFragment(
      String loginId, String email, String confirmCode) {
    return new ActionMadotabUserInformationFragmentToSelectInputMethodFragment(loginId, email, confirmCode);
  }

  public static class ActionMadotabUserInformationFragmentToSelectInputMethodFragment implements NavDirections {
    /**
     * The constructor writes all three keys, so every containsKey test in this class is true.
     */
    private final HashMap arguments = new HashMap();

    private ActionMadotabUserInformationFragmentToSelectInputMethodFragment(String loginId,
        String email, String confirmCode) {
      this.arguments.put("loginId", loginId);
      this.arguments.put("email", email);
      this.arguments.put("confirmCode", confirmCode);
    }

    @SuppressWarnings("unchecked")
    public Bundle a() {
      Bundle __result = new Bundle();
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

    public int b() {
      // Action resource id; getActionId, equals and hashCode all depend on it.
      return R.id.action_madotabUserInformationFragment_to_selectInputMethodFragment;
    }

    @Override
    public Bundle getArguments() {
      return a();
    }

    @Override
    public int getActionId() {
      return b();
    }

    @SuppressWarnings("unchecked")
    public String getLoginId() {
      return (String) arguments.get("loginId");
    }

    @SuppressWarnings("unchecked")
    public String getEmail() {
      return (String) arguments.get("email");
    }

    @SuppressWarnings("unchecked")
    public String getConfirmCode() {
      return (String) arguments.get("confirmCode");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ActionMadotabUserInformationFragmentToSelectInputMethodFragment that = (ActionMadotabUserInformationFragmentToSelectInputMethodFragment) object;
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
      int result = 1;
      result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
      result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
      result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
      result = 31 * result + b();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMadotabUserInformationFragmentToSelectInputMethodFragment(actionId=" + b() + "){"
          + "loginId=" + getLoginId()
          + ", email=" + getEmail()
          + ", confirmCode=" + getConfirmCode()
          + "}";
    }
  }
}
