/*
 * A layout listener for a cell's unit price. Once the view has a measured width and height above
 * zero, it unregisters itself and switches the cell's unit_price TextView to uniform auto-size
 * text from 1 to 14 in steps of 1. The final argument, 1, is the TypedValue dip unit.
 */
package app.payment.history.detail;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import jp.pellazo.jp_bank.YuchoPayapp.R;

// 金額（単価）
public final class UnitPriceAutoSizeListener implements ViewTreeObserver.OnGlobalLayoutListener{
    final View unitPriceView;
    final View itemView;

    public UnitPriceAutoSizeListener(View unitPriceView, View itemView) {
        this.unitPriceView = unitPriceView;
        this.itemView = itemView;
    }

    @Override
    public void onGlobalLayout() {
        // Zero-size layout passes keep the listener registered, so it is retried on the next
        // layout.
        if (unitPriceView.getMeasuredWidth() > 0 && unitPriceView.getMeasuredHeight() > 0) {
            unitPriceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            // レイアウト確定後に一度だけ実行する
            TextView unitPriceTextView = (TextView) unitPriceView;
            // In ReceiptDetailAdapter this lookup returns the same view that was passed in as
            // unitPriceView.
            TextView unitPriceText = itemView.findViewById(R.id.unit_price);
            if (unitPriceText != null) {
                androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(unitPriceText,1, 14, 1, 1);
            }
        }
    }
}
