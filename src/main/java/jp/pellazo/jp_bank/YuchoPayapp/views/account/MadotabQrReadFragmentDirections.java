/*
 * Builds the two navigation actions that leave the QR-read screen, each a NavDirections object
 * that carries string arguments. Callers use the static factory methods. Each action stores its
 * values in a private map. It copies them into a Bundle in a() when getArguments() is called, and
 * it reports its action resource id through b(). The user-information action carries four strings
 * and rejects a null in any of them; the input-method action carries three and stores what it
 * receives, null included. Both compare and hash by argument values plus action id.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import java.util.HashMap;

import jp.pellazo.jp_bank.YuchoPayapp.R;

public class MadotabQrReadFragmentDirections {
  /**
   * Returns a new action on each call; the constructor throws IllegalArgumentException if any of
   * the four strings is null.
   */
  public static ActionMadotabQrReadFragmentToMadotabUserInformationFragment actionToMadotabUserInformationFragment(
      String loginId, String email, String confirmCode,
      String qrCodeResponse) {
    return new ActionMadotabQrReadFragmentToMadotabUserInformationFragment(loginId, email, confirmCode, qrCodeResponse);
  }

  /**
   * Unlike the factory above, this performs no null checks, so a null string goes straight into
   * the action's argument map.
   */
  public static ActionMadotabQrReadFragmentToSelectInputMethodFragment actionToSelectInputMethodFragment(
      String loginId, String email, String confirmCode) {
    return new ActionMadotabQrReadFragmentToSelectInputMethodFragment(loginId, email, confirmCode);
  }

  /**
   * The map is filled once in the private constructor and only read afterwards, so an instance
   * does not change after it is built.
   */
  public static class ActionMadotabQrReadFragmentToMadotabUserInformationFragment implements NavDirections {
    /**
     * A raw map keyed by argument name. The constructor writes all four keys, so every containsKey
     * test in this class is true for a successfully built instance.
     */
    private final HashMap arguments = new HashMap();

    private ActionMadotabQrReadFragmentToMadotabUserInformationFragment(String loginId,
        String email, String confirmCode, String qrCodeResponse) {
      // Checks run in parameter order and each value is stored before the next one is checked; if
      // a later check throws, the partly filled instance never reaches the caller.
      if (loginId == null) {
        throw new IllegalArgumentException("Argument \"loginId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("loginId", loginId);
      if (email == null) {
        throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("email", email);
      if (confirmCode == null) {
        throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("confirmCode", confirmCode);
      if (qrCodeResponse == null) {
        throw new IllegalArgumentException("Argument \"qrCodeResponse\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("qrCodeResponse", qrCodeResponse);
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
      if (arguments.containsKey("qrCodeResponse")) {
        String qrCodeResponse = (String) arguments.get("qrCodeResponse");
        __result.putString("qrCodeResponse", qrCodeResponse);
      }
      return __result;
    }

    /**
     * Resource id of the navigation action from the QR-read screen to the user-information screen;
     * getActionId, equals and hashCode all read it from here.
     */
    public int b() {
      return R.id.action_madotabQrReadFragment_to_madotabUserInformationFragment;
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

    @SuppressWarnings("unchecked")
    public String getQrCodeResponse() {
      return (String) arguments.get("qrCodeResponse");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ActionMadotabQrReadFragmentToMadotabUserInformationFragment that = (ActionMadotabQrReadFragmentToMadotabUserInformationFragment) object;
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
        if (arguments.containsKey("qrCodeResponse") != that.arguments.containsKey("qrCodeResponse")) {
          return false;
        }
        if (getQrCodeResponse() != null ? !getQrCodeResponse().equals(that.getQrCodeResponse()) : that.getQrCodeResponse() != null) {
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
      result = 31 * result + (getQrCodeResponse() != null ? getQrCodeResponse().hashCode() : 0);
      result = 31 * result + b();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMadotabQrReadFragmentToMadotabUserInformationFragment(actionId=" + b() + "){"
          + "loginId=" + getLoginId()
          + ", email=" + getEmail()
          + ", confirmCode=" + getConfirmCode()
          + ", qrCodeResponse=" + getQrCodeResponse()
          + "}";
    }
  }

  public static class ActionMadotabQrReadFragmentToSelectInputMethodFragment implements NavDirections {
    /**
     * May hold null values, because the constructor stores its arguments unchecked.
     */
    private final HashMap arguments = new HashMap();

    private ActionMadotabQrReadFragmentToSelectInputMethodFragment(String loginId,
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
      // Resource id for the action from the QR-read screen to the input-method selection screen;
      // equals and hashCode include it.
      return R.id.action_madotabQrReadFragment_to_selectInputMethodFragment;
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
        ActionMadotabQrReadFragmentToSelectInputMethodFragment that = (ActionMadotabQrReadFragmentToSelectInputMethodFragment) object;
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
      return "ActionMadotabQrReadFragmentToSelectInputMethodFragment(actionId=" + b() + "){"
          + "loginId=" + getLoginId()
          + ", email=" + getEmail()
          + ", confirmCode=" + getConfirmCode()
          + "}";
    }
  }
}
