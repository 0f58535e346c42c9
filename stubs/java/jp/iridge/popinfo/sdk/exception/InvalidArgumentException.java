// Stand-in for the popinfo SDK's exception (see ../Popinfo.java).
package jp.iridge.popinfo.sdk.exception;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
