@file:JvmName("ProbeClient")

package unnamed

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

/** [PairingClient.probe] as the static entry its suspended frame (SuspendContinuation5) re-enters. */
suspend fun probe(client: PairingClient, httpClient: OkHttpClient, baseUrl: HttpUrl): PairingOutcome =
    client.probe(httpClient, baseUrl)
