/*
 * Lets the user narrow the shop map by a keyword and by categories within one of six category
 * types, then stores the result in a view model shared with the activity and returns to the map.
 * On view creation it reads the coordinates from its arguments and requests the shop categories.
 * Only when that request succeeds are the per-type lists filled and initializeComponents run,
 * which binds the buttons, restores earlier conditions and enables the narrowing button.
 * selectedCategoryType and selectedItems are the working state: category buttons change the type
 * and rebuild the list, and list taps toggle entries in selectedItems, which the adapter reads
 * when drawing rows. Every Rx subscription goes into disposables, which is cleared when the view
 * is destroyed.
 */
package app.shop.map

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.base.ConditionCheck
import app.context.getColor
import app.context.getRootActivity
import app.context.hideKeyboard
import app.context.localizable as localizedString
import app.home2.HomeFragment
import app.home.HomeFragment as MainScreen
import app.util.hideKeyboardOnTouch
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.application.showAlert
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

/**
 * 加盟店絞り込みのFragment
 */
class ShopNarrowingFragment : Fragment(), ConditionCheck {

    // 最新の緯度
    private var latestLat = 0.0

    // 最新の経度
    private var latestLng = 0.0

    // カテゴリリストのアダプタ
    private lateinit var itemAdapter: CategoryAdapter

    // Rx
    private val disposables = CompositeDisposable()

    // viewModel
    private val viewModel : ShopListViewModel by lazy {
        // Scoped to the root activity rather than this fragment, so the list parameters outlive
        // this screen and are read back by restoreSearchState and check the next time it opens.
        ViewModelProvider(getRootActivity()).get(
            ShopListViewModel::class.java
        )
    }

    // 選択されたカテゴリ
    private val selectedItems  = ArrayList<String>()

    // カテゴリ種別
    private var selectedCategoryType: ShopCategoryType = ShopCategoryType.Retail

    // 小売店カテゴリリスト
    private val retailCategoryList = ArrayList<String>()

    // 飲食店カテゴリリスト
    private val foodCategoryList = ArrayList<String>()

    // ファッション（被服・小物）カテゴリリスト
    private val fashionCategoryList = ArrayList<String>()

    // サービスカテゴリリスト
    private val serviceCategoryList = ArrayList<String>()

    // 医療・介護カテゴリリスト
    private val medicalCategoryList = ArrayList<String>()

    // その他カテゴリリスト
    private val anotherCategoryList = ArrayList<String>()

    // MARK : - OnCreate時の処理
    /**
     * OnCreate時の処理
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.shop_narrowing_fragment, container, false)

    /**
     * View生成後の処理
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ページ名をセットする
        AnalyticsTracker.logScreenView(PageName.shopNarrowing.rawValue)
        // 戻るボタンの処理
        getRootActivity().findViewById<Toolbar>(R.id.shop_narrowing_toolbar)?.setNavigationOnClickListener { check() }
        // ボタンを無効化
        view.findViewById<LeafButton>(R.id.narrowingButton)?.isEnabled = false
        // 経度緯度をセットする
        arguments?.run {
            // Bundle.getDouble returns 0.0 for a missing key, so without arguments both
            // coordinates stay at 0.0.
            latestLat = getDouble("latestLat")
            latestLng = getDouble("latestLng")
        }
        // 加盟店カテゴリを取得する
        ApiService.getShopCategory().subscribe({
            // レスポンスが成功した場合
            // それぞれのカテゴリにカテゴリをセットする
            it.data.forEach { model ->
                when (model.category_type) {
                    // Each entry is sorted by comparing its category_type with six localized
                    // strings, in the order retail, food, fashion, service, medical, other. An
                    // entry matching none of them is dropped. The lists only grow here, so they
                    // are filled once per view creation.
                    localizedString(R.string.msg254) -> retailCategoryList.add(model.category)
                    localizedString(R.string.msg255) -> foodCategoryList.add(model.category)
                    localizedString(R.string.msg256) -> fashionCategoryList.add(model.category)
                    localizedString(R.string.msg257) -> serviceCategoryList.add(model.category)
                    localizedString(R.string.msg258) -> medicalCategoryList.add(model.category)
                    localizedString(R.string.msg259) -> anotherCategoryList.add(model.category)
                }
            }
            // コンポーネントを初期化する
            initializeComponents()
        },{
            // レスポンスが失敗した場合
            // エラーダイアログを表示
            (it as? BankPayErrorResponse)?.let { error  ->
                getRootActivity().showAlert(message = error.error_detail_message)
            }
        }).addTo(disposables)
        // キーボードを隠す処理
        view.hideKeyboardOnTouch().subscribe().addTo(disposables)
    }

    /**
     * View破棄時の処理
     */
    override fun onDestroyView() {
        // 購読を解除する
        disposables.clear()
        // clear() disposes the current subscriptions but keeps the CompositeDisposable usable, so
        // a recreated view can add new subscriptions to the same field.
        super.onDestroyView()
    }

