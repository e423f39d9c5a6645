package unnamed

/** Where the app's start-up work stands (AppHolder.initState). */
enum class AppState {
    Loading,
    Ready,
    Failed,
}
