/*
 * Describes one HTTP call to the bank API: the response class to build, the method, the path, the
 * query parameters, which stored bearer token to send, the request body and a way to cancel.
 * ApiRequestDefaults holds static fallbacks an implementer can return: POST, an empty path, an
 * empty query map, the user token and a cancel that does nothing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import java.util.HashMap;
import java.util.Map;

import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay;

import kotlin.jvm.internal.Intrinsics;

public interface ApiRequest<ResponseType extends ResponseHandler> {
    /**
     * The class given here must implement ResponseHandler, as the type bound requires.
     */
    Class<ResponseType> responseType();

    BankPay.Method getMethod();

    String getPath();

    Map<String, String> queryItems();

    BankPay.Authorization getAuthorization();

    public static final class ApiRequestDefaults {
        public static <ResponseType extends ResponseHandler> BankPay.Method defaultMethod(ApiRequest<ResponseType> self) {
            Intrinsics.checkNotNullParameter(self, "this");
            return BankPay.Method.post;
        }

        public static <ResponseType extends ResponseHandler> String defaultPath(ApiRequest<ResponseType> self) {
            Intrinsics.checkNotNullParameter(self, "this");
            return "";
        }

        public static <ResponseType extends ResponseHandler> Map<String, String> defaultQueryItems(ApiRequest<ResponseType> self) {
            Intrinsics.checkNotNullParameter(self, "this");
            // A fresh HashMap is made on each call, so a caller that adds entries does not change
            // what later requests get.
            return new HashMap<>();
        }

        public static <ResponseType extends ResponseHandler> BankPay.Authorization defaultAuthorization(ApiRequest<ResponseType> self) {
            Intrinsics.checkNotNullParameter(self, "this");
            return BankPay.Authorization.usrToken;
        }

        /**
         * Apart from the null check this does nothing, so a request using it cannot actually be
         * cancelled.
         */
        public static <ResponseType extends ResponseHandler> void defaultCancel(ApiRequest<ResponseType> self) {
            Intrinsics.checkNotNullParameter(self, "this");
        }
    }

    String httpBody();

    void cancel();
}
