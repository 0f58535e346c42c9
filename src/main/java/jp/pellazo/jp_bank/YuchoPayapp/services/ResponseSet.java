/*
 * An immutable value for one HTTP reply, holding the status code, normal body, error body and
 * message. Its equals, hashCode and toString all work over these four fields. Only message must be
 * non-null, and either body may be null.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import kotlin.jvm.internal.Intrinsics;

public final class ResponseSet {
    private final String errorBody;
    private final int httpStatus;
    private final String message;
    private final String nomalBody;

    public ResponseSet(int httpStatus, String nomalBody, String errorBody, String message) {
        // Throws right away if message is null, while both bodies are stored as given.
        Intrinsics.checkNotNullParameter(message, "message");
        this.httpStatus = httpStatus;
        this.nomalBody = nomalBody;
        this.errorBody = errorBody;
        this.message = message;
    }

    public final String getErrorBody() {
        return this.errorBody;
    }

    public final int getHttpStatus() {
        return this.httpStatus;
    }

    public final String getMessage() {
        return this.message;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResponseSet)) {
            return false;
        }
        ResponseSet that = (ResponseSet) other;
        if (this.httpStatus != that.httpStatus) {
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so replies that both lack a body still
        // match.
        if (!Intrinsics.areEqual(this.nomalBody, that.nomalBody)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorBody, that.errorBody)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // This uses a multiply-by-31 chain where a null body counts as 0. For status 200, both
        // bodies null and message hash h, it gives ((200*31)*31)*31 + h = 5958200 + h.
        int result = this.httpStatus * 31;
        String str = this.nomalBody;
        int i = 0;
        int result2 = (result + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.errorBody;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return ((result2 + i) * 31) + this.message.hashCode();
    }

    public String toString() {
        return "ResponseSet(httpStatus=" + this.httpStatus + ", nomalBody=" + this.nomalBody + ", errorBody=" + this.errorBody + ", message=" + this.message + ')';
    }
}
