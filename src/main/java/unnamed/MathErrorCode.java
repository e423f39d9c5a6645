package unnamed;

/**
 * What went wrong in a TeX math formula (the pairing errors have their own ErrorCode).
 */
public enum MathErrorCode {
    /** An argument that cannot be used, e.g. a second superscript or a non-positive arraystretch. */
    INVALID_ARGUMENT,
    /** A control sequence that names nothing, e.g. a trailing backslash. */
    UNKNOWN_COMMAND,
    /** A token where it has no meaning, e.g. a stray closer or a prime without a base. */
    UNEXPECTED_TOKEN,
    /** A group that is never closed. */
    MISSING_BRACE,
    /** A macro that cannot be expanded: bad parameters, a missing delimiter, or a limit reached. */
    MACRO_ERROR
}
