package unnamed;

/**
 * Where an operator puts its limits: AUTO (by style), LIMITS (above and below), NOLIMITS (beside).
 */
public enum LimitsMode {
    AUTO,
    LIMITS,
    NOLIMITS
}
