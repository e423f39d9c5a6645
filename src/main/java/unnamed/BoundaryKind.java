/*
 * Four boundary kinds as enum constants: Start, End, Inner, NotByUser.
 */
package unnamed;

public enum BoundaryKind {
  Start,
  End,
  Inner,
  NotByUser;

  BoundaryKind() {}
}
