/*
 * Reports a duration in nanoseconds through its single method.
 */
package unnamed;

public interface TimedValueSource {
  long getDurationNanos();
}
