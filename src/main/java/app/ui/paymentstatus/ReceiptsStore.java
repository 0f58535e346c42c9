/*
 * A singleton holding one PaymentStatusFragment, created when the class is initialized and
 * returned by getHolder to every caller.
 */
package app.ui.paymentstatus;

/**
 * PaymentStatusFragmentを保持するクラス
 */
public final class ReceiptsStore {
    public static final ReceiptsStore INSTANCE = new ReceiptsStore();      // シングルトンなのでコンストラクタの可視性に注意
    private static final PaymentStatusFragment holder = new PaymentStatusFragment();

    private ReceiptsStore() {
    }


    public static PaymentStatusFragment getHolder() {
        return holder;
    }
}
