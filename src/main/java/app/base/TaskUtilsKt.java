package app.base;

import java.util.List;

public final class TaskUtilsKt {

    /**
     * {@link Task} の部分型要素は {@link Task#execute()} をすべて実行
     */
    public static final <T extends Task> void executeAll(List<? extends T> list) {
        // Tasks run in list order. An exception from one task stops all the tasks after it.
        for (T task : list) {
            task.execute();
        }
    }
}
