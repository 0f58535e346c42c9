/*
 * Binds a list of ReceiptItem rows to payment_detail_cell views for a receipt's detail list.
 * onCreateViewHolder inflates a cell, attaches one-shot auto-size layout listeners to its unit
 * price and sum price views, and wraps the cell in a holder that caches four TextViews.
 * onBindViewHolder fills the item name for every row. It fills quantity and unit price only when
 * the adapter's payment type is not invoiceQr, and it always fills the sum price, formatting yen
 * amounts through formatYen. The list and payment type are set once in the constructor.
 */
package app.payment.history.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.context.RootContextKt;
import app.util.FormatUtilsKt;

import java.util.List;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.constants.PaymentType;

import kotlin.jvm.internal.Intrinsics;

/**
 * 明細表示用のRecyclerViewのアダプタークラス
 */
public final class ReceiptDetailAdapter extends RecyclerView.Adapter<ReceiptDetailAdapter.ReceiptDetailViewHolder> {

    /**
     * The adapter keeps the caller's list reference, not a copy, and getItemCount and every bind
     * read it again, so rows show whatever the list holds at bind time.
     */
    private List<ReceiptItem> items;
    /**
     * Fixed for the adapter's lifetime, so the invoiceQr test in onBindViewHolder gives the same
     * answer for every row.
     */
    private final String paymentType;

    public ReceiptDetailAdapter(List<ReceiptItem> list, String payment_type) {
        super();
        items = list;
        paymentType = payment_type;
    }

    /**
     * The cell's views are looked up once per inflated cell, so binding does not search the view
     * tree each time; a view is null when the layout lacks its id, which is why binding checks
     * each one.
     */
    public static final class ReceiptDetailViewHolder extends RecyclerView.ViewHolder {
        private final TextView itemNameView;
        private final TextView quantityView;
        private final TextView unitPriceView;
        private final TextView sumPriceView;


        public ReceiptDetailViewHolder(View receiptItemView) {
            super(receiptItemView);
            itemNameView = receiptItemView.findViewById(R.id.item_name);
            quantityView = receiptItemView.findViewById(R.id.qty);
            unitPriceView = receiptItemView.findViewById(R.id.unit_price);
            sumPriceView = receiptItemView.findViewById(R.id.sum_price);
        }

        public TextView getItemName() {
            return itemNameView;
        }

        public TextView getQuantity() {
            return quantityView;
        }

        public TextView getSumPrice() {
            return sumPriceView;
        }

        public TextView getUnitPrice() {
            return unitPriceView;
        }
    }

    @Override
    public ReceiptDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // inflate a CellLayout
        View cellView = inflater.inflate(R.layout.payment_detail_cell, parent, false);

        // 金額（単価）
        TextView unitPriceView = cellView.findViewById(R.id.unit_price);
        if (unitPriceView != null) {
            // The listener is attached once per created cell; it waits until the view has a
            // measured size, removes itself, then turns on auto-size text for this view.
            unitPriceView.getViewTreeObserver().addOnGlobalLayoutListener(new UnitPriceAutoSizeListener(unitPriceView, cellView));
        }

        // 合計金額
        TextView sumPriceView = cellView.findViewById(R.id.sum_price);
        if (sumPriceView != null) {
            sumPriceView.getViewTreeObserver().addOnGlobalLayoutListener(new SumPriceAutoSizeListener(sumPriceView, cellView));
        }

        // initialize viewHolder
        ReceiptDetailViewHolder viewHolder = new ReceiptDetailViewHolder(cellView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ReceiptDetailViewHolder holder, int position) {

        // 商品・サービス名
        String itemName;
        TextView itemNameView = holder.getItemName();
        // A null name is shown as empty text rather than leaving the view untouched.
        if (itemNameView != null) {
            itemName = getItems().get(position).getItemName();
            if (itemName == null) itemName = "";
            itemNameView.setText(itemName);
        }

        // For an invoiceQr adapter, the quantity and unit price views keep whatever text the
        // layout gives them, because the branch below is skipped for every row.
        String quantityString, unitPriceString, sumPriceString;

        // 請求コード決済以外の場合のみ、数量、単価を設定
        if (!Intrinsics.areEqual(getPaymentType(), PaymentType.invoiceQr.getRawValue())) {
            // 数量（ないときは「空文字」）
            TextView quantityView = holder.getQuantity();
            if (quantityView != null) {
                quantityString = "";
                if (getItems().get(position).getQuantity() != null) {
                    // For quantity 3 this gives a leading space, the msg138 text, a space and 3; a
                    // null quantity leaves the text empty.
                    quantityString = " " + RootContextKt.localizable(R.string.msg138) + " " + getItems().get(position).getQuantity();
                }
                quantityView.setText(quantityString);
            }

            // 単価
            TextView unitPriceView = holder.getUnitPrice();
            if (unitPriceView != null) {
                unitPriceString = "";
                if (getItems().get(position).getUnitPrice() != null) {
                    Integer unitPriceInt = getItems().get(position).getUnitPrice();
                    // The null check above means formatYen always gets the unboxed value here; a
                    // missing price leaves the view set to empty text.
                    unitPriceString = unitPriceInt != null ? FormatUtilsKt.formatYen(unitPriceInt.intValue()) : null;
                }
                unitPriceView.setText(unitPriceString);
            }
        }

        // 合計金額
        TextView sumPriceView = holder.getSumPrice();
        if (sumPriceView != null) {
            // The sum price is set for all payment types, including invoiceQr, and is empty text
            // when the item has no sum price.
            sumPriceString = "";
            if (getItems().get(position).getSumPrice() != null) {
                Integer sumPriceInt = getItems().get(position).getSumPrice();
                sumPriceString = sumPriceInt != null ? FormatUtilsKt.formatYen(sumPriceInt.intValue()) : null;
            }
            sumPriceView.setText(sumPriceString);
        }
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final List<ReceiptItem> getItems() {
        return items;
    }

    public final String getPaymentType() {
        return paymentType;
    }
}
