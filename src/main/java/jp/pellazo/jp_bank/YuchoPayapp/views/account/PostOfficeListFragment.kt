/*
 * Lists the post offices that match a search text and lets the user pick one. Result pages are
 * fetched from ApiService, and the XML in each response is parsed into models that are appended to
 * the RecyclerView adapter. While a request is pending, the fragment from DialogHolder.getDialog()
 * is put over the activity. handleResponse decides whether to fetch again at once, or to restart
 * from page 1 with isCompletedJpNetwork set once the page counter passes the page count. Dealer
 * numbers already listed are remembered, so repeats are dropped. A row tap enables the select
 * button, which stores the choice in the activity-scoped PostOfficeParamsViewModel and closes the
 * screen.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.ConditionCheck
import app.holder.DialogHolder
import app.scroll.EndlessScrollListener
import app.context.getColor
import app.context.toFormattedString as getFormattedString
import app.context.localizable as getString2
import app.context.rootContext as rootActivity
import app.context.supportFragmentManager as rootFragmentManager
import app.util.throttleClicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.application.removeContainerOnMe
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton
import jp.pellazo.jp_bank.YuchoPayapp.constants.PageName
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.PostOfficeDataModel
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.PostOfficeResponse
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.XmlTagName
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.utils.AnalyticsTracker

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import java.io.StringReader

import kotlin.math.ceil

class PostOfficeListFragment() : Fragment(), ConditionCheck {

    companion object {
    }


    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Properties
     * ------------------------------------------------------------------------------------------------------------------------ */

    private var isCompletedJpNetwork: Boolean = false
    /**
     * Tracks whether lazyFragment has been added, so loadPage adds it only once and onStop removes it
     * only if present.
     */
    private var isResultsShown: Boolean = false
    /**
     * Holds the page requests and the select-button click subscription. onDestroyView clears it,
     * so their callbacks stop with the view.
     */
    private val disposables = CompositeDisposable()

    /**
     * The adapter keeps a back reference to this fragment for setSelectedPosition and
     * setCommitEnabled. The setter is private, so the RecyclerView and onSelectClick share this
     * one instance.
     */
    var adapter : PostOfficeAdapter = PostOfficeAdapter(listOf(), this)
        private set

    /**
     * Filled from the "searchText" argument in onViewCreated. It is sent with every request and
     * quoted in the result label.
     */
    var searchText = ""
    /**
     * A value of -1 means no total is known yet. Only the first total reported is kept. While it
     * is still -1, the page check in handleResponse gives ceil(-1/30.0) = 0, which is below any
     * page value.
     */
    private var totalCount = -1
    /**
     * Holds the dealer numbers of every row added so far, across pages and both runs. parseXml
     * hides an item whose number is already here, and clearItems leaves this list untouched.
     */
    private val dealerNumbers = ArrayList<String>()

    /**
     * The page to request next. loadPage sends the current value and then increments it, so after
     * page 2 is sent this holds 3.
     */
    private var page = 1
    /**
     * Created on first use. The same instance is added by showResults and removed by hideResults
     * and onStop.
     */
    private val lazyFragment: Fragment by lazy { DialogHolder.getDialog() }


    /* ------------------------------------------------------------------------------------------------------------------------ *
     *
     * Privates
     * ------------------------------------------------------------------------------------------------------------------------ */

    private fun closeScreen() {

        // fragmentManager is null once the fragment is detached, and the ?. then skips the pop.
        fragmentManager?.popBackStack()

        rootActivity.removeContainerOnMe(this, 0, R.anim.slide_out_bottom)
    }

    /**
     * Takes a parsed page and picks one of three outcomes: show empty, fetch more at once, or
     * stop. Example: with totalCount 75 there are ceil(75/30.0) = 3 pages. After page 3 is sent,
     * page is 4, so 3 < 4 starts the second run.
     */
    private fun handleResponse(response: PostOfficeResponse) {

        val res     = response.data.res_xml
        val before  = adapter.items.size
        val models  = parseXml(res)

        // List + builds a new list, so the items are replaced rather than changed in place. Only
        // the new range is notified. For example, before 10 and after 25 inserts 15 rows at
        // position 10.
        adapter.items += models

        val after       = adapter.items.size
        adapter.notifyItemRangeInserted(before, after - before)
        // When this is true, hideResults runs at the end. When false, the overlay stays because
        // another request has just been sent.
        var showResults: Boolean

        // There are no rows at all across the loaded pages. The total is recorded as 0 if none was
        // known yet. Only on the second run is the zero label shown and the searchResult text
        // blanked.
        if (after == 0) {
            setTotalCount("0")

            if (isCompletedJpNetwork) {
                showZeroLabel()

                view?.apply {
                    findViewById<TextView>(R.id.searchResult)?.apply {
                        text       = ""
                    }
                }
            }
            showResults = true
        }else if (after in 1..10 && !res.contains("item_not_found")) {
            // Few results so far: request the next page right away
            loadPage()
            // The overlay stays up, since the request above is still pending.
            showResults = false
        }else {
            // More than ten rows, or the raw XML says "item_not_found". Further pages now come
            // only from scrolling.
            showResults = true
        }
        //isCountEnd
        if (ceil(totalCount / 30.toDouble()).toInt() < page && !isCompletedJpNetwork) {
            // All pages read: start again from page 1 with the JP network flag set
            isCompletedJpNetwork = true
            // This check runs after the branches above and can turn showResults back to false.
            // totalCount keeps its first value, because setTotalCount ignores later ones.
            page  = 1

            loadPage()
            showResults = false
        }

        if (showResults) {
            hideResults()
        }
    }

    private fun onNavigationClick(view: View) {
        closeScreen()
    }
    /**
     * The button is enabled only after a row tap, so a selection exists. An empty or non-numeric
     * dealer number shorter than six characters would make toInt throw.
     */
    private fun onSelectClick(button: LeafButton) {

        val officeName  = adapter.selectedPostOfficeName
        val _dealerNum  = adapter.selectedDealerNo

        // rootView is the top of the window's view hierarchy, so these lookups can reach views
        // outside this fragment's layout. Each block is skipped if its view is absent.
        button.rootView.findViewById<AppCompatTextView>(R.id.routePostOffice)?.apply {
            // A short number is zero-padded only for display, so "123" shows as "000123". The view
            // model still gets the unpadded value.
            val dealerNum   = if (_dealerNum.length < 6) "%06d".format(_dealerNum.toInt()) else _dealerNum
            this.text = "${officeName}\n[${dealerNum}]"
        }

        button.rootView.findViewById<ConstraintLayout>(R.id.routeSelectedGroup)?.apply {
            this.visibility = View.VISIBLE
        }

        // Save to view model
        ViewModelProvider(rootActivity).get(PostOfficeParamsViewModel::class.java).updatePostOfficeParams(officeName, _dealerNum)

        // Close
        closeScreen()

    }

    /**
     * No notify is sent. setupViews calls this before the adapter is attached to the RecyclerView.
     */
    private fun clearItems() {
        adapter.items = listOf()
    }

    /**
     * Requests the current page and advances page. The subscription goes into disposables, which
     * onDestroyView clears.
     */
    private fun loadPage() {

        // The overlay is added only once. Later calls while it is up just send another request.
        if (!this.isResultsShown) {
            this.showResults()
        }

        //loadPage
        val subscription = ApiService.searchPostOffices(searchText, page++, isCompletedJpNetwork)
            .subscribe ( { onPostOfficesLoaded(it) }, { onLoadError(it) } )
        subscription.addTo(disposables)
    }

    private fun onPostOfficesLoaded(response: PostOfficeResponse) {
        handleResponse(response)
    }

    /**
     * The error is dropped, and only the overlay is removed. page has already been advanced, so
     * the failed page is not requested again.
     */
    private fun onLoadError(e: Throwable) {
        if (isResultsShown) {
            hideResults()
        }
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Parse Methods
     * ------------------------------------------------------------------------------------------------------------------------ */

    private fun parseXml(xml: String): List<PostOfficeDataModel> {

        // currentTag holds the last opened tag, so each TEXT event goes into that tag's field. The
        // fields reset at each item start tag, and a model is added at its end tag unless the item
        // is hidden. Any exception stops the walk, and the models collected so far are returned.
        val models = ArrayList<PostOfficeDataModel>()

        try {
            val factory = XmlPullParserFactory.newInstance()
            val parser  = factory.newPullParser()

            parser.setInput(StringReader(xml))

            var eventType   = parser.eventType
            // Cleared by a repeated dealer number or by a jpBankClass of "02". It is reset to true
            // at every item start.
            var isVisible   = true
            var currentTag  = ""

            var address     = ""
            var networkName = ""
            var bankName    = ""
            var dealerNo    = ""
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when {
                    eventType == XmlPullParser.START_TAG -> {
                        currentTag = parser.name

                        // The reset stops an item that lacks a tag from inheriting the value from
                        // the previous item.
                        if (currentTag == XmlTagName.item.rawValue) {
                            isVisible   = true
                            address     = ""
                            networkName = ""
                            bankName    = ""
                            dealerNo    = ""
                        }
                    }
                    eventType == XmlPullParser.TEXT -> {
                        when {
                            currentTag == XmlTagName.address.rawValue -> {
                                address = parser.text
                            }
                            currentTag == XmlTagName.jpNetworkName.rawValue -> {
                                networkName = parser.text
                            }
                            currentTag == XmlTagName.jpBankName.rawValue -> {
                                bankName = parser.text
                            }
                            currentTag == XmlTagName.resultTotalnum.rawValue -> {
                                // A non-numeric total makes toInt in setTotalCount throw. The
                                // catch below then ends the parse with the rows read so far.
                                setTotalCount(parser.text)
                            }
                            currentTag == XmlTagName.dealerNo.rawValue -> {
                                dealerNo = parser.text

                                //isDupe
                                if (!dealerNumbers.contains(dealerNo)) {
                                } else {
                                    // A repeat may come from an earlier page, from an earlier item
                                    // in this response, or from the first run.
                                    isVisible = false
                                }
                            }
                            currentTag == XmlTagName.jpBankClass.rawValue -> {
                                val text = parser.text
                                if (text == "02") {   //정보 안보이기
                                    isVisible = false
                                }
                            }
                        }
                    }
                    eventType == XmlPullParser.END_TAG -> {
                        if (parser.name == XmlTagName.item.rawValue) {
                            if (isVisible) {
                                models.add(PostOfficeDataModel(address, networkName, bankName, dealerNo))
                                // Only kept items record their number. So an item hidden by its
                                // bank class does not hide a later item with the same number.
                                dealerNumbers.add(dealerNo)
                            }
                        }
                        // Clearing the tag stops text between elements, such as whitespace, from
                        // overwriting the last field.
                        currentTag = ""
                    }
                }
                eventType = parser.next()
            }

        } catch (e: Exception) {
        }

        return models
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * UI
     * ------------------------------------------------------------------------------------------------------------------------ */

    private fun hideResults() {
        // Allowing state loss lets the removal go through even when a response arrives after the
        // activity has saved its state.
        rootFragmentManager.beginTransaction().remove(this.lazyFragment).commitAllowingStateLoss()
        this.isResultsShown = false
    }
    private fun showResults() {
        // This replaces whatever sits in root_activity with the overlay. Plain commit() throws if
        // the activity state is already saved.
        rootFragmentManager.beginTransaction().replace(R.id.root_activity, this.lazyFragment).commit()
        this.isResultsShown = true
    }
    private fun showZeroLabel() {
        view?.apply {

            findViewById<TextView>(R.id.post_office_zero_label)?.apply {
                // The label is msg332 formatted with msg261 as its argument.
                this.text       = getFormattedString(R.string.msg332, getString2(R.string.msg261))

                this.visibility = View.VISIBLE
            }
        }
    }

    private fun setTotalCount(totalNum: String) {
        // Only the first call takes effect. A first total of "45" picks msg1008, because 45 is at
        // least 30, while "12" picks msg261. The label is the quoted search text followed by that
        // message.
        if (totalCount < 0) {
            totalCount = totalNum.toInt()

            view?.apply {

                findViewById<TextView>(R.id.searchResult)?.apply {
                    var msg = R.string.msg1008

                    if(totalNum.toInt() < 30) {
                        msg = R.string.msg261
                    }
                    text = "\"${searchText}\"の"+ getString2(msg)
                }
            }
        }
    }

    fun setCommitEnabled(enabled: Boolean) {

        // The colour and the enabled state always change together. setupViews turns the button
        // off, and a row tap turns it on.
        val backgroundRes = if (enabled) R.color.kelleyGreen else R.color.paleSkyBlue

        view?.apply {
            findViewById<LeafButton>(R.id.selectPostOfficeButton)?.apply {

                this.setBackgroundColor(getColor(backgroundRes))
                this.isEnabled      = enabled
            }
        }
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Overrides (Fragment)
     * ------------------------------------------------------------------------------------------------------------------------ */

    override fun onStop() {
        // Removes the overlay when the screen stops, allowing state loss as hideResults does.
        if (isResultsShown) {
            rootFragmentManager.beginTransaction().remove(this.lazyFragment).commitAllowingStateLoss()
        }

        super.onStop()
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but leaves the container usable, so a new
        // view can add more.
        disposables.clear()

        super.onDestroyView()
    }

    /**
     * The adapter calls this to rebind its previous row, which is then redrawn against the new
     * selectedDealerNo.
     */
    fun setSelectedPosition(position : Int) {
        adapter.notifyItemChanged(position)
    }

    /**
     * viewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.arguments?.apply {
            // This must be set before setupViews, because the first loadPage there sends it.
            searchText = this.getString("searchText") ?: ""
        }

        AnalyticsTracker.logScreenView(PageName.postOfficeList.rawValue)

        setupViews()
    }

    private fun setupViews() {

        view?.apply {

            findViewById<Toolbar>(R.id.account_post_office_list_navigation_toolbar)?.apply {
                this.setNavigationIcon(R.mipmap.item_close_green)
                this.setNavigationOnClickListener { onNavigationClick(it) }
            }
        }

        //RecyclerView
        clearItems()

        // The list is found through the activity rather than this fragment's view. If it is
        // absent, the list and scrolling are not wired, but the first loadPage still runs.
        rootActivity.findViewById<RecyclerView>(R.id.postOfficeList)?.apply {

            this.setHasFixedSize(true)

            val manager = LinearLayoutManager(this@PostOfficeListFragment.activity)
            this.layoutManager = manager
            this.adapter = this@PostOfficeListFragment.adapter
            // Clearing first stops a second setupViews from stacking another scroll listener on
            // the same list.
            this.clearOnScrollListeners()

            this.addOnScrollListener(EndlessScrollListener(manager) { loadPage() })
        }

        //loadPage
        loadPage()

        this.view?.apply {
            findViewById<LeafButton>(R.id.selectPostOfficeButton)?.apply {
                // This click subscription joins the page requests in disposables and is cleared
                // with them.
                val subscription = this.throttleClicks()
                    .subscribe {onSelectClick(this) }
                subscription.addTo(disposables)
            }
        }

        // The button stays off until a row is tapped.
        setCommitEnabled(false)
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Overrides (ConditionCheck)
     * ------------------------------------------------------------------------------------------------------------------------ */

    override fun check(): Boolean {

        // Closes the screen and returns false in every case.
        closeScreen()

        return false
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Overrides (Fragment Class)
     * ------------------------------------------------------------------------------------------------------------------------ */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_post_office_list_fragment, container, false)
    }



    /* ------------------------------------------------------------------------------------------------------------------------ *
     * Inner Classes
     * ------------------------------------------------------------------------------------------------------------------------ */

    class PostOfficeAdapter(var items: List<PostOfficeDataModel>, val parentFragment : PostOfficeListFragment) : RecyclerView.Adapter<PostOfficeAdapter.ViewHolder>() {

        /**
         * Collects the row click subscriptions, one added on each bind.
         */
        private val disposables       = CompositeDisposable()

        var selectedPostOfficeName  = ""
        /**
         * Compared with each row's dealer number in onBindViewHolder to decide which row is
         * highlighted.
         */
        var selectedDealerNo        = ""
        /**
         * Starts at 0, so the first tap rebinds row 0 as the previous selection.
         */
        var selectedPosition = 0


        /* ------------------------------------------------------------------------------------------------------------------------ *
         * Overrides
         * ------------------------------------------------------------------------------------------------------------------------ */

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val inflater : LayoutInflater =
                    LayoutInflater.from(parent.context)
            val root : View =
                    inflater.inflate(R.layout.account_post_office_list_table, parent, false)
            return ViewHolder(root)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val model      = items[position]

            holder.addressView?.apply {
                this.text = model.address

                // Autosize text
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    this,
                    1,
                    14,
                    1,
                    1
                )
                // A single line lets the autosize above, sizes 1 to 14 in steps of 1, shrink a
                // long address instead of wrapping it.
                this.maxLines = 1
            }

            holder.nameView?.apply {

                // Network name and/or bank name, whichever is present
                this.text = if(model.jp_network_name.isNotEmpty() && model.jp_bank_name.isNotEmpty()) {
                    "${model.jp_network_name}\n${getString2(R.string.msg262)}　${model.jp_bank_name}"
                } else if(model.jp_network_name.isNotEmpty()) {
                    "${model.jp_network_name}"
                } else {
                    "${getString2(R.string.msg262)}　${model.jp_bank_name}"
                }
            }

            // Both branches set the check and the background, so a recycled holder never keeps
            // another row's highlight.
            if (model.dealer_no == selectedDealerNo) {

                holder.checkView.apply {
                    this.visibility = View.VISIBLE
                }

                holder.itemLayout.apply {

                    setBackgroundColor(getColor(R.color.ice))
                }
            }
            else {

                holder.checkView.apply {
                    this.visibility = View.INVISIBLE
                }

                holder.itemLayout.apply {

                    setBackgroundColor(getColor(R.color.white))
                }
            }

            // The handler captures this bind's position, which onItemClick uses to read items.
            val subscription = holder.itemView.throttleClicks()
                .subscribe  {
                    this.onItemClick(holder, position)
                }
            subscription.addTo(disposables)
        }

        private fun onItemClick(holder: ViewHolder, position: Int) {

            // The name is the row's displayed text, newline and msg262 label included, and
            // onSelectClick passes it on unchanged.
            selectedPostOfficeName  = holder.nameView.text.toString()
            selectedDealerNo        = items[position].dealer_no
            // Refresh the previously selected row, then remember the new one
            parentFragment.setSelectedPosition(selectedPosition)
            selectedPosition = position

            // The tapped row is updated directly, while the old row is redrawn by the notify
            // above.
            holder.checkView.apply {
                this.visibility = View.VISIBLE
            }

            holder.itemLayout.apply {

                setBackgroundColor(getColor(R.color.ice))
            }

            parentFragment.setCommitEnabled(true)
        }


        /* ------------------------------------------------------------------------------------------------------------------------ *
         * Inner Classes
         * ------------------------------------------------------------------------------------------------------------------------ */

        class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

            /**
             * itemLayout and checkView are declared non-null. If a row layout lacks either view,
             * building the holder throws.
             */
            val itemLayout    : ConstraintLayout    = row.findViewById(R.id.postOfficeItem)
            val addressView                         = row.findViewById<TextView>(R.id.postOfficeAddress)
            val nameView                            = row.findViewById<TextView>(R.id.postOfficeName)
            val checkView     : GlideImageView      = row.findViewById(R.id.checkGreen)
        }
    }

}
