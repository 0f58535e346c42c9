/*
 * A layout listener for a cell's sum price. It does nothing until the view has a measured width
 * and height above zero, then unregisters itself. It then switches the cell's sum_price TextView
 * to uniform auto-size text from 1 to 14 in steps of 1. The final argument, 1, is the TypedValue
 * dip unit.
 */
package app.payment.history.detail;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import jp.pellazo.jp_bank.YuchoPayapp.R;

// 合計金額
public final class SumPriceAutoSizeListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final View sumPriceView;
    final View itemView;

    public SumPriceAutoSizeListener(View sumPriceView, View itemView) {
        this.sumPriceView = sumPriceView;
        this.itemView = itemView;
    }
    @Override
    public void onGlobalLayout() {
        // Layout passes that measure zero size leave the listener attached, so it runs again on
        // the next pass.
        if (sumPriceView.getMeasuredWidth() > 0 && sumPriceView.getMeasuredHeight() > 0) {
            sumPriceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // レイアウト確定後に一度だけ実行する
            TextView sumPriceTextView = (TextView) sumPriceView;
            // The sum_price view is found again from the cell rather than from the cast field; in
            // ReceiptDetailAdapter both are the same view.
            TextView sumPrice = itemView.findViewById(R.id.sum_price);
            if (sumPrice != null) {
                androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(sumPrice,1, 14, 1, 1);
            }
        }
    }
}
