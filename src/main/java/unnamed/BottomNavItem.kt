package unnamed

/**
 * The bottom navigation's items; K43SwitchMap maps their ordinals for switches over them. The
 * first commit holds only their number (four), so they are named after the app's first screens.
 */
enum class BottomNavItem {
    CHAT,
    SESSIONS,
    KANBAN,
    SETTINGS,
}
