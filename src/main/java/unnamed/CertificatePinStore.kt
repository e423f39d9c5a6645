/*
 * Pins a pairing's certificate fingerprint to its address, then makes the paired server the
 * active, connected profile. The fingerprint and address are checked first, so bad input throws
 * before anything is stored. Next the pin is written to secure preferences along with the pins
 * already held. Only then are the profile list, active profile, URL and token updated and a
 * connection started.
 */
package unnamed

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object CertificatePinStore {

    suspend fun pinCertificate(pairing: PairingInfo) {
        val address = pairing.address
        var name = pairing.name
        // A blank pairing name falls back to the default label for both a new and a relabeled
        // profile.
        if (name.isBlank()) {
            name = "Workbench"
        }
        val pinAddress = pairing.pinAddress
        val fingerprint = pairing.fingerprint
        require(CertificateFingerprint.isValid(fingerprint)) { "Invalid certificate fingerprint" }
        // Addresses outside the LAN pattern must be relay hosts on port 443.
        if (PairingUri.parseAddress(pinAddress) == null) {
            require(pinAddress.endsWith(":443")) { "Only a Workbench address can be pinned" }
            // The host before the colon must carry the relay suffix. The label in front of the
            // suffix must also parse as a relay id, or host resolves to null and require throws.
            val host = pinAddress.substringBefore(':').takeIf { it.endsWith(".relay.aiturk.invalid") }
            require(host?.let { RelayHost.parseRelayId(it.removeSuffix(".relay.aiturk.invalid")) } != null) {
                "Only a Workbench address can be pinned"
            }
        }
        check(AppHolder.isPrefsReady) { "Secure storage is not ready" }
        // Stored pins are loaded before adding the new one because the whole map from all()
        // overwrites the single stored entry.
        CertificatePins.load(AppHolder.securePrefs!!)
        CertificatePins.pin(pinAddress, fingerprint)
        val encoded = JsonObject(CertificatePins.all().mapValues { JsonPrimitive(it.value) }).toString()
        AppHolder.securePrefs!!
            .edit()
            .putString("aiturk_lan_pins", encoded)
            .apply()

        val profiles = AppHolder.profiles()
        // A profile with the same URL keeps its id and only gets the new label. Otherwise a new
        // profile with a random UUID is appended.
        val existing = profiles.firstOrNull { it.url == address }
        val profile = if (existing != null) {
            existing.copy(label = name)
        } else {
            ServerEntry(java.util.UUID.randomUUID().toString(), name, address)
        }
        val updated = if (existing != null) {
            profiles.map { if (it.id == profile.id) profile else it }
        } else {
            profiles + profile
        }
        AppHolder.saveProfiles(updated)
        AppHolder.setActiveProfile(profile.id)
        AppHolder.setServerUrl(address)
        AppHolder.setToken(pairing.token)
        AppHolder.saveLastSessionId(null)
        ProfileConnector.connect(profile.id)
    }
}
