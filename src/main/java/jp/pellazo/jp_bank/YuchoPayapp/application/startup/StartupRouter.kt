/*
 * Runs exactly one of three injected callbacks, chosen from rootContext's first-launch flag and
 * session state.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application.startup

import app.base.Task
import app.context.rootContext
import app.util.getFirstLaunch

/**
 * Picks the first screen: the service guide on the first launch, the start screen without a
 * session, the home screen with one.
 */
class StartupRouter(
    private val serviceGuideAction: () -> Unit,
    private val loginAction: () -> Unit,
    private val launchAction: () -> Unit
) : Task {
    override fun execute() {
        // The first-launch check comes first, so a first launch shows the guide even when a
        // session exists.
        when {
            rootContext.getFirstLaunch() -> serviceGuideAction()
            !rootContext.hasActiveSession -> loginAction()
            else -> launchAction()
        }
    }
}
