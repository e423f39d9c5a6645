/*
 * Holds a markdown table block as header cells, column alignments and rows, with value equality
 * over all three lists and a Table(...) string form.
 */
package unnamed;

import java.util.List;

public final class MarkdownTable implements MarkdownBlock {
    public final List header;
    public final List alignments;
    public final List rows;

    public MarkdownTable(List header, List alignments, List rows) {
        this.header = header;
        this.alignments = alignments;
        this.rows = rows;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MarkdownTable)) {
            return false;
        }
        MarkdownTable markdownTable = (MarkdownTable) obj;
        return this.header.equals(markdownTable.header) && this.alignments.equals(markdownTable.alignments) && this.rows.equals(markdownTable.rows);
    }

    /**
     * Combines the list hashes as (header * 31 + alignments) * 31 + rows, so equal tables hash
     * alike.
     */
    @Override
    public final int hashCode() {
        return this.rows.hashCode() + (this.header.hashCode() * 31 + this.alignments.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        return new StringBuilder("Table(header=").append(this.header).append(", alignments=").append(this.alignments).append(", rows=")
                .append(this.rows).append(")").toString();
    }
}
