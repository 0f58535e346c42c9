/*
 * Reads the mail-address screen's single navigation argument, loginId, out of an Android Bundle.
 * The constructor is private, so fromBundle is the only way to build one. The key must be present,
 * but its value may be null. equals and hashCode compare only that one value.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.password;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class PasswordMailAddressFragmentArgs {
  /**
   * Raw map holding the loginId entry, which fromBundle always puts.
   */
  @NonNull
  private final HashMap arguments = new HashMap();

  private PasswordMailAddressFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PasswordMailAddressFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PasswordMailAddressFragmentArgs __result = new PasswordMailAddressFragmentArgs();
    // Sets the class loader so the bundle can unparcel its contents with this app's classes before
    // containsKey reads it.
    bundle.setClassLoader(PasswordMailAddressFragmentArgs.class.getClassLoader());
    // A missing key throws IllegalArgumentException. A key holding null, or a non-String value
    // that getString turns into null, is stored as null.
    if (bundle.containsKey("loginId")) {
      String loginId;
      loginId = bundle.getString("loginId");
      __result.arguments.put("loginId", loginId);
    } else {
      throw new IllegalArgumentException("Required argument \"loginId\" is missing and does not have an android:defaultValue");
    }
    return __result;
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
    PasswordMailAddressFragmentArgs that = (PasswordMailAddressFragmentArgs) object;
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
    // A single field, so the result is 31 + loginId's hash, or 31 when loginId is null.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PasswordMailAddressFragmentArgs{"
        + "loginId=" + getLoginId()
        + "}";
  }
}
