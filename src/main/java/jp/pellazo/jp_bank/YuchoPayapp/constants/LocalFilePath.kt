package jp.pellazo.jp_bank.YuchoPayapp.constants

/**
 * ヘルプ、リンク集
 */
enum class LocalFilePath(val rawValue: String) {
    /**
     * Only WebView resolves this path, to assets/licenses.html in the package.
     */
    licenses("file:///android_asset/licenses.html")
}
