/*
 * Calls execute on each task of the list in turn; an empty list does nothing.
 */
package app.base

/**
 * {@link Task} の部分型要素は {@link Task#execute()} をすべて実行
 */
fun <T : Task> executeAll(list: List<T>) {
    // Tasks run in list order. An exception from one task stops all the tasks after it.
    for (task in list) {
        task.execute()
    }
}
