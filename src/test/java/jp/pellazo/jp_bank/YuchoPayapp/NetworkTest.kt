/*
 * Checks the network layer end to end against the test server. A successful login stores the
 * access token in the keystore, and the next call is answered for that user. A refused login
 * surfaces the server's error object and leaves no token. A stopped server leads to the connection
 * error dialog, and expired tokens lead to the PIN screen. The last two tests log in first, so the
 * failure comes from a call that would otherwise succeed.
 */
package jp.pellazo.jp_bank.YuchoPayapp

import app.pin.PinFragment
import app.ui.dialog.CustomDialog
import app.util.getUsrToken
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay
import jp.pellazo.jp_bank.YuchoPayapp.services.ApiService
import jp.pellazo.jp_bank.YuchoPayapp.services.BankPayErrorResponse
import jp.pellazo.jp_bank.YuchoPayapp.utils.KeystoreCrypto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest : AppTest() {

    @Test
    fun loginStoresTheTokenThatTheNextCallSends() {
        launch()
        val answer = await(ApiService.login("hanako01", "Passw0rd!"))
        // The stored token must equal the one the login answer carried, and the user_id of 1001
        // shows the following call was answered as that user.
        assertEquals(answer.access_token, KeystoreCrypto().getUsrToken())
        assertEquals("1001", await(ApiService.getUserInformation()).data.user_id)
    }

    @Test
    fun wrongPasswordComesBackAsTheServersErrorAndStoresNoToken() {
        launch()
        val error = awaitError(ApiService.login("hanako01", "wrong"))
        // The failure reaches the subscriber as a BankPayErrorResponse carrying the server's error
        // code; the cast throws if any other error arrives.
        assertEquals(BankPay.Error.incorrect_password, (error as BankPayErrorResponse).error)
        assertNull(KeystoreCrypto().getUsrToken())
    }

    @Test
    fun unreachableServerShowsTheConnectionErrorDialog() {
        launch()
        logIn()
        server.stop()
        // Both handlers are empty, so the dialog must come from the app's own error handling. The
        // wait accepts the dialog either as the shown screen or among the fragments.
        ApiService.getUserInformation().subscribe({}, {})
        waitFor("the error dialog") { shown<CustomDialog>() != null || fragments().any { it is CustomDialog } }
        // The last CustomDialog is checked in case more than one is stacked.
        assertEquals(activity.getString(R.string.msg601), fragments().filterIsInstance<CustomDialog>().last().msg)
    }

    @Test
    fun expiredSessionAsksForThePin() {
        launch()
        logIn()
        // Only the server's tokens expire; the client still sends its stored one, so the PIN
        // screen must come from the app handling the rejection.
        server.state.expireTokens()
        ApiService.getUserInformation().subscribe({}, {})
        waitForScreen<PinFragment>()
    }
}
