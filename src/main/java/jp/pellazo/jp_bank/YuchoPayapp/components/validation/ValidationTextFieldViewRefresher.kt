/*
 * Reapplies the wrapped view's design flags first, then syncs its heights.
 */
package jp.pellazo.jp_bank.YuchoPayapp.components.validation

internal class ValidationTextFieldViewRefresher(private val view: ValidationTextFieldView) {

    fun invoke() {
        this.view.applyDesignFlags()
        this.view.syncHeights()
    }
}
