/*
 * Runs the real RootActivity under Robolectric against a local PaymentApiServer that is started
 * before each test and stopped after it. Nothing runs on its own: idle moves the main looper's
 * clock forward and runs what is due. waitFor repeats that, with short real sleeps so the server's
 * threads can answer, until a condition holds. Otherwise the test fails with the shown fragments
 * and the server's calls. The screen helpers build on fragments and shown, and the flow helpers
 * logIn and openSetting build on await.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.biometric.BiometricPrompt
import androidx.biometric.BiometricViewModel
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.configuration.ConfigurationFragment
import app.holder.LoadingFragment
import app.home2.HomeFragment
import com.google.android.material.navigation.NavigationView
import io.reactivex.Single
import service.guide.ServiceGuideFragment
import jp.pellazo.jp_bank.YuchoPayapp.application.RootActivity
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import devicekeystore.AndroidKeyStoreProvider
import paymentapi.PaymentApiServer
import java.time.Duration

/**
 * Each test runs the app as its host would: the stand-in API server on loopback, RootActivity
 * launched, the main looper driven until the app has done what the test waits for.
 */
abstract class AppTest {
    /**
     * Set anew for each test by startServer.
     */
    lateinit var server: PaymentApiServer
    /**
     * Replaced by every launch, so activity always means the one built last.
     */
    lateinit var controller: ActivityController<RootActivity>
    val activity: RootActivity get() = controller.get()

    @Before
    fun startServer() {
        server = PaymentApiServer.start()
        // The device's own id, which a real device always has.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The device's keystore.
        AndroidKeyStoreProvider.install()
        // The device's media decoder knows every sound the app plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // A new process starts with the app's statics fresh; Robolectric keeps them between tests.
        RootActivity.launchMode = RootActivity.LaunchMode.normalStart
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun launch(): RootActivity {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        // Lets the first screen's delayed work run before the test looks at it.
        idle(400)
        return activity
    }

    fun idle(millis: Long = 0) {
        // Advances the main looper's clock by millis and runs everything due by then. Zero runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Drives the main looper (and lets the server answer) until the condition holds. */
    fun waitFor(what: String, condition: () -> Boolean) {
        // Allows up to 400 rounds of 50 ms looper time plus a 25 ms real sleep. That is 20 s on
        // the looper's clock, or about 10 s of wall time, before failing.
        repeat(400) {
            idle(50)
            if (condition()) return
            // The real sleep gives the server's threads time to answer, since idling the looper
            // does not advance them.
            Thread.sleep(25)
        }
        fail("timed out waiting for $what; showing ${fragments().map { it.javaClass.simpleName }}; server calls ${server.state.calls}")
    }

    /** Every fragment now added, nested ones included. */
    fun fragments(manager: FragmentManager = activity.supportFragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else emptyList() }

    /**
     * Returns the last added match that is resumed and has a view, which is the screen on top when
     * several instances exist.
     */
    inline fun <reified T : Fragment> shown(): T? =
        fragments().filterIsInstance<T>().lastOrNull { it.isResumed && it.view != null }

    inline fun <reified T : Fragment> waitForScreen(): T {
        waitFor(T::class.java.simpleName) { shown<T>() != null }
        // Looked up again, because the instance found in waitFor's last check is not kept.
        return shown<T>()!!
    }

    /** Subscribes as a screen would and waits for the answer. */
    fun <T : Any> await(single: Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        // Both outcomes are only recorded here and checked once the wait ends.
        single.subscribe({ value = it }, { error = it })
        waitFor("the answer") { value != null || error != null }
        // A failed call becomes an AssertionError with the cause attached.
        error?.let { throw AssertionError("the call failed: $it", it) }
        return value!!
    }

    fun awaitError(single: Single<*>): Throwable {
        var error: Throwable? = null
        // A success fails the test at once.
        single.subscribe({ fail("the call succeeded") }, { error = it })
        waitFor("the error") { error != null }
        return error!!
    }

    /** Logs in through the app's own API client, as the login screen does. */
    fun logIn(loginId: String = "hanako01", password: String = "Passw0rd!") {
        await(ApiService.login(loginId, password))
    }

    /** Start → log in → home → drawer → settings → the row. */
    inline fun <reified T : Fragment> openSetting(row: Int): T {
        launch()
        waitForScreen<ServiceGuideFragment>().view!!.findViewById<View>(R.id.skipButton).performClick()
        logIn()
        // A second launch builds a new RootActivity after the login, and that activity must come
        // up on the home screen.
        launch()
        waitForScreen<HomeFragment>()
        activity.findViewById<NavigationView>(R.id.main_menu).menu.performIdentifierAction(R.id.home_menu_configuration, 0)
        click(waitForScreen<ConfigurationFragment>().view!!.findViewById(row))
        return waitForScreen()
    }

    /** The fingerprint sensor's match (the device's part), handed to the callback the app gave the prompt. */
    fun fingerprintMatches() {
        val model = ViewModelProvider(activity).get(BiometricViewModel::class.java)
        // The client callback is private to BiometricViewModel and is reached by reflection.
        val callback = BiometricViewModel::class.java.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
            .invoke(model) as BiometricPrompt.AuthenticationCallback
        // Builds a result with no crypto object and the biometric type through the non-public
        // constructor. This relies on that constructor being the first one declared.
        val result = BiometricPrompt.AuthenticationResult::class.java.declaredConstructors[0].apply { isAccessible = true }
            .newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult
        callback.onAuthenticationSucceeded(result)
    }

    fun click(view: View?) {
        // A null view fails here with a NullPointerException.
        view!!.performClick()
        idle(50)
    }

    /** A finger on the view's middle once no loading view covers it, through the activity as the screen hands it over. */
    fun touch(view: View) {
        waitFor("the loading view to go") { fragments().none { it is LoadingFragment } }
        // Uses window coordinates, because the event goes through the activity's window.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Sends down, then up, at the centre, both at time 0. For example, an 80×40 view at
            // (100, 200) is touched at (140, 220).
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        idle(50)
    }
}
