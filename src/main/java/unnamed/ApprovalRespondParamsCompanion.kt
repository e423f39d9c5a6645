package unnamed

import kotlinx.serialization.KSerializer

/** The companion of [ApprovalRespondParams]: hands out its serializer. */
class ApprovalRespondParamsCompanion {
    fun serializer(): KSerializer<ApprovalRespondParams> = ApprovalRespondParamsSerializer
}
