/*
 * Enumerates three information categories, each carrying the fixed string that getValue returns.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

public enum InfoCategory {
    AdminInformation("bankinfo"),
    ShopInformation("shop"),
    All("all");

    private final String value;

    InfoCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
