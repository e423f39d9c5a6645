package unnamed;

import kotlin.jvm.internal.Intrinsics;

/**
 * One problem found while reading a TeX math formula: where it is, what it is, how bad and which
 * kind. The parser collects them and keeps going, so a formula with issues still yields nodes.
 */
public final class ParseIssue {
    public final SourceRange range;
    public final String message;
    public final Severity severity;
    public final MathErrorCode code;

    public ParseIssue(SourceRange range, String message, Severity severity, MathErrorCode code) {
        message.getClass();
        severity.getClass();
        this.range = range;
        this.message = message;
        this.severity = severity;
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParseIssue)) {
            return false;
        }
        ParseIssue other = (ParseIssue) obj;
        return Intrinsics.areEqual(this.range, other.range) && this.message.equals(other.message)
                && this.severity == other.severity && this.code == other.code;
    }

    @Override
    public final int hashCode() {
        int hash = (this.range == null ? 0 : this.range.hashCode()) * 31 + this.message.hashCode();
        hash = hash * 31 + this.severity.hashCode();
        return hash * 31 + (this.code == null ? 0 : this.code.hashCode());
    }

    @Override
    public final String toString() {
        return "ParseIssue(range=" + this.range + ", message=" + this.message + ", severity=" + this.severity
                + ", code=" + this.code + ")";
    }
}
