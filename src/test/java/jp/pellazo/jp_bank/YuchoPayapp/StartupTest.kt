/*
 * Robolectric tests for what happens from launch to the home screen. They cover the first-run
 * guide and its skip, the three start buttons, reopening with a stored session, the deep links
 * resolving to RootActivity, the cover view added on pause, and a crash log saved by CrashHandler.
 * Several tests call launch more than once; after the guide has been skipped, later launches go
 * straight to StartFragment or, with a session, to the home screen.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.content.Intent
import android.net.Uri
import android.view.View
import app.crash.CrashHandler
import app.login.LoginFragment
import app.login.LoginWalletFragment
import app.login.StartFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.views.account.NavigationFragment
import app.util.getFirstLaunch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.guide.ServiceGuideFragment
import app.home2.HomeFragment as MainFragment

@RunWith(RobolectricTestRunner::class)
class StartupTest : AppTest() {

    @Test
    fun firstStartShowsTheServiceGuideAndItsSkipLeadsToTheStartScreen() {
        launch()
        val guide = waitForScreen<ServiceGuideFragment>()
        click(guide.view!!.findViewById<View>(R.id.skipButton))
        waitForScreen<StartFragment>()
        // Skipping the guide clears the first-launch flag, so later launches skip the guide.
        assertFalse(activity.getFirstLaunch())
    }

    @Test
    fun startScreenButtonsOpenLoginWalletLoginAndAccountOpening() {
        launch()
        click(waitForScreen<ServiceGuideFragment>().view!!.findViewById<View>(R.id.skipButton))
        click(waitForScreen<StartFragment>().view!!.findViewById<View>(R.id.loginButton))
        waitForScreen<LoginFragment>()
        // A new launch returns to StartFragment without the guide, so each button is tried from a
        // fresh start screen.
        launch()
        click(waitForScreen<StartFragment>().view!!.findViewById<View>(R.id.wallet_login_button))
        waitForScreen<LoginWalletFragment>()
        launch()
        click(waitForScreen<StartFragment>().view!!.findViewById<View>(R.id.accountButton))
        waitForScreen<NavigationFragment>()
    }

    @Test
    fun storedSessionOpensTheHomeShell() {
        launch()
        waitForScreen<ServiceGuideFragment>()
        click(shown<ServiceGuideFragment>()!!.view!!.findViewById<View>(R.id.skipButton))
        waitForScreen<StartFragment>()
        logIn()
        launch()
        waitForScreen<MainFragment>()
    }

    @Test
    fun theFidoAppsReturnLinkOpensRootActivity() {
        val packageManager = launch().packageManager
        for (link in listOf("https://links.service.example/?link=https://paymail.service.example?param=fido", "https://paymail.service.example/?param=fido")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
            // Both the plain link and the one wrapped in another link must resolve, with the
            // BROWSABLE category, to RootActivity.
            assertEquals(RootActivity::class.java.name, packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        }
    }

    @Test
    fun privacyCoverIsAddedOnPauseAndRemovedOnResume() {
        launch()
        controller.pause()
        // The cover view exists only while the activity is paused.
        assertNotNull(activity.findViewById<View>(R.id.protect_view))
        controller.resume()
        assertNull(activity.findViewById<View>(R.id.protect_view))
    }

    @Test
    fun crashSavedByTheHandlerIsSentAtTheNextStart() {
        launch()
        logIn()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // The default handler is saved and cleared, so the one CrashHandler.install sets can be
        // fetched and called directly. The saved handler is put back right after.
        Thread.setDefaultUncaughtExceptionHandler(null)
        CrashHandler.install()
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("amount=500&count=2"))
        Thread.setDefaultUncaughtExceptionHandler(before)
        // The next launch is expected to send the saved log.
        launch()
        waitFor("crash log") { server.state.crashLogs.isNotEmpty() }
        assertTrue(server.state.crashLogs[0].getString("message").contains("amount=500&count=2"))
        // The model field must end with a space followed by VANILLA_ICE_CREAM.
        assertTrue(server.state.crashLogs[0].getString("model").endsWith(" VANILLA_ICE_CREAM"))
        launch()
        idle(500)
        // A third launch sends nothing new: the log goes out only once.
        assertEquals(1, server.state.crashLogs.size)
    }
}
