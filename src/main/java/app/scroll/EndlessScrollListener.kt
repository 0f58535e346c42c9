/*
 * Each scroll event runs three checks in order. The first detects a list that was reset, the
 * second detects that a requested page has arrived, and the third asks for the next page when the
 * last row is visible.
 */
package app.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls loadMore once when the list is scrolled to its last row, then waits until the list has
 * grown (the next page arrived) before it can call again. A page that adds no rows therefore ends
 * the paging. A list that shrinks (reset to page 1 by its owner) starts the count again.
 */
class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val loadMore: () -> Unit
) : RecyclerView.OnScrollListener() {

    /** Row count seen when the last page was asked for. */
    private var previousTotal = 0

    /** True while a requested page has not yet added rows. */
    private var loading = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val totalItemCount = layoutManager.itemCount
        // Example: when 40 rows shrink to 20 after a refresh, previousTotal becomes 20 and loading
        // stays true until rows beyond 20 arrive.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount
            loading = true
        }
        // loading starts true, so a first page of 20 rows clears it and sets previousTotal to 20
        // on the first scroll event.
        if (loading && totalItemCount > previousTotal) {
            loading = false
            previousTotal = totalItemCount
        }
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // totalItemCount > 0 keeps an empty list from asking for a page; lastVisible is -1 when no
        // row is visible.
        if (!loading && totalItemCount > 0 && lastVisible >= totalItemCount - 1) {
            loading = true
            loadMore()
        }
    }
}
