/*
 * Value holder for a named map of variables and an expanded flag, with field-by-field equals,
 * hashCode and toString.
 */
package unnamed;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class CategorySection {
    public final String name;
    public final Map vars;
    public final boolean expanded;

    public CategorySection(String str, Map map, boolean z) {
        // getClass() rejects a null name with NullPointerException; vars gets no such check.
        str.getClass();
        this.name = str;
        this.vars = map;
        this.expanded = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CategorySection) {
                CategorySection categorySection = (CategorySection) obj;
                // vars.equals is called directly, so a null vars map throws NullPointerException
                // here instead of comparing.
                if (Intrinsics.areEqual(this.name, categorySection.name) && this.vars.equals(categorySection.vars) && this.expanded == categorySection.expanded) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (name hash × 31 + vars hash) × 31 plus the hash of the expanded flag; a null
        // vars throws.
        int iC = (this.name.hashCode() * 31 + this.vars.hashCode()) * 31;
        return Boolean.hashCode(this.expanded) + iC;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CategorySection(name=");
        sb.append(this.name);
        sb.append(", vars=");
        sb.append(this.vars);
        sb.append(", expanded=");
        return sb.append(this.expanded).append(")").toString();
    }
}
