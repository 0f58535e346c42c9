/*
 * Declares one no-argument action with no result, run through execute.
 */
package app.base;

public interface Task {
    void execute();
}
