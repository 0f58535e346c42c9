/*
 * Implements Task with an empty execute, so running it changes nothing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.application.startup

import app.base.Task

/**
 * A startup step that does nothing.
 */
class StartupNoOp : Task {
    override fun execute() {}
}
