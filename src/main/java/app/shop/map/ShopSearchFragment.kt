/*
 * Builds the shop search screen, where the user enters a keyword, picks one of six category types
 * and ticks sub-categories before moving to the result list. On view creation the category list is
 * fetched; when it arrives, each entry is sorted into one of six per-type lists, and then
 * initializeComponents3 wires the clear, category and finish buttons and restores earlier
 * conditions from the shared view model. Category buttons and the clear button rebuild the
 * checkbox list through setListItem, which toggles entries in the shared selectedItems list. The
 * finish button writes coordinates, keyword, type and comma-joined selections into the view model
 * and swaps in ShopResultFragment. Location updates keep currentCoord current, and every Rx
 * subscription goes into compositeDisposable, which is cleared when the view is destroyed.
 */
package app.shop.map

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.base.Titled
import app.context.getColor
import app.context.getRootActivity
import app.context.hideKeyboard
import app.context.localizable
import app.base.BaseFragment
import app.home2.HomeFragment
import app.home.HomeFragment as MainScreen
import app.util.hideKeyboardOnTouch
import app.util.throttleClicks
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopCategoryResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * Shop search fragment: Titled supplies the screen title, and ConditionCheck supplies check(),
 * which sends the user back to the home QR screen.
 */
class ShopSearchFragment : BaseFragment(), Titled, ConditionCheck {
    // カテゴリーリストのアダプター
    private lateinit var categoryAdapter: ShopNarrowingFragment.CategoryAdapter

    // 共通viewModel
    private val viewModel by lazy {
        // The view model is scoped to the root activity, so listParams written here outlive this
        // fragment and can be read by the result screen and by the next instance of this screen.
        ViewModelProvider(getRootActivity())[ShopListViewModel::class.java]
    }

    // 選択中アイテム
    private val selectedItems = arrayListOf<String>()
    // 各カテゴリーのリスト
    private val retailCategories = mutableListOf<String>()
    /**
     * Each list is empty until the category response arrives and is only ever appended to; the
     * current type's list is copied into the adapter by setListItem.
     */
    private val foodCategories = mutableListOf<String>()
    private val fashionCategories = mutableListOf<String>()
    private val serviceCategories = mutableListOf<String>()
    private val medicalCategories = mutableListOf<String>()
    private val anotherCategories = mutableListOf<String>()

    // 現在の座標
    private var currentCoord = LatLng(Constants.DEFAULT_LAT, Constants.DEFAULT_LNG)

    // disposable
    val compositeDisposable = CompositeDisposable()

    // 本画面のタイトル
    private val titleText = localizable(R.string.msg244)
    /**
     * The title is resolved once, when the fragment is constructed, not on each read.
     */
    override val title: String get() = titleText

    // カテゴリーの種類
    private var categoryType = ShopCategoryType.Retail

