/*
 * Reads the confirmation-code screen's navigation arguments, a login id and a confirmation code,
 * out of an Android Bundle. The constructor is private, so fromBundle is the only way to build
 * one. It copies both values into a private map, and the getters read them back by key. It accepts
 * what the new-password and mail-address screens send: a possibly null loginId and a required
 * non-null confirmCode. equals and hashCode compare only those two values.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class PasswordConfirmationCodeFragmentArgs {
  @NonNull
  private final HashMap arguments = new HashMap();

  private PasswordConfirmationCodeFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PasswordConfirmationCodeFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PasswordConfirmationCodeFragmentArgs __result = new PasswordConfirmationCodeFragmentArgs();
    // Sets the class loader before reading, so the bundle can unparcel its contents with this
    // app's classes.
    bundle.setClassLoader(PasswordConfirmationCodeFragmentArgs.class.getClassLoader());
    // loginId is checked first, so a bundle missing both keys fails with the loginId message.
    if (bundle.containsKey("loginId")) {
      String loginId;
      loginId = bundle.getString("loginId");
      // A present but null loginId is accepted and stored as null.
      __result.arguments.put("loginId", loginId);
    } else {
      throw new IllegalArgumentException("Required argument \"loginId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("confirmCode")) {
      String confirmCode;
      confirmCode = bundle.getString("confirmCode");
      // getString also returns null for a non-String value, so a wrong type fails here the same
      // way a null does.
      if (confirmCode == null) {
        throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("confirmCode", confirmCode);
    } else {
      throw new IllegalArgumentException("Required argument \"confirmCode\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getConfirmCode() {
    // Non-null for any instance built by fromBundle, because a null code throws there.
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
    PasswordConfirmationCodeFragmentArgs that = (PasswordConfirmationCodeFragmentArgs) object;
    if (arguments.containsKey("loginId") != that.arguments.containsKey("loginId")) {
      return false;
    }
    // Null-safe comparison: two null loginIds are equal, while a null and a non-null one are not.
    if (getLoginId() != null ? !getLoginId().equals(that.getLoginId()) : that.getLoginId() != null) {
      return false;
    }
    if (arguments.containsKey("confirmCode") != that.arguments.containsKey("confirmCode")) {
      return false;
    }
    if (getConfirmCode() != null ? !getConfirmCode().equals(that.getConfirmCode()) : that.getConfirmCode() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // loginId is mixed in first, then confirmCode, with null counting as 0. For example, with
    // loginId null the first step gives 31 * 1 + 0 = 31.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PasswordConfirmationCodeFragmentArgs{"
        + "loginId=" + getLoginId()
        + ", confirmCode=" + getConfirmCode()
        + "}";
  }
}
