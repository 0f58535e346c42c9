/*
 * Reads the user-information screen's four string arguments out of a Bundle and holds them in a
 * private map. fromBundle is the only way to build an instance. It requires every key to be
 * present with a non-null value, checking loginId, email, confirmCode and then qrCodeResponse, and
 * throws IllegalArgumentException at the first one that fails. The keys match those written by the
 * QR-read screen's action to this screen, so the two must change together. equals, hashCode and
 * toString work on the four values only.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import android.os.Bundle;

import java.util.HashMap;

public class MadotabUserInformationFragmentArgs {
  /**
   * Once fromBundle returns, all four keys are present and non-null, so the getters never return
   * null for an instance built that way.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Private, so the only instances are the ones fromBundle builds.
   */
  private MadotabUserInformationFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static MadotabUserInformationFragmentArgs fromBundle(Bundle bundle) {
    MadotabUserInformationFragmentArgs __result = new MadotabUserInformationFragmentArgs();
    // Sets the class loader on the caller's own Bundle before reading from it, so the change
    // remains after this method returns.
    bundle.setClassLoader(MadotabUserInformationFragmentArgs.class.getClassLoader());
    // A key that is present but maps to null fails with the "marked as non-null" message; an
    // absent key fails with the "missing" message. For example, a Bundle holding only loginId and
    // email passes both of those checks and stops at confirmCode with the missing-argument error.
    if (bundle.containsKey("loginId")) {
      String loginId;
      loginId = bundle.getString("loginId");
      if (loginId == null) {
        throw new IllegalArgumentException("Argument \"loginId\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("loginId", loginId);
    } else {
      throw new IllegalArgumentException("Required argument \"loginId\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("email")) {
      String email;
      email = bundle.getString("email");
      if (email == null) {
        throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("email", email);
    } else {
      throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("confirmCode")) {
      String confirmCode;
      confirmCode = bundle.getString("confirmCode");
      if (confirmCode == null) {
        throw new IllegalArgumentException("Argument \"confirmCode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("confirmCode", confirmCode);
    } else {
      throw new IllegalArgumentException("Required argument \"confirmCode\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("qrCodeResponse")) {
      String qrCodeResponse;
      qrCodeResponse = bundle.getString("qrCodeResponse");
      if (qrCodeResponse == null) {
        throw new IllegalArgumentException("Argument \"qrCodeResponse\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("qrCodeResponse", qrCodeResponse);
    } else {
      throw new IllegalArgumentException("Required argument \"qrCodeResponse\" is missing and does not have an android:defaultValue");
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
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    MadotabUserInformationFragmentArgs that = (MadotabUserInformationFragmentArgs) object;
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
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getLoginId() != null ? getLoginId().hashCode() : 0);
    result = 31 * result + (getEmail() != null ? getEmail().hashCode() : 0);
    result = 31 * result + (getConfirmCode() != null ? getConfirmCode().hashCode() : 0);
    result = 31 * result + (getQrCodeResponse() != null ? getQrCodeResponse().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "MadotabUserInformationFragmentArgs{"
        + "loginId=" + getLoginId()
        + ", email=" + getEmail()
        + ", confirmCode=" + getConfirmCode()
        + ", qrCodeResponse=" + getQrCodeResponse()
        + "}";
  }
}