    /**
     * onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters here: the finish button is disabled before the request starts and is
        // enabled only in initializeComponents3, so conditions cannot be submitted until
        // categories have loaded.
        super.onViewCreated(view, savedInstanceState)

        // 画面表示ログ　お店をさがす
        AnalyticsTracker.logScreenView(PageName.shopSearch.rawValue)

        // AppBarLayoutを非表示にする
        view.findViewById<AppBarLayout>(R.id.appBarLayout)?.visibility = View.GONE
        // 完了ボタンの初期化（カテゴリー取得まで押下不可）
        view.findViewById<LeafButton>(R.id.narrowingButton)?.isEnabled = false

        // UI初期化
        initializeComponents()

        // 位置情報の利用権限があれば位置情報の利用を開始する
        startLocationUpdates()

        // 加盟店カテゴリーのリスト取得
        val disposable = ApiService.getShopCategory()
            .subscribe(
                { response: ShopCategoryResponse ->
                    for (data in response.data) {
                        // Each branch compares category_type with a localized resource string, so
                        // matching follows the current locale's strings; with no else branch, an
                        // entry whose type matches none of the six is dropped.
                        when(data.category_type){
                            localizable(R.string.msg254) ->
                                retailCategories.add(data.category)
                            localizable(R.string.msg255) ->
                                foodCategories.add(data.category)
                            localizable(R.string.msg256) ->
                                fashionCategories.add(data.category)
                            localizable(R.string.msg257) ->
                                serviceCategories.add(data.category)
                            localizable(R.string.msg258) ->
                                medicalCategories.add(data.category)
                            localizable(R.string.msg259) ->
                                anotherCategories.add(data.category)
                        }
                    }

                    // UI初期化
                    initializeComponents3()
                },
                { error: Throwable ->
                    if (error is BankPayErrorResponse) {
                        // Only BankPayErrorResponse shows an alert; any other error is ignored,
                        // and in both cases initializeComponents3 never runs, so the finish button
                        // stays disabled.
                        getRootActivity().showAlert(message = error.error_detail_message)
                    }
                })
        // Adding the request to compositeDisposable means onDestroyView disposes it, so a response
        // that arrives after the view is gone is not delivered.
        disposable.addTo(compositeDisposable)

        // 画面タッチでキーボードを閉じる
        view.hideKeyboardOnTouch().subscribe().addTo(compositeDisposable)
    }

    /**
     * UI初期化3
     */
    private fun initializeComponents3() {
        // 条件クリアボタン
        val clearButtonArea = getRootActivity().findViewById<ConstraintLayout>(R.id.buttonArea)
        // buttonArea is looked up on the root activity, not on this fragment's view, and is wired
        // only if that layout contains it.
        if (clearButtonArea != null) {
            clearButtonArea.visibility = View.VISIBLE

            // Clearing empties the keyword and every selection across all types but keeps
            // categoryType, then rebuilds the current list so no checkbox stays ticked.
            val disposable = clearButtonArea.throttleClicks().subscribe {
                // 選択中アイテムをクリアする
                view?.findViewById<EditText>(R.id.keyWordEdit)?.text?.clear()
                selectedItems.clear()
                // 選択されているカテゴリーに応じてチェックボックスリストの表示を変える
                when(categoryType){
                    // toList() hands the adapter a copy. Items appended to the category list
                    // afterwards do not appear until setListItem is called again.
                    ShopCategoryType.Retail ->
                        setListItem(retailCategories.toList())
                    ShopCategoryType.Food ->
                        setListItem(foodCategories.toList())
                    ShopCategoryType.Fashion ->
                        setListItem(fashionCategories.toList())
                    ShopCategoryType.Service ->
                        setListItem(serviceCategories.toList())
                    ShopCategoryType.Medical ->
                        setListItem(medicalCategories.toList())
                    ShopCategoryType.Another ->
                        setListItem(anotherCategories.toList())
                }

                // キーボードを閉じる
                val service = clearButtonArea.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                // The keyboard is dismissed through the clear area's own window token, and
                // clearing focus then fires the keyword field's focus listener.
                service.hideSoftInputFromWindow(clearButtonArea.windowToken, 0)
                clearButtonArea.clearFocus()
            }
            disposable.addTo(compositeDisposable)
        }

        // メニューボタン
        val menuButton = getRootActivity().findViewById<TextView>(R.id.textViewMenuButton)
        // Like the clear area, the menu button belongs to the root activity layout and is shown
        // only if present.
        if (menuButton != null) {
            menuButton.visibility = View.VISIBLE
            // 表示文字を設定
            menuButton.text = localizable(R.string.msg249)
            menuButton.setTextColor(getColor(R.color.kelleyGreen))
        }

        // カテゴリーボタンの初期化
        setupCategoryButtons()
        // 前回の検索条件を復元
        restoreSearchState()

        // 店舗名/キーワードフォーカスが外された場合はキーボードを閉じる
        view?.findViewById<EditText>(R.id.keyWordEdit)?.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    // キーボード非表示
                    hideKeyboard(getRootActivity())
                }
            }

        // カテゴリーの初期表示
        val category = viewModel.listParams?.categoryType ?: ShopCategoryType.Retail
        // The type saved by the last search wins; Retail is used when no parameters exist yet.
        categoryType = category
        // This runs after restoreSearchState, so the adapter built by setListItem is created with
        // the restored selection already in selectedItems.
        when(categoryType){
            // Each branch applies the same selected styling a category button gets when clicked: a
            // green background, a white icon and white label text.
            ShopCategoryType.Retail -> {
                setListItem(retailCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.retail_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.retail_image)
                    ?.setImageResource(R.mipmap.item_retail_white)
                view?.findViewById<TextView>(R.id.retail_label)
                    ?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Food ->  {
                setListItem(foodCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.food_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.food_image)
                    ?.setImageResource(R.mipmap.item_food_white)
                view?.findViewById<TextView>(R.id.food_label)
                    ?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Fashion ->  {
                setListItem(fashionCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.fashion_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.fashion_image)
                    ?.setImageResource(R.mipmap.item_fasion_white)
                view?.findViewById<TextView>(R.id.fashion_label)
                    ?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Service ->  {
                setListItem(serviceCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.service_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.service_image)
                    ?.setImageResource(R.mipmap.item_servise_white)
                view?.findViewById<TextView>(R.id.service_label)
                    ?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Medical ->  {
                setListItem(medicalCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.medical_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.medical_image)
                    ?.setImageResource(R.mipmap.item_medical_white)
                view?.findViewById<TextView>(R.id.medical_label)
                    ?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Another ->  {
                setListItem(anotherCategories.toList())

                view?.findViewById<ConstraintLayout>(R.id.another_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.another_image)
                    ?.setImageResource(R.mipmap.item_another_white)
                view?.findViewById<TextView>(R.id.another_label)
                    ?.setTextColor(getColor(R.color.white))
            }
        }

        // 完了ボタンの初期化
        val finishButton = view?.findViewById<LeafButton>(R.id.narrowingButton)
        // The button is enabled and restyled only here, after a successful category load.
        if (finishButton != null) {
            finishButton.isEnabled = true
            finishButton.text = localizable(R.string.msg260)
            finishButton.setBackgroundColor(getColor(R.color.kelleyGreen))

            val disposable = finishButton.throttleClicks().subscribe {

                // パラメーターを設定して一覧画面へ遷移する
                val latestLat = currentCoord.latitude
                val latestLng = currentCoord.longitude
                // A missing field yields an empty keyword, and surrounding whitespace is trimmed
                // before saving.
                val keyWord = view?.findViewById<EditText>(R.id.keyWordEdit)?.text?.toString()?.trim() ?: ""
                // カテゴリーパラメータはカンマで区切る
                val selectedCategory = StringBuilder()
                // Joins selections in the order they were ticked, for example ["A", "B"] becomes
                // "A,B", and no selections give "". selectedItems is shared by all six types, so
                // ticks made under earlier types are sent together with those of the current type.
                for (item in selectedItems) {
                    if (selectedCategory.isNotEmpty()) {
                        selectedCategory.append(",")
                    }
                    selectedCategory.append(item)
                }
                // restoreSearchState splits this string on commas, so a category name that itself
                // contains a comma would come back as two entries.
                val category = selectedCategory.toString()
                // 一覧画面パラメータに値を設定する
                viewModel.updateListParams(
                    latestLat,
                    latestLng,
                    keyWord,
                    categoryType,
                    category,
                    ShopReturnTarget.ShopSearch)
                // 一覧画面へ遷移
                getRootActivity().setRootContainer(
                    ShopResultFragment(),
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )

            }
            disposable.addTo(compositeDisposable)
        }

        // 画面タッチでキーボードを閉じる
        view?.let {
            // A second keyboard-hiding subscription on the root view, also released in
            // onDestroyView.
            val disposable = it.hideKeyboardOnTouch().subscribe()
            disposable.addTo(compositeDisposable)
        }
    }

    /**
     * カテゴリーボタン初期化
     */
    private fun setupCategoryButtons() {
        // Entries are null for groups missing from the layout; those are skipped below and get no
        // click handler.
        val buttons = listOf(
            view?.findViewById<ConstraintLayout>(R.id.retail_group),
            view?.findViewById<ConstraintLayout>(R.id.food_group),
            view?.findViewById<ConstraintLayout>(R.id.fashion_group),
            view?.findViewById<ConstraintLayout>(R.id.service_group),
            view?.findViewById<ConstraintLayout>(R.id.medical_group),
            view?.findViewById<ConstraintLayout>(R.id.another_group)
        )

        buttons.forEach { set ->
            if (set != null) {
                // On a click the handler hides the keyboard, resets all six groups to unselected,
                // highlights the clicked group, then updates its icon and label, rebuilds the list
                // and records the type.
                val disposable = set.throttleClicks().subscribe {
                    // キーボードを閉じる
                    hideKeyboard(getRootActivity())

                    // すべてのカテゴリーをを初期状態にする
                    resetCategoryButtons()
                    // カテゴリーボタンを選択する
                    set.setBackgroundColor(getColor(R.color.kelleyGreen))

                    // Switching type rebuilds the list but leaves selectedItems as it is, so
                    // earlier ticks stay checked if the user returns to that type.
                    when(set.id){
                        R.id.retail_group -> {
                            set.findViewById<GlideImageView>(R.id.retail_image)
                                ?.setImageResource(R.mipmap.item_retail_white)
                            set.findViewById<TextView>(R.id.retail_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(retailCategories.toList())

                            categoryType = ShopCategoryType.Retail
                        }
                        R.id.food_group -> {
                            set.findViewById<GlideImageView>(R.id.food_image)
                                ?.setImageResource(R.mipmap.item_food_white)
                            set.findViewById<TextView>(R.id.food_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(foodCategories.toList())

                            categoryType = ShopCategoryType.Food
                        }
                        R.id.fashion_group -> {
                            set.findViewById<GlideImageView>(R.id.fashion_image)
                                ?.setImageResource(R.mipmap.item_fasion_white)
                            set.findViewById<TextView>(R.id.fashion_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(fashionCategories.toList())

                            categoryType = ShopCategoryType.Fashion
                        }
                        R.id.service_group -> {
                            set.findViewById<GlideImageView>(R.id.service_image)
                                ?.setImageResource(R.mipmap.item_servise_white)
                            set.findViewById<TextView>(R.id.service_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(serviceCategories.toList())

                            categoryType = ShopCategoryType.Service
                        }
                        R.id.medical_group -> {
                            set.findViewById<GlideImageView>(R.id.medical_image)
                                ?.setImageResource(R.mipmap.item_medical_white)
                            set.findViewById<TextView>(R.id.medical_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(medicalCategories.toList())

                            categoryType = ShopCategoryType.Medical
                        }
                        R.id.another_group -> {
                            set.findViewById<GlideImageView>(R.id.another_image)
                                ?.setImageResource(R.mipmap.item_another_white)
                            set.findViewById<TextView>(R.id.another_label)
                                ?.setTextColor(getColor(R.color.white))

                            setListItem(anotherCategories.toList())

                            categoryType = ShopCategoryType.Another
                        }
                    }
                }
                disposable.addTo(compositeDisposable)
            }
        }
    }

    /**
     * カテゴリーボタンをすべて未選択の表示に戻す
     */
    private fun resetCategoryButtons() {
        // 背景・アイコン・文字色を未選択の状態に設定
        view?.findViewById<ConstraintLayout>(R.id.retail_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        // Unselected styling is an ice background, a green icon and tea text, the reverse of the
        // selected styling set in setupCategoryButtons and initializeComponents3.
        view?.findViewById<GlideImageView>(R.id.retail_image)
            ?.setImageResource(R.mipmap.item_retail_green)
        view?.findViewById<TextView>(R.id.retail_label)
            ?.setTextColor(getColor(R.color.tea))

        view?.findViewById<ConstraintLayout>(R.id.food_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.food_image)
            ?.setImageResource(R.mipmap.item_food_green)
        view?.findViewById<TextView>(R.id.food_label)
            ?.setTextColor(getColor(R.color.tea))

        view?.findViewById<ConstraintLayout>(R.id.fashion_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.fashion_image)
            ?.setImageResource(R.mipmap.item_fasion_green)
        view?.findViewById<TextView>(R.id.fashion_label)
            ?.setTextColor(getColor(R.color.tea))

        view?.findViewById<ConstraintLayout>(R.id.service_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.service_image)
            ?.setImageResource(R.mipmap.item_servise_green)
        view?.findViewById<TextView>(R.id.service_label)
            ?.setTextColor(getColor(R.color.tea))

        view?.findViewById<ConstraintLayout>(R.id.medical_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.medical_image)
            ?.setImageResource(R.mipmap.item_medical_green)
        view?.findViewById<TextView>(R.id.medical_label)
            ?.setTextColor(getColor(R.color.tea))

        view?.findViewById<ConstraintLayout>(R.id.another_group)
            ?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.another_image)
            ?.setImageResource(R.mipmap.item_another_green)
        view?.findViewById<TextView>(R.id.another_label)
            ?.setTextColor(getColor(R.color.tea))
    }

    /**
     * カテゴリーリスト表示
     */
    private fun setListItem(categories: List<String>) {

        // チェックボックスリスト
        categoryAdapter = ShopNarrowingFragment.CategoryAdapter(
            getRootActivity(),
            0,
            categories,
            selectedItems
        )

        // A new adapter is built on every call, given the fragment's own selectedItems list rather
        // than a copy, and the click listener is replaced each time.
        view?.findViewById<ListView>(R.id.category_list)?.apply {
            adapter = categoryAdapter
            itemsCanFocus = true
            isVerticalScrollBarEnabled = false

            // The categories parameter is captured, so position indexes the list this adapter
            // shows. For example, with ["x", "y"], tapping position 1 while "y" is unticked adds
            // "y" and shows the on icon, and tapping again removes it. A row without itemChecker
            // changes nothing.
            onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->

                val checkedImageView = view.findViewById<GlideImageView>(R.id.itemChecker)
                if (checkedImageView != null) {
                    // 選択状態を切り替える
                    if (selectedItems.contains(categories[position])) {
                        checkedImageView.setImageResource(R.mipmap.item_checkbox_off)
                        selectedItems.remove(categories[position])
                    } else {
                        checkedImageView.setImageResource(R.mipmap.item_checkbox_on)
                        selectedItems.add(categories[position])
                    }
                }
            }

            // 画面タッチでキーボードを閉じる
            val disposable = this.hideKeyboardOnTouch().subscribe()
            // Each call to setListItem adds one more keyboard-hiding subscription on the list
            // view to compositeDisposable.
            disposable.addTo(compositeDisposable)
        }
    }

    /**
     * 前回の検索条件を復元
     */
    private fun restoreSearchState() {
        // 保持している値を表示する
        val keyWord = viewModel.listParams?.keyWord ?: ""
        // An empty saved keyword leaves the field as the layout has it.
        if (keyWord != "") {
            view?.findViewById<EditText>(R.id.keyWordEdit)?.setText(keyWord)
        }

        // 選択中のカテゴリーを復旧する
        val category = viewModel.listParams?.category ?: ""
        if (category != "") {
            // Saved selections are appended, not substituted; "A,B" adds "A" and "B". This runs
            // before the initial setListItem call in initializeComponents3.
            selectedItems.addAll(category.split(","))
        }
    }

    /**
     * override: 位置情報の利用開始処理
     */
    override fun startLocationUpdates() {
        // 位置情報の利用権限がある場合は利用開始する
        if (hasLocationPermission() && isLocationEnabled()) {
            // Without permission or with location turned off, no updates are requested and
            // currentCoord keeps the default coordinates from Constants.
            try {
                // 位置情報取得時のコールバックを設定
                setLocationCallback(object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        // 直前の座標を現在地として設定
                        val coord = result?.lastLocation
                        if (coord == null) {
                            return
                        } else {
                            // Each result overwrites currentCoord, so the finish button sends
                            // whichever fix arrived last.
                            currentCoord = LatLng(coord.latitude, coord.longitude)
                        }
                    }
                })
                // Looper.myLooper() delivers callbacks on the looper of the calling thread, here
                // the thread running onViewCreated, so currentCoord is written on that same
                // thread.
                fusedLocationClient().requestLocationUpdates(
                    locationRequest(),
                    locationCallback(),
                    Looper.myLooper()
                )
            } catch (e: SecurityException) {
                // スタックトレースは出力しない
            }
        }
    }

    /**
     * ホーム画面（QR表示）へ戻る
     */
    override fun check(): Boolean {
        // Replaces the root container with the home screen opened at the qrShow index, sliding in
        // from the left, and then returns false.
        getRootActivity().setRootContainer(
            HomeFragment().withArgument(HomeFragment.Argument(MainScreen.ScreenIndex.qrShow)),
            R.anim.slide_in_left,
            R.anim.slide_out_right
        )
        return false
    }

    /**
     * onDestroyView
     */
    override fun onDestroyView() {
        // clear() disposes every request, click and touch subscription, and unlike dispose() it
        // leaves the container usable, so subscriptions added after the view is recreated still
        // work.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching to the container, which the fragment framework
        // attaches on its own.
        return inflater.inflate(R.layout.shop_narrowing_fragment, container, false)
    }
}
