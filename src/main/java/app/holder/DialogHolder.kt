package app.holder

/**
 * ロード中画面を一つだけ保持する
 * Every loading view shown by withLoadingView2 is this one fragment, so a later call can tell
 * from the fragment list that it is already shown.
 */
object DialogHolder {
    private val loading: LoadingFragment by lazy { LoadingFragment() }

    fun getDialog(): LoadingFragment = loading
}
