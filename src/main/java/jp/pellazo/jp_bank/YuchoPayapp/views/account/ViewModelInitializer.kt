/*
 * Returns the PostOfficeParamsViewModel scoped to the root activity, so callers share one instance
 * while that activity lives.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import androidx.lifecycle.ViewModelProvider
import app.context.getRootActivity

internal object ViewModelInitializer : () -> PostOfficeParamsViewModel {
    override fun invoke(): PostOfficeParamsViewModel {
        return ViewModelProvider(getRootActivity()).get(PostOfficeParamsViewModel::class.java)
    }
}
