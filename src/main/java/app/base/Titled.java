/*
 * Declares a single accessor that returns an implementer's title string.
 */
package app.base;

/**
 * タイトルを持つインターフェース
 */
public interface Titled {
    String getTitle();
}
