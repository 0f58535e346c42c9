/*
 * An immutable pair of a receipts list model and its summary model. Both are fixed in the
 * constructor and returned unchanged by the getters.
 */
package app.paymenthistory2;

import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListModel;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListSummaryModel;

/**
 * 領収書一覧と集計結果のペア
 */
public final class ReceiptsPair {

    private final ReceiptsListSummaryModel summary;
    private final ReceiptsListModel list;

    /**
     * The argument order is summary first and list second, the reverse of the getter pairing
     * below.
     */
    public ReceiptsPair(ReceiptsListSummaryModel summary, ReceiptsListModel list) {
        this.summary = summary;
        this.list = list;
    }

    public final ReceiptsListModel getReceiptsList() {
        return list;
    }

    public final ReceiptsListSummaryModel getReceiptsSummary() {
        return summary;
    }
}
