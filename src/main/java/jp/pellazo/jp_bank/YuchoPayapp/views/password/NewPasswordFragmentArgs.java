/*
 * Reads the new-password screen's two navigation arguments, a confirmation code and a login id,
 * out of an Android Bundle and holds them for the screen to read. The constructor is private, so
 * fromBundle is the only way to build one. It copies each key into the private map, and the
 * getters read the values back by the same key. equals and hashCode look only at those two
 * strings, so two instances built from bundles holding the same values compare equal.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class NewPasswordFragmentArgs {
  @NonNull
  private final HashMap arguments = new HashMap();

  private NewPasswordFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static NewPasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    NewPasswordFragmentArgs __result = new NewPasswordFragmentArgs();
    // Sets the class loader before any key is read, so the bundle can unparcel its contents with
    // this app's classes.
    bundle.setClassLoader(NewPasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("confirmCode")) {
      String confirmCode;
      confirmCode = bundle.getString("confirmCode");
      // confirmCode must be present and non-null. getString also yields null when the key holds a
      // non-String value, so that case is rejected too.
      if (confirmCode == null) {
        throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("confirmCode", confirmCode);
    } else {
      throw new IllegalArgumentException("Required argument \"confirmCode\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("loginId")) {
      String loginId;
      loginId = bundle.getString("loginId");
      // loginId must exist as a key, but a null value is stored as it is and later returned by
      // getLoginId.
      __result.arguments.put("loginId", loginId);
    } else {
      throw new IllegalArgumentException("Required argument \"loginId\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getConfirmCode() {
    // Non-null whenever the object came from fromBundle, because a null code throws there.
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
    NewPasswordFragmentArgs that = (NewPasswordFragmentArgs) object;
    // fromBundle puts both keys, so this presence check passes for any two instances it built; the
    // value comparison below then decides.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Mixes both values with the usual 31 multiplier, counting null as 0. With both values null
    // the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // A null loginId prints as the text null.
    return "NewPasswordFragmentArgs{"
        + "confirmCode=" + getConfirmCode()
        + ", loginId=" + getLoginId()
        + "}";
  }
}
