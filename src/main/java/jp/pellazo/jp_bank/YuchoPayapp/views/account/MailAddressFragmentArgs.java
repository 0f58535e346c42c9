/*
 * Reads the mail-address screen's login id and email arguments from a Bundle into a private map;
 * fromBundle is the only way to build an instance. Both keys must be present or fromBundle throws
 * IllegalArgumentException. Unlike the four-argument reader, a key that is present with a null
 * value is accepted and stored as null. equals, hashCode and toString work on the two values.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import android.os.Bundle;

import java.util.HashMap;

public class MailAddressFragmentArgs {
  private final HashMap arguments = new HashMap();

  private MailAddressFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static MailAddressFragmentArgs fromBundle(Bundle bundle) {
    MailAddressFragmentArgs __result = new MailAddressFragmentArgs();
    // Changes the class loader on the caller's Bundle itself, not on a copy.
    bundle.setClassLoader(MailAddressFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("loginId")) {
      String loginId;
      // No null check follows, so getLoginId can return null even though the key is required.
      loginId = bundle.getString("loginId");
      __result.arguments.put("loginId", loginId);
    } else {
      throw new IllegalArgumentException("Required argument \"loginId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("email")) {
      String email;
      // Same as loginId: the key must exist, but its value may be null.
      email = bundle.getString("email");
      __result.arguments.put("email", email);
    } else {
      throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getLoginId() {
    return (String) arguments.get("loginId");
  }

  @SuppressWarnings("unchecked")
  public String getEmail() {
    return (String) arguments.get("email");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    MailAddressFragmentArgs that = (MailAddressFragmentArgs) object;
    // Keys are always both present after fromBundle, so equality comes down to the two values,
    // with null equal to null.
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null value hashes as 0; for example, both null gives 31·(31·1+0)+0 = 961.
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MailAddressFragmentArgs{"
        + "loginId=" + getLoginId()
        + ", email=" + getEmail()
        + "}";
  }
}
