/*
 * Holds one bullet of parsed text: its indent, its text and a list of continuation lines that
 * starts empty, exposed through CountedList as count() and items().
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Bullet implements CountedList {
    public final int indent;
    /**
     * Not set by the constructor; callers add lines through items(), and since equals and hashCode
     * read this list, adding to a Bullet already stored in a hash set or used as a map key changes
     * its hash.
     */
    public final List<String> continuationLines = new ArrayList();
    public final String text;

    @Override // unnamed.CountedList
    public final int count() {
        return this.indent;
    }

    @Override // unnamed.CountedList
    public final List<String> items() {
        return this.continuationLines;
    }

    public Bullet(int i, String str) {
        this.indent = i;
        this.text = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Bullet)) {
            return false;
        }
        Bullet bullet = (Bullet) obj;
        return this.indent == bullet.indent && Intrinsics.areEqual(this.text, bullet.text) && Intrinsics.areEqual(this.continuationLines, bullet.continuationLines);
    }

    @Override
    public final int hashCode() {
        // Computes (indent hash * 31 + text hash) * 31 + list hash; for indent 2 that is (62 +
        // text hash) * 31 + list hash. A null text throws here, while equals accepts it.
        return this.continuationLines.hashCode() + (Integer.hashCode(this.indent) * 31 + this.text.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Bullet(indent=").append(this.indent)
                .append(", text=").append(this.text).append(", continuationLines=")
                .append(this.continuationLines).append(")").toString();
    }
}
