package unnamed;

/**
 * The level of a heading command.
 */
public enum SectionLevel {
    SECTION,
    SUBSECTION,
    SUBSUBSECTION,
    PARAGRAPH,
    SUBPARAGRAPH
}
