/*
 * Lists the shops that match the search stored in the shared ShopListViewModel and loads them into
 * a RecyclerView one page at a time as the user scrolls. setupViews, called from onViewCreated,
 * empties the adapter, attaches an EndlessScrollListener and starts the first load. The first
 * request goes through loadShopList with a page number. Once a response brings back a scroll_id,
 * later requests go through loadNextShopList with that id. Each response is appended to the
 * adapter's list. Tapping a row records the shop in the view model and opens ShopDetailFragment2.
 * Back replaces the root with HomeFragment on the shop search screen.
 */
package app.shop.map

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ConditionCheck
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext
import app.home.HomeFragment.ScreenIndex
import app.home2.HomeFragment
import app.scroll.EndlessScrollListener
import app.util.click
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.setContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.application.setRootContainer
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

class ShopResultFragment: Fragment(), ConditionCheck {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The adapter holds this fragment so that row taps can call goToDetail.
     */
    var adapter = ShopResultAdapter(listOf(), this)

    /**
     * Scoped to rootContext, so the detail screen gets the same instance with the same listParams
     * and selected shop.
     */
    val viewModel: ShopListViewModel by lazy {
        ViewModelProvider(rootContext).get(ShopListViewModel::class.java)
    }

    private val pageSize = 30
    /**
     * Sent with the first-page request and then raised by one, so the first request asks for page
     * 1 and page becomes 2.
     */
    private var page = 1
    /**
     * An empty value means no continuation id yet, so loadResults sends a first-page request.
     */
    private var scrollId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.logScreenView(PageName.shopResult.rawValue)

