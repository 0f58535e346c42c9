package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.pellazo.jp_bank.YuchoPayapp.AppTest
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start: plays the host's part for RootActivity — the stand-in API server on loopback, the
 * activity launched under Robolectric — and prints what the first screen shows.
 * Run: mvn -q test-compile exec:java (see README).
 */
@RunWith(RobolectricTestRunner::class)
open class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        waitFor("the first screen") { fragments().any { it.isResumed && it.view != null } }
        val screen = fragments().last { it.isResumed && it.view != null }
        println("First screen: ${screen.javaClass.name}")
        texts(screen.view!!).forEach { println("  $it") }
        picture(screen.view!!.rootView)
    }

    open fun picture(view: View) {}

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The same start drawn with native graphics, which loads on x86_64 only: writes target/first-screen.png. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class WithPicture : StartApp() {
        override fun picture(view: View) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: target/first-screen.png")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val native = System.getProperty("os.arch") in setOf("amd64", "x86_64")
            val result = JUnitCore.runClasses(if (native) WithPicture::class.java else StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            if (!result.wasSuccessful()) println("the app did not start")
            // Robolectric's looper threads aren't daemon threads, so exec:java would wait on them for ever.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
