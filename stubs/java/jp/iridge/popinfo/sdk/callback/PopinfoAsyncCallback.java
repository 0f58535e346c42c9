// Stand-in for the popinfo SDK's asynchronous callback (see ../Popinfo.java).
package jp.iridge.popinfo.sdk.callback;

public abstract class PopinfoAsyncCallback<T> {
    public abstract void onResponse(T data);
}