        setupViews()
    }

    fun goToDetail (data: ShopListModel) {
        val nextFragment = ShopDetailFragment()
        nextFragment.arguments = Bundle().apply {
            putString("shop_id",data.shop_id)
        }

        // ShopDetailFragment2 is created without arguments, so the shared view model carries the
        // chosen id to it.
        viewModel.selectShop(data.shop_id)


        rootContext.setContainerOnMe(ShopDetailFragment2(), R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Back leaves the results for a new HomeFragment on the search screen and returns false.
     */
    override fun check(): Boolean {
        rootContext.setRootContainer(
            HomeFragment().withArgument(
                HomeFragment.Argument(
                    ScreenIndex.shopSearch
                )
            ), R.anim.slide_in_left, R.anim.slide_out_right)
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.shop_result_fragment, container, false)
    }

    private fun setupViews () {
        view?.findViewById<Toolbar>(R.id.shop_result_toolbar)?.setNavigationOnClickListener {
            check()
        }
        clearResults()



        rootContext.findViewById<RecyclerView>(R.id.result_list)?.apply {
            setHasFixedSize(true)
            val layout = LinearLayoutManager(context)
            layoutManager = layout
            adapter = this@ShopResultFragment.adapter
            // Old listeners are removed first so that a repeated setup does not stack listeners
            // that each start a load.
            clearOnScrollListeners()
            addOnScrollListener(
                EndlessScrollListener(layout) { loadResults() }
            )
        }
        loadResults()
    }

    private fun clearResults () {
        adapter.list = listOf()
    }
    private fun loadResults() {
        // Example: the first call asks for page 1, and if the response has a null scroll_id then
        // scrollId stays empty. The next scroll then sends another first-page request, this time
        // for page 2.
        if (scrollId == "") {
            //init
            viewModel.loadShopList(viewModel.listParams?.lat?.toFloat(),
                viewModel.listParams?.lng?.toFloat(),
                null,
                viewModel.listParams?.keyWord ?: "",
                viewModel.listParams?.category ?: "",
                "",
                pageSize,
                page++,
                {
                    viewModel.shopListResponse?.let {
                        // count is a String, so "0" means no results, and a null response also
                        // hides the labels.
                        if (it.summary.count != "0") {
                            it.summary.count?.let { count -> updateResultLabel(count) }
                            appendShopList(it)
                            scrollId = it.paging.scroll_id ?: ""
                        } else {
                            hideLabels()
                        }
                    }
                        ?: hideLabels()
                })
        } else {
            // Follow-up pages send only the continuation id, not the keyword, category or
            // location.
            viewModel.loadNextShopList(scrollId) {
                viewModel.shopListResponse?.let { appendShopList(it) }
            }
        }
    }


    private fun appendShopList(response: ShopListResponse) {
        // The size is read before the list is replaced so the start and the number of added rows
        // can both be passed on. For example, 30 rows plus 30 more gives (30, 30).
        val itemCount = adapter.list.count()
        adapter.list = (adapter.list + response.data)
        adapter.notifyItemRangeInserted(itemCount, adapter.list.count() - itemCount)
    }

    private fun hideLabels() {
        view?.findViewById<TextView>(R.id.keyword_label)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.result_label)?.visibility = View.GONE
        // Hides the keyword and count labels and shows the empty label with its formatted message
        // instead.
        view?.findViewById<TextView>(R.id.empty_label).apply {
            this?.text = getFormattedString(R.string.msg332,getString2(R.string.msg261))
            this?.visibility = View.VISIBLE
        }
    }

    /**
     * Example: for keyword cafe and total "12", the keyword label shows "cafe and the result label
     * shows "の followed by msg237 formatted with 12. With an empty keyword only the formatted
     * count is shown.
     */
    private fun updateResultLabel(totalNum: String) {
        val resultText = StringBuilder()

        viewModel.listParams?.keyWord?.let {
            if (it.isNotEmpty()) {
                view?.findViewById<TextView>(R.id.keyword_label)?.text = "\"$it"
                resultText.append("\"の")
            }
        }
        resultText.append(getFormattedString(R.string.msg237, totalNum))

        view?.findViewById<TextView>(R.id.result_label)?.text = resultText.toString()
    }


    class ShopResultAdapter(
        var list: List<ShopListModel>,
        private  val shopResultFragment: ShopResultFragment
    ): RecyclerView.Adapter<ShopResultAdapter.ShopResultViewHolder>() {

        override fun getItemCount(): Int {
            return list.count()
        }

        private val disposables = CompositeDisposable()
        override fun getItemId(position: Int): Long {
            // Every row reports id 0.
            return 0L
        }

        override fun onBindViewHolder(holder: ShopResultViewHolder, position: Int) {
            val drawableId = R.mipmap.item_no_image
            // A null or empty thumbnail shows the local no-image picture. Otherwise the URL is
            // loaded with that same picture passed for both drawable arguments.
            if (list[position].shop_image?.thumbnail=="" || list[position].shop_image?.thumbnail == null ) {
                holder.shopImage.setGlideImageLocal(R.mipmap.item_no_image)
            }else {
                holder.shopImage.loadUrl(
                    list[position].shop_image?.thumbnail ?: "",
                    drawableId,
                    drawableId
                )
            }
            holder.shopCategory.text = list[position].category
            holder.shopName.text = list[position].name

            // A new click subscription is added to the adapter's disposables on each bind. It uses
            // the position from bind time to pick the row's shop.
            holder.itemView.click().subscribe {
                shopResultFragment.goToDetail(list[position])
            }.addTo(disposables)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopResultViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.shop_result_table, parent, false)
            return ShopResultViewHolder(v)
        }

        override fun onViewRecycled(holder: ShopResultViewHolder) {
            // Clearing the image on recycle stops a reused row from showing the previous shop's
            // picture while a new one loads.
            holder.shopImage?.clearImage()
            super.onViewRecycled(holder)
        }

        /**
         * The row's three views are looked up once when the holder is made, not again on every
         * bind.
         */
        class ShopResultViewHolder ( view: View): RecyclerView.ViewHolder(view) {
            val shopImage = view.findViewById<GlideImageView>(R.id.shopImage)
            val shopCategory = view.findViewById<TextView>(R.id.shopCategory)
            val shopName = view.findViewById<TextView>(R.id.ShopName)
        }

    }
}
