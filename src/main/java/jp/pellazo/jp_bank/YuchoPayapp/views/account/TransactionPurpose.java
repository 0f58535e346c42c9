/*
 * Lists transaction purposes, each with a fixed string code from getValue and a localized label.
 * getDisplayName gets the label by passing getResourceID's string resource id to
 * RootContextKt.localizable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import app.context.RootContextKt;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.NoWhenBranchMatchedException;

public enum TransactionPurpose {
    living("living"),
    project("project"),
    moneyReceipt("money_receipt"),
    saving("saving"),
    loan("loan"),
    forexTrading("forex_trading"),
    others("others");

    private final String value;

    TransactionPurpose(String value) { this.value = value; }

    public final String getDisplayName() {
        return RootContextKt.localizable(TransactionPurpose.getResourceID(this));
        }

    public final String getValue() { return this.value; }

    /**
     * All seven constants have a case, so the default throw is reached only by a constant added
     * without one.
     */
    private static int getResourceID(TransactionPurpose purpose) {
        int resId;
        switch(purpose) {
            case living:
                resId = R.string.msg152;
                break;
            case project:
                resId = R.string.msg153;
                break;
            case moneyReceipt:
                resId = R.string.msg154;
                break;
            case saving:
                resId = R.string.msg155;
                break;
            case loan:
                resId = R.string.msg156;
                break;
            case forexTrading:
                resId = R.string.msg157;
                break;
            case others:
                // others reuses R.string.msg151, the same id that EmploymentType.others resolves
                // to.
                resId = R.string.msg151;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return resId;
    }
}
