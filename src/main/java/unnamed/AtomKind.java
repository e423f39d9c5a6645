/*
 * Eight enum constants, ORD through INNER, naming kinds of atom.
 */
package unnamed;

public enum AtomKind {
  ORD,
  OP,
  BIN,
  REL,
  OPEN,
  CLOSE,
  PUNCT,
  INNER;

  AtomKind() {}
}
