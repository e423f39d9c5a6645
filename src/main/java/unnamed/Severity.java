package unnamed;

/**
 * How bad a ParseIssue is: an ERROR means the formula is malformed, a WARNING that something was
 * skipped or guessed but the result is still sound.
 */
public enum Severity {
    ERROR,
    WARNING
}
