/*
 * Serializable result of a plugin settings call: an ok flag plus an optional name, a list of
 * written entries, plugin info and error text. The constructor takes a bit mask in which bits 0 to
 * 4 mark which of the five values were present; any value whose bit is clear falls back to false
 * or null. equals, hashCode and toString cover all five values.
 */
package unnamed;

import java.util.List;

@Serializable
public final class PluginsManageSettingsResult {
    public static final PluginsManageSettingsResultCompanion Companion = new PluginsManageSettingsResultCompanion();
    /**
     * Only slot 2, the written list, has its own serializer. It is made on first use, and
     * PUBLICATION mode lets racing threads each run the initializer while keeping the first
     * result.
     */
    public static final Lazy[] childSerializers = {null, null, CollectionUtils.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerInitializer(13)), null, null};
    public final boolean ok;
    public final String name;
    public final List written;
    public final PluginInfo plugin;
    public final String error;

    /**
     * For example, seen of 17 (bits 0 and 4) keeps ok and error and sets name, written and plugin
     * to null, even if values were passed for them.
     */
    public PluginsManageSettingsResult(int seen, boolean ok, String name, List written, PluginInfo plugin, String error) {
        if ((seen & 1) == 0) {
            this.ok = false;
        } else {
            this.ok = ok;
        }
        if ((seen & 2) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
        if ((seen & 4) == 0) {
            this.written = null;
        } else {
            this.written = written;
        }
        if ((seen & 8) == 0) {
            this.plugin = null;
        } else {
            this.plugin = plugin;
        }
        if ((seen & 16) == 0) {
            this.error = null;
        } else {
            this.error = error;
        }
    }

    public final String getError() {
        return this.error;
    }

    public final boolean isOk() {
        return this.ok;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PluginsManageSettingsResult)) {
            return false;
        }
        PluginsManageSettingsResult other = (PluginsManageSettingsResult) obj;
        if (this.ok != other.ok) {
            return false;
        }
        if (!EqualityKt.areEqual(this.name, other.name)) {
            return false;
        }
        if (!EqualityKt.areEqual(this.written, other.written)) {
            return false;
        }
        if (!EqualityKt.areEqual(this.plugin, other.plugin)) {
            return false;
        }
        if (!EqualityKt.areEqual(this.error, other.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with the usual multiply-by-31 step, counting each
        // null as 0.
        int result = Boolean.hashCode(this.ok);
        int hash = result * 31;
        String str = this.name;
        int i2 = 0;
        int result2 = str == null ? 0 : str.hashCode();
        List list = this.written;
        int hash3 = (((hash + result2) * 31) + (list == null ? 0 : list.hashCode())) * 31;
        PluginInfo pluginInfo = this.plugin;
        int result3 = (hash3 + (pluginInfo == null ? 0 : pluginInfo.hashCode())) * 31;
        String str2 = this.error;
        if (str2 != null) {
            i2 = str2.hashCode();
        }
        return result3 + i2;
    }

    @Override
    public final String toString() {
        return RecomposeHelper.finishBuilder(HashUtilsKt.startBuilder("PluginsManageSettingsResult(ok=", ", name=", this.name, ", written=", this.ok).append(this.written).append(", plugin=").append(this.plugin).append(", error="), this.error, ")");
    }
}
