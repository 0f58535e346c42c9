/*
 * Gives implementing types one read-only text value, title, for callers.
 */
package app.base

/**
 * タイトルを持つインターフェース
 */
interface Titled {
    val title: String
}
