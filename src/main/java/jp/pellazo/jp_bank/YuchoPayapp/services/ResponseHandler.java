/*
 * Lets a response type take in the raw reply stream. The default setResponseDate, through
 * ResponseHandlerDefaults, only null-checks the handler and never reads the stream, so a type that
 * needs the body must override it.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public interface ResponseHandler {
	default void setResponseDate(InputStream responseStream) {
		ResponseHandlerDefaults.defaultSetResponseDate(this, responseStream);
	}

	public static final class ResponseHandlerDefaults {
		public static void defaultSetResponseDate(ResponseHandler self, InputStream responseStream) {
			Intrinsics.checkNotNullParameter(self, "this");
		}
	}
}
