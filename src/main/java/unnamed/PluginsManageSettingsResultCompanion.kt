package unnamed

import kotlinx.serialization.KSerializer

/** The companion of [PluginsManageSettingsResult]: hands out its serializer. */
class PluginsManageSettingsResultCompanion {
    fun serializer(): KSerializer<PluginsManageSettingsResult> = PluginsManageSettingsResultSerializer
}
