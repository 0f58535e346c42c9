/*
 * Holds the three post-splash destinations as lambdas that RootActivity hands to StartupRouter,
 * each replacing the root container with one fragment. showSplash applies the app theme, starts
 * RootActivity, sets the window background on the main thread, then calls the completion callback,
 * where RootActivity runs its startup steps.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application

import android.content.Intent
import app.context.rootContext as rootActivity
import app.login.StartFragment
import app.home2.HomeFragment as MainFragment
import service.guide.ServiceGuideFragment
import jp.pellazo.jp_bank.YuchoPayapp.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * [StartScreen]で定義されている画面へスプラッシュ後に遷移させるクラスです。
 */
class SplashNavigator {
  /**
   * navigateTo maps serviceGuide to ServiceGuideFragment, login to StartFragment and launch to
   * MainFragment.
   */
  private val serviceGuideAction: () -> Unit = {
    navigateTo(StartScreen.serviceGuide)
  }

  private val loginAction: () -> Unit = {
    navigateTo(StartScreen.login)
  }

  private val launchAction: () -> Unit = {
    navigateTo(StartScreen.launch)
  }

  fun showSplash(onComplete: () -> Unit) {
    startSplash(onComplete)
  }

  private fun startSplash(onComplete: () -> Unit) {
    rootActivity.setTheme(R.style.AppTheme)
    rootActivity.startActivity(Intent(rootActivity, RootActivity::class.java))
    GlobalScope.launch(Dispatchers.Main) {
      rootActivity.window.setBackgroundDrawableResource(R.drawable.background_root)
    }
    // The callback runs right away; it does not wait for the started activity or the queued
    // background change.
    onComplete()
  }

  private fun navigateTo(screen: StartScreen) {
    when (screen) {
      StartScreen.serviceGuide -> rootActivity.setRootContainer(ServiceGuideFragment())
      StartScreen.login -> rootActivity.setRootContainer(StartFragment())
      StartScreen.launch -> rootActivity.setRootContainer(MainFragment())
    }
  }

  fun getServiceGuideAction() = serviceGuideAction
  fun getLoginAction() = loginAction
  fun getLaunchAction() = launchAction
}
