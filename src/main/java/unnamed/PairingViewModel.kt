package unnamed

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import online.turkservis.aiturk.mobil.R

/** Where a pairing stands: nothing running, or pairing with a gateway. */
enum class PairingStep { IDLE, PAIRING }

/** A gateway to pair with and the code to claim it with. */
class PairingRequest(@JvmField val invite: PairingInvite) {
    val endpoint: PairingTarget get() = invite.target
    val code: String get() = invite.code
}

/**
 * The pairing screen's state and actions: a pairing link (scanned, opened or pasted) or a typed
 * code for the gateway of the last link is claimed through [PairingClient] by [relayPairingJob];
 * a claimed token is stored with the pinned certificate and an active connection profile.
 */
class PairingViewModel(
    @JvmField val pairingRepo: PairingClient = PairingClient(),
    @JvmField val deviceName: String = Build.MODEL ?: "Android",
) : ViewModel() {
    @JvmField
    val uiState = MutableStateFlow(PairingUiState("", PairingStep.IDLE, null, "", null, false, false, null))

    /** The gateway of the last pairing link; a typed code is claimed from it. */
    @JvmField var payload: PairingInvite? = null

    /** A request waiting to be launched. */
    @JvmField var pendingRequest: PairingRequest? = null

    /** The text typed or pasted: a pairing link as it is, else the code's alphabet, 8 at most. */
    fun onCodeChanged(text: String) {
        val code = if (text.trim().startsWith("aiturk:", ignoreCase = true)) text
        else text.uppercase().filter { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".contains(it) }.take(8)
        update { PairingUiState.copy(it, code, null, null, "", null, false, false, null, 0xF2) }
    }

    /** Pairs with what was typed: a pairing link, or a code for the gateway of the last link. */
    fun submitCode(allowLan: Boolean) {
        val text = uiState.value.code
        if (text.trim().startsWith("aiturk:", ignoreCase = true)) {
            when (val parsed = PairingUri.parsePairingUri(text)) {
                is PairingSuccess -> handleResolution(PairingRequest(parsed.invite), allowLan)
                is PairingFailure -> setErrorMessage(
                    when (parsed.error) {
                        PairingError.NOT_AITURK -> R.string.aiturk_pair_error_qr_not_aiturk
                        PairingError.UNSUPPORTED_VERSION -> R.string.aiturk_pair_error_update_app
                        else -> R.string.aiturk_pair_error_qr_invalid
                    },
                )
            }
            return
        }
        val code = PairingUri.normalizeCode(text)
        val target = payload?.target
        if (code == null || target == null) {
            setErrorMessage(R.string.aiturk_pair_error_qr_invalid)
            return
        }
        launchPairing(PairingRequest(PairingInvite(target, code)), allowLan)
    }

    /** A parsed pairing link: remembered for later codes, and claimed at once. */
    fun handleResolution(request: PairingRequest, allowLan: Boolean) {
        payload = request.invite
        val address = request.endpoint.candidates.firstOrNull()?.let { "${it.host}:${it.port}" }
        update { PairingUiState.copy(it, request.code, null, null, "", address, false, false, null, 0xE2) }
        launchPairing(request, allowLan)
    }

    /**
     * A pairing link that opened the app: nothing is claimed yet; its gateway's address is shown to
     * be confirmed (ContextFunction kind 0 then pairs with [payload]). Ignored while a pairing runs.
     */
    fun offerLink(link: String) {
        if (uiState.value.isActive) return
        when (val parsed = PairingUri.parsePairingUri(link)) {
            is PairingSuccess -> {
                payload = parsed.invite
                val endpoint = parsed.invite.target.candidates.firstOrNull()
                // "gateway.example" is shown when the link lists no address.
                val host = if (endpoint != null) "${endpoint.host}:${endpoint.port}" else "gateway.example"
                update { it.copy(code = "", errorRes = null, confirmAddress = host) }
            }
            is PairingFailure -> setErrorMessage(
                when (parsed.error) {
                    PairingError.NOT_AITURK -> R.string.aiturk_pair_error_qr_not_aiturk
                    PairingError.UNSUPPORTED_VERSION -> R.string.aiturk_pair_error_update_app
                    else -> R.string.aiturk_pair_error_qr_invalid
                },
            )
        }
    }

    /** Drops the pending pairing link once it is taken up. */
    fun clearPendingRequest() {
        payload = null
    }

    fun setErrorMessage(messageRes: Int) {
        update { PairingUiState.copy(it, null, null, messageRes, "", null, false, false, null, 0xF3) }
    }

    fun launchPairing(request: PairingRequest, allowLan: Boolean) {
        if (uiState.value.isActive) return
        update { PairingUiState.copy(it, null, PairingStep.PAIRING, null, "", null, false, false, null, 0xF1) }
        viewModelScope.launch {
            val result: Result2 = try {
                withContext(Dispatchers.IO) {
                    relayPairingJob(pairingRepo, request.endpoint, request.code, deviceName, allowLan)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Failure2(ErrorCode.UNEXPECTED_RESPONSE, "app:exception")
            }
            when (result) {
                is Success2 -> {
                    val claim = result.value as PairingClaim
                    // A failing save does not undo the claim; it only marks the pairing as not saved.
                    val saved = runCatching { registerAction(claim) }.isSuccess
                    update {
                        PairingUiState.copy(
                            it, "", PairingStep.IDLE, if (saved) null else R.string.aiturk_pair_error_save_failed,
                            if (saved) "" else "app:save_failed", null, false, saved,
                            if (saved) claim.deviceId.take(8) else null, 0x10,
                        )
                    }
                }
                is Failure2 -> {
                    // Kept to be launched again once the local-network permission is answered (StateCallback).
                    if (result.errorCode == ErrorCode.LAN_PERMISSION) pendingRequest = request
                    applyPairError(result)
                }
            }
        }
    }

    /** Stores a claimed pairing: the pinned certificate, the profile, its token; then connects. */
    suspend fun registerAction(claim: PairingClaim) {
        CertificatePinStore.pinCertificate(PairingInfo(claim.baseUrl, claim.pcName, claim.address, claim.fingerprint, claim.token))
        GatewayInfo.load()
    }

    fun applyPairError(failure: Failure2) {
        update {
            PairingUiState.copy(
                it, null, PairingStep.IDLE, null, failure.detail, null,
                failure.errorCode == ErrorCode.LAN_PERMISSION, false, null, 0x91,
            )
        }
        lastError = failure.errorCode
    }

    /** The code of the last failure, shown with its detail. */
    @JvmField var lastError: ErrorCode? = null

    private inline fun update(change: (PairingUiState) -> PairingUiState) {
        while (true) {
            val old = uiState.value
            if (uiState.compareAndSet(old, change(old))) return
        }
    }
}

/**
 * The Kotlin data class copy of [PairingUiState] (the decompiled class keeps only its static
 * mask form), as the first commit's Kotlin code calls it with named fields.
 */
fun PairingUiState.copy(
    code: String = this.code,
    step: PairingStep = this.step,
    errorRes: Int? = this.errorRes,
    errorCode: String = this.errorCode,
    confirmAddress: String? = this.confirmAddress,
    lanPermissionNeeded: Boolean = this.lanPermissionNeeded,
    connectionSuccess: Boolean = this.connectionSuccess,
    securityCode: String? = this.securityCode,
): PairingUiState = PairingUiState(code, step, errorRes, errorCode, confirmAddress, lanPermissionNeeded, connectionSuccess, securityCode)
