package unnamed;

/**
 * Which way an overlap sticks out: CLAP (centred), LLAP (to the left), RLAP (to the right).
 */
public enum OverlapType {
    CLAP,
    LLAP,
    RLAP
}
