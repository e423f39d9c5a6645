/*
 * Holds four optional branch nodes and a source range as an immutable tree node. children lists
 * the branches that are present, and withChildren rebuilds a node from a list in that same layout,
 * so the two must agree on order and on which branches are null. withSourceRange keeps the
 * branches, withChildren keeps the range, and equals and hashCode cover all five fields with null
 * treated as a value.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A \mathchoice: one branch per math style (display, text, script, scriptscript); the style in force picks the one shown.
 */
public final class PlaceholderNode extends MathNode {
    public final MathNode display;
    public final MathNode text;
    public final MathNode script;
    public final MathNode scriptScript;
    public final SourceRange range;

    public PlaceholderNode(MathNode display, MathNode text, MathNode script, MathNode scriptScript, SourceRange range) {
        super();
        this.display = display;
        this.text = text;
        this.script = script;
        this.scriptScript = scriptScript;
        this.range = range;
    }

    @Override
    public final SourceRange getSourceRange() {
        return this.range;
    }

    @Override
    public final MathNode withSourceRange(SourceRange sourceRange) {
        return new PlaceholderNode(this.display, this.text, this.script, this.scriptScript, sourceRange);
    }

    /** The child nodes in field order; withChildren reads them back in the same order. */
    @Override
    public final List children() {
        // Null branches are left out rather than stored as null, so the list holds zero to four
        // entries and an entry's index alone does not tell which branch it came from.
        ArrayList result = new ArrayList();
        if (this.display != null) {
            result.add(this.display);
        }
        if (this.text != null) {
            result.add(this.text);
        }
        if (this.script != null) {
            result.add(this.script);
        }
        if (this.scriptScript != null) {
            result.add(this.scriptScript);
        }
        return result;
    }

    @Override
    public final MathNode withChildren(ArrayList children) {
        // index moves only past branches present on this node, matching the gaps children left:
        // with display and scriptScript null, a list [T, S] gives text T and script S. A null
        // branch stays null whatever the list holds, and a list shorter than the present branches
        // throws.
        int index = 0;
        MathNode newDisplay = null;
        if (this.display != null) {
            newDisplay = (MathNode) children.get(index++);
        }
        MathNode newText = null;
        if (this.text != null) {
            newText = (MathNode) children.get(index++);
        }
        MathNode newScript = null;
        if (this.script != null) {
            newScript = (MathNode) children.get(index++);
        }
        MathNode newScriptScript = null;
        if (this.scriptScript != null) {
            newScriptScript = (MathNode) children.get(index++);
        }
        return new PlaceholderNode(newDisplay, newText, newScript, newScriptScript, this.range);
    }

    @Override
    public final String describe(Function1 describeChild) {
        // Only the text branch is described; the other three are ignored, and a null text is still
        // handed to describeChild.
        return (String) describeChild.invoke(this.text);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaceholderNode)) {
            return false;
        }
        PlaceholderNode other = (PlaceholderNode) obj;
        return Intrinsics.areEqual(this.display, other.display)
                && Intrinsics.areEqual(this.text, other.text)
                && Intrinsics.areEqual(this.script, other.script)
                && Intrinsics.areEqual(this.scriptScript, other.scriptScript)
                && Intrinsics.areEqual(this.range, other.range);
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a factor of 31, null counting as 0, so equal nodes under
        // the null-safe checks of equals get equal hashes.
        int hash = 0;
        hash = hash * 31 + (this.display == null ? 0 : this.display.hashCode());
        hash = hash * 31 + (this.text == null ? 0 : this.text.hashCode());
        hash = hash * 31 + (this.script == null ? 0 : this.script.hashCode());
        hash = hash * 31 + (this.scriptScript == null ? 0 : this.scriptScript.hashCode());
        hash = hash * 31 + (this.range == null ? 0 : this.range.hashCode());
        return hash;
    }

    @Override
    public final String toString() {
        return "PlaceholderNode(display=" + this.display + ", text=" + this.text + ", script=" + this.script + ", scriptScript=" + this.scriptScript + ", range=" + this.range + ")";
    }
}
