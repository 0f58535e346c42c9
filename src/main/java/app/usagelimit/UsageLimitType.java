/*
 * Names the three usage-limit kinds: none, daily and monthly.
 */
package app.usagelimit;

public enum UsageLimitType {
    None,
    UsageLimitDaily,
    UsageLimitMonthly
}
