package unnamed;

import java.util.List;

/**
 * What TexArrayParser.parseTable reads from a table body: the rows (each a list of cells, or a
 * rule on its own row) and, for each row break, the extra gap given after it (null when none).
 */
public final class TableParts {
    public final List rows;
    public final List separators;

    public TableParts(List rows, List separators) {
        this.rows = rows;
        this.separators = separators;
    }
}
