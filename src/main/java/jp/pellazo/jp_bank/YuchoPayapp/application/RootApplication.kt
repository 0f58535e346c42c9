/*
 * Application class inheriting all behaviour from PopinfoApplication, adding nothing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application

import jp.iridge.popinfo.sdk.PopinfoApplication

class RootApplication : PopinfoApplication()
