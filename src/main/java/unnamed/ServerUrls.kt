package unnamed

import java.net.URI

/** Parses a gateway address typed by the user. */
object ServerUrls {
    /** A parsed address; [value] is its normal form, "scheme://host[:port]/". */
    class Parsed(@JvmField val value: String)

    /**
     * Throws IllegalArgumentException for an address that is not an http(s) URL with a host
     * (an empty one included); callers treat that as "no address".
     */
    @JvmStatic
    fun parse(address: String): Parsed {
        val uri = URI.create(address.trim())
        val scheme = uri.scheme?.lowercase()
        require(scheme == "http" || scheme == "https") { "Expected an http or https URL: $address" }
        val host = uri.host
        require(!host.isNullOrEmpty()) { "No host in URL: $address" }
        val port = if (uri.port == -1) "" else ":" + uri.port
        return Parsed("$scheme://$host$port/")
    }
}