    // MARK: - ConditionCheck
    /**
     * 戻るボタン処理
     */
    override fun check(): Boolean {
        // 保存済みのキーワードとカテゴリで条件を更新し、画面を戻す
        val keyword = viewModel.listParams?.keyWord ?: ""
        // Reuses the keyword and category already saved in the view model, so leaving with the
        // back button discards edits made on this screen and keeps the previous conditions. It
        // also resends the latest coordinates.
        val category = viewModel.listParams?.category ?: ""
        viewModel.setShopListParams(lat = latestLat, lng = latestLng, keyWord = keyword, category = category)
        showShopMap()
        // Runs showShopMap before returning false, so the screen change does not depend on the
        // caller handling the return value.
        return false
    }

    // MARK: - Method
    /**
     * コンポーネントを初期化する
     */
    private fun initializeComponents() {
        // 戻るボタンの処理
        getRootActivity().findViewById<Toolbar>(R.id.shop_narrowing_toolbar)?.setNavigationOnClickListener { check() }
        // リセットボタンの文言
        getRootActivity().findViewById<TextView>(R.id.header_right_button)?.text = localizedString(R.string.msg249)
        // リセットボタンを押した場合のアクション
        getRootActivity().findViewById<TextView>(R.id.header_right_button)?.apply {
            // Reset clears the keyword field and every selected category, then rebuilds the list
            // for the current type so no row shows a checkmark. It leaves selectedCategoryType and
            // the highlighted category button unchanged.
            throttleClicks()
                .subscribe {
                    // キーワードを空に
                    view?.findViewById<EditText>(R.id.keyWordEdit)?.text?.clear()
                    // 選択されたアイテムを初期化
                    selectedItems.clear()
                    // カテゴリ種別ごとにリストのアイテムを更新する
                    when (selectedCategoryType) {
                        ShopCategoryType.Retail -> setListItem(retailCategoryList.toList())
                        ShopCategoryType.Food -> setListItem(foodCategoryList.toList())
                        ShopCategoryType.Fashion -> setListItem(fashionCategoryList.toList())
                        ShopCategoryType.Service -> setListItem(serviceCategoryList.toList())
                        ShopCategoryType.Medical -> setListItem(medicalCategoryList.toList())
                        ShopCategoryType.Another -> setListItem(anotherCategoryList.toList())
                    }
                    // キーボードを隠して、フォーカスを解除
                    val inputMethodManager = context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    // Hides the soft keyboard using this header button's window token, then drops
                    // focus from the button.
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // カテゴリボタンにクリックイベントを設定
        bindCategoryButtons()
        // これまで検索・絞り込みを行っていた場合、その状態を復元する
        restoreSearchState()
        // キーワード入力欄のフォーカスアクション
        view?.findViewById<EditText>(R.id.keyWordEdit)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // キーボードを隠す
                hideKeyboard(getRootActivity())
            }
        }
        // カテゴリタイプを更新
        selectedCategoryType = viewModel.listParams?.categoryType ?: ShopCategoryType.Retail
        // restoreSearchState has already refilled selectedItems at this point, so the first list
        // built here draws restored checkmarks. For example, a saved category "A,B" shows rows A
        // and B checked when they belong to the restored type. Only the restored type's button is
        // given the active styling here.
        when (selectedCategoryType) {
            ShopCategoryType.Retail -> {
                setListItem(retailCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.retail_group)?.setBackgroundColor(
                    getColor(R.color.kelleyGreen)
                )
                view?.findViewById<GlideImageView>(R.id.retail_image)?.setImageResource(R.mipmap.item_retail_white)
                view?.findViewById<TextView>(R.id.retail_label)?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Food -> {
                setListItem(foodCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.food_group)?.setBackgroundColor(
                    getColor(R.color.kelleyGreen)
                )
                view?.findViewById<GlideImageView>(R.id.food_image)?.setImageResource(R.mipmap.item_food_white)
                view?.findViewById<TextView>(R.id.food_label)?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Fashion -> {
                setListItem(fashionCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.fashion_group)?.setBackgroundColor(
                    getColor(R.color.kelleyGreen)
                )
                view?.findViewById<GlideImageView>(R.id.fashion_image)?.setImageResource(R.mipmap.item_fasion_white)
                view?.findViewById<TextView>(R.id.fashion_label)?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Service -> {
                setListItem(serviceCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.service_group)?.setBackgroundColor(
                    getColor(R.color.kelleyGreen)
                )
                view?.findViewById<GlideImageView>(R.id.service_image)?.setImageResource(R.mipmap.item_servise_white)
                view?.findViewById<TextView>(R.id.service_label)?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Medical -> {
                setListItem(medicalCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.medical_group)?.setBackgroundColor(
                    getColor(R.color.kelleyGreen)
                )
                view?.findViewById<GlideImageView>(R.id.medical_image)?.setImageResource(R.mipmap.item_medical_white)
                view?.findViewById<TextView>(R.id.medical_label)?.setTextColor(getColor(R.color.white))
            }
            ShopCategoryType.Another -> {
                setListItem(anotherCategoryList.toList())
                view?.findViewById<ConstraintLayout>(R.id.another_group)
                    ?.setBackgroundColor(getColor(R.color.kelleyGreen))
                view?.findViewById<GlideImageView>(R.id.another_image)?.setImageResource(R.mipmap.item_another_white)
                view?.findViewById<TextView>(R.id.another_label)?.setTextColor(getColor(R.color.white))
            }
        }
        // 絞り込みするボタンを活性化
        view?.findViewById<LeafButton>(R.id.narrowingButton)?.run {
            // The button is disabled in onViewCreated and enabled only here, so narrowing cannot
            // happen until the category request has succeeded.
            isEnabled = true
            setBackgroundColor(getColor(R.color.kelleyGreen))
            // When tapped, the button reads the trimmed keyword and the current
            // selectedCategoryType at that moment, not at bind time.
            throttleClicks()
                .subscribe {
                    // キーワード
                    val keyword =  view?.findViewById<EditText>(R.id.keyWordEdit)?.text?.toString()?.trim() ?: ""
                    // カテゴリ種別はすでにセットされている
                    // カテゴリリスト（カンマ区切り）
                    val builder = StringBuilder()
                    // Joins the selections with commas and no separator before the first. ["A",
                    // "B"] gives "A,B", one item gives "A", and an empty selection gives "". Items
                    // keep the order they were tapped in, and items checked under another type are
                    // included too.
                    for (item in selectedItems) {
                        if (builder.isNotEmpty()) builder.append(",")
                        builder.append(item)
                    }
                    val categoryList = builder.toString()
                    // Arguments are positional: latitude, longitude, keyword, category type, then
                    // the joined category list.
                    viewModel.setShopListParams(latestLat,latestLng, keyword, selectedCategoryType, categoryList)
                    showShopMap()
                }
                .addTo(disposables)
        }
        // ビューにキーボードを隠すリスナーを適用する
        view?.run {
            hideKeyboardOnTouch().subscribe().addTo(disposables)
        }
    }

    /**
     * カテゴリボタンの処理をバインドする
     */
    private fun bindCategoryButtons() {
        // Fetched once and shared by all six click handlers below, each of which uses it to hide
        // the keyboard after switching type.
        val inputMethodManager = context?.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        // 小売ボタン
        view?.findViewById<ConstraintLayout>(R.id.retail_group)?.run {
            throttleClicks()
                .subscribe {
                    // Resets all six buttons to the inactive style first, then highlights this
                    // one, so only the tapped button looks active. selectedItems is not cleared,
                    // so selections made under another type are kept and still submitted.
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.retail_image)?.setImageResource(R.mipmap.item_retail_white)
                    findViewById<AppCompatTextView>(R.id.retail_label)?.setTextColor(getColor(R.color.white))
                    // The list is rebuilt before selectedCategoryType changes. setListItem does
                    // not read the type, so this order has no effect on the result.
                    setListItem(retailCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Retail
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // 飲食ボタン
        view?.findViewById<ConstraintLayout>(R.id.food_group)?.run {
            // Same sequence as the retail handler, for the food type and its views.
            throttleClicks()
                .subscribe {
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.food_image)?.setImageResource(R.mipmap.item_food_white)
                    findViewById<AppCompatTextView>(R.id.food_label)?.setTextColor(getColor(R.color.white))
                    setListItem(foodCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Food
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // ファッションボタン
        view?.findViewById<ConstraintLayout>(R.id.fashion_group)?.run {
            // Same sequence as the retail handler, for the fashion type. The icon resources use
            // the item_fasion spelling.
            throttleClicks()
                .subscribe {
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.fashion_image)?.setImageResource(R.mipmap.item_fasion_white)
                    findViewById<AppCompatTextView>(R.id.fashion_label)?.setTextColor(getColor(R.color.white))
                    setListItem(fashionCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Fashion
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // サービスボタン
        view?.findViewById<ConstraintLayout>(R.id.service_group)?.run {
            // Same sequence as the retail handler, for the service type. The icon resources use
            // the item_servise spelling.
            throttleClicks()
                .subscribe {
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.service_image)?.setImageResource(R.mipmap.item_servise_white)
                    findViewById<AppCompatTextView>(R.id.service_label)?.setTextColor(getColor(R.color.white))
                    setListItem(serviceCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Service
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // 医療・介護ボタン
        view?.findViewById<ConstraintLayout>(R.id.medical_group)?.run {
            // Same sequence as the retail handler, for the medical type and its views.
            throttleClicks()
                .subscribe {
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.medical_image)?.setImageResource(R.mipmap.item_medical_white)
                    findViewById<AppCompatTextView>(R.id.medical_label)?.setTextColor(getColor(R.color.white))
                    setListItem(medicalCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Medical
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
        // その他ボタン
        view?.findViewById<ConstraintLayout>(R.id.another_group)?.run {
            // Same sequence as the retail handler, for the other type and its views.
            throttleClicks()
                .subscribe {
                    resetCategoryButtons()
                    setBackgroundColor(getColor(R.color.kelleyGreen))
                    findViewById<GlideImageView>(R.id.another_image)?.setImageResource(R.mipmap.item_another_white)
                    findViewById<AppCompatTextView>(R.id.another_label)?.setTextColor(getColor(R.color.white))
                    setListItem(anotherCategoryList.toList())
                    selectedCategoryType = ShopCategoryType.Another
                    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    clearFocus()
                }
                .addTo(disposables)
        }
    }

    /**
     * カテゴリボタンをリセットする
     */
    private fun resetCategoryButtons() {
        // 小売ボタン
        view?.findViewById<ConstraintLayout>(R.id.retail_group)?.setBackgroundColor(getColor(R.color.ice))
        // The inactive style is an ice background, a green icon and tea text. It is the
        // counterpart of the kelleyGreen background, white icon and white text that the click
        // handlers and initializeComponents apply to the active button.
        view?.findViewById<GlideImageView>(R.id.retail_image)?.setImageResource(R.mipmap.item_retail_green)
        view?.findViewById<AppCompatTextView>(R.id.retail_label)?.setTextColor(getColor(R.color.tea))
        // 飲食ボタン
        view?.findViewById<ConstraintLayout>(R.id.food_group)?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.food_image)?.setImageResource(R.mipmap.item_food_green)
        view?.findViewById<AppCompatTextView>(R.id.food_label)?.setTextColor(getColor(R.color.tea))
        // ファッションボタン
        view?.findViewById<ConstraintLayout>(R.id.fashion_group)?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.fashion_image)?.setImageResource(R.mipmap.item_fasion_green)
        view?.findViewById<AppCompatTextView>(R.id.fashion_label)?.setTextColor(getColor(R.color.tea))
        // サービスボタン
        view?.findViewById<ConstraintLayout>(R.id.service_group)?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.service_image)?.setImageResource(R.mipmap.item_servise_green)
        view?.findViewById<AppCompatTextView>(R.id.service_label)?.setTextColor(getColor(R.color.tea))
        // 医療・介護ボタン
        view?.findViewById<ConstraintLayout>(R.id.medical_group)?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.medical_image)?.setImageResource(R.mipmap.item_medical_green)
        view?.findViewById<AppCompatTextView>(R.id.medical_label)?.setTextColor(getColor(R.color.tea))
        // その他ボタン
        view?.findViewById<ConstraintLayout>(R.id.another_group)?.setBackgroundColor(getColor(R.color.ice))
        view?.findViewById<GlideImageView>(R.id.another_image)?.setImageResource(R.mipmap.item_another_green)
        view?.findViewById<AppCompatTextView>(R.id.another_label)?.setTextColor(getColor(R.color.tea))
    }

    /**
     * リストアイテムを設定する
     */
    private fun setListItem(items: List<String>) {
        // アダプタを生成
        itemAdapter = CategoryAdapter(getRootActivity(), 0, items, selectedItems)
        // A new adapter is made for every rebuild, but it is attached only while the fragment has
        // a view. Without one, the method returns before any listener is set.
        val listView = view?.findViewById<ListView>(R.id.category_list) ?: return
        // アダプタをセット
        listView.adapter = itemAdapter
        // アイテムにフォーカス可能にする
        listView.itemsCanFocus = true
        // スクロールバーの表示を消す
        listView.isVerticalScrollBarEnabled = false
        // 項目クリック時のリスナーをセット
        listView.setOnItemClickListener {_, view, position, _ ->
            val checker = view.findViewById<GlideImageView>(R.id.itemChecker) ?: return@setOnItemClickListener
            // The checker image of the tapped row is switched directly while the shared
            // selectedItems list is updated. Later redraws by the adapter then show the same
            // state. For example, with items ["A", "B"] and selectedItems ["B"], tapping position
            // 0 adds "A" and tapping position 1 removes "B".
            if (selectedItems.contains(items[position])) {
                // カテゴリを選択したリストから除外
                checker.setImageResource(R.mipmap.item_checkbox_off)
                selectedItems.remove(items[position])
            } else {
                // カテゴリを選択したリストに追加
                checker.setImageResource(R.mipmap.item_checkbox_on)
                selectedItems.add(items[position])
            }
        }
        //リストビューにキーボードを隠すリスナーを適用する
        listView.hideKeyboardOnTouch().subscribe().addTo(disposables)
    }

    /**
     * 検索・絞り込みの状態を復元する
     */
    private fun restoreSearchState() {
        //キーワードテキストの復元
        val keyword = viewModel.listParams?.keyWord ?: ""
        // The field is filled only when a non-empty keyword was saved, so an empty saved keyword
        // leaves any existing text alone.
        if (keyword != "") {
            view?.findViewById<EditText>(R.id.keyWordEdit)?.setText(viewModel.listParams?.keyWord ?: "")
        }
        //カテゴリの復元
        val category = viewModel.listParams?.category ?: ""
        if (category != "") {
                // Splits the saved comma list back into entries, reversing the join in the
                // narrowing handler: "A,B" adds "A" and "B". It appends to selectedItems without
                // clearing it first.
                selectedItems.addAll((viewModel.listParams?.category ?: "").split(","))
        }
    }

    /**
     * 加盟店マップ画面へ遷移する
     */
    private fun showShopMap() {
        // Replaces the root container with the home screen opened on its shop map index, sliding
        // in from the top and out to the bottom. This fragment is thereby removed, which ends its
        // view and clears its subscriptions.
        getRootActivity().setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(
                    MainScreen.ScreenIndex.shopMap
                )
            ), R.anim.slide_in_top, R.anim.slide_out_bottom
        )
    }

    // MARK: - CategoryAdapter
    /**
     * カテゴリリスト用
     */
    internal class CategoryAdapter(context: Context, resource: Int, objects: List<String>, private val selectedItems: ArrayList<String>) :
        ArrayAdapter<String>(context, resource, objects) {

        /**
         * Created once per adapter from the adapter's context and reused for every row inflated in
         * getView.
         */
        private val inflater = LayoutInflater.from(context)

        /**
         * Rows are inflated with a null parent, which this annotation allows. The resource id
         * passed to ArrayAdapter is not used because getView builds every row itself.
         */
        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = getItem(position)
            //inflaterからリストのレイアウトを取得
            val view = convertView ?: inflater.inflate(R.layout.category_listview, null)
            // A reused convertView is used as is, and only a new row is inflated. Each bind
            // therefore has to set both the text and the checker image, since a recycled row still
            // shows its previous item.
            val textView = view?.findViewById<TextView>(R.id.itemText) as TextView
            //リストのテキストにカテゴリの内容を設定
            textView.text = item
            val checker = view.findViewById<GlideImageView>(R.id.itemChecker) ?: return view
            // Reads the same selectedItems list that the fragment's click listener and reset
            // change. A row is checked whenever its text is in that list, whichever category type
            // it was selected under.
            if (selectedItems.contains(item ?: "")) {
                checker.setImageResource(R.mipmap.item_checkbox_on)
            } else {
                checker.setImageResource(R.mipmap.item_checkbox_off)
            }
            // A row layout without an itemChecker view is returned earlier, with only its text
            // set.
            return view
        }
    }
}
