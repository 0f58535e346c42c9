/*
 * Shared singleton logger whose debug method accepts any message and discards it.
 */
package app.context;

public final class Logger {
    public static final Logger instance = new Logger();

    private Logger() {}

    // 出力は行わない
    public final void debug(Object message) {}
}
