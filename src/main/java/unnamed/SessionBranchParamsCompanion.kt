package unnamed

import kotlinx.serialization.KSerializer

/** The companion of [SessionBranchParams]: hands out its serializer. */
class SessionBranchParamsCompanion {
    fun serializer(): KSerializer<SessionBranchParams> = SessionBranchParamsSerializer
}
