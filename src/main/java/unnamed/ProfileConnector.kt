package unnamed

/** Points the app's connections at a connection profile: its pins, address and token. */
object ProfileConnector {
    @JvmStatic
    fun connect(profileId: String) {
        val prefs = AppHolder.securePrefs ?: return
        CertificatePins.load(prefs)
        val entry = AppHolder.profiles().firstOrNull { it.id == profileId } ?: return
        ApiClient.configure(entry.url, AppHolder.getProfileToken(profileId))
    }
}
