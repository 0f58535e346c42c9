/*
 * Declares one no-argument boolean test for implementers to supply.
 */
package app.base;

public interface ConditionCheck {
    boolean check();
}
