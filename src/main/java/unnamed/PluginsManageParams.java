/*
 * Carries the parameters of a plugin management request, serializable and compared by value:
 * action is required and the other eleven fields are nullable. Both constructors take an int mask,
 * but with opposite meanings. In the short one, a set bit drops the matching argument to null. In
 * the full one, which reports missing fields through the serializer descriptor, a set bit marks a
 * field as present and a clear bit forces it to null. equals, hashCode and toString each cover all
 * twelve fields.
 */
package unnamed;

@Serializable
public final class PluginsManageParams {
    public static final PluginsManageParamsCompanion Companion = new PluginsManageParamsCompanion();
    /**
     * Must be non-null, because hashCode calls action.hashCode() without a null check.
     */
    public final String action;
    public final Boolean acceptCapabilities;
    public final String catalogName;
    public final Boolean enable;
    public final Boolean force;
    public final String identifier;
    public final String key;
    public final String name;
    public final String profile;
    public final String ref;
    public final String repo;
    public final JsonObject values;

    /**
     * Bits 2, 4, 8 and 2048 set profile, key, name and values to null whatever the arguments are,
     * matching the bits the full constructor uses for those fields. The seven other optional
     * fields are always null here. With mask 2050, profile and values become null while key and
     * name are kept.
     */
    public PluginsManageParams(String action, String profileValue, String keyValue, String nameValue, JsonObject valuesValue, int mask) {
        String profile = (mask & 2) != 0 ? null : profileValue;
        String key = (mask & 4) != 0 ? null : keyValue;
        String name = (mask & 8) != 0 ? null : nameValue;
        JsonObject values = (mask & 2048) != 0 ? null : valuesValue;
        this.action = action;
        this.profile = profile;
        this.key = key;
        this.name = name;
        this.enable = null;
        this.identifier = null;
        this.repo = null;
        this.catalogName = null;
        this.force = null;
        this.ref = null;
        this.acceptCapabilities = null;
        this.values = values;
    }

    /**
     * Each bit from 1 to 2048 marks one field, in the order of the parameters. For example, mask
     * 17 (1 + 16) keeps action and enable and sets every other field to null even when a value was
     * passed.
     */
    public PluginsManageParams(int mask, String action, String profile, String key, String name, Boolean enable, String identifier, String repo, String catalogName, Boolean force, String ref, Boolean acceptCapabilities, JsonObject values) {
        // A missing action is rejected; if missingFieldException ever returns, throw null still
        // ends construction with a NullPointerException, so no instance is built without an
        // action.
        if (1 != (mask & 1)) {
            SerializationHelper.missingFieldException(mask, 1, PluginsManageParamsSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.action = action;
        // A clear bit wins over the argument: a non-null profile is discarded when bit 2 is
        // absent.
        if ((mask & 2) == 0) {
            this.profile = null;
        } else {
            this.profile = profile;
        }
        if ((mask & 4) == 0) {
            this.key = null;
        } else {
            this.key = key;
        }
        if ((mask & 8) == 0) {
            this.name = null;
        } else {
            this.name = name;
        }
        if ((mask & 16) == 0) {
            this.enable = null;
        } else {
            this.enable = enable;
        }
        if ((mask & 32) == 0) {
            this.identifier = null;
        } else {
            this.identifier = identifier;
        }
        if ((mask & 64) == 0) {
            this.repo = null;
        } else {
            this.repo = repo;
        }
        if ((mask & 128) == 0) {
            this.catalogName = null;
        } else {
            this.catalogName = catalogName;
        }
        if ((mask & 256) == 0) {
            this.force = null;
        } else {
            this.force = force;
        }
        if ((mask & 512) == 0) {
            this.ref = null;
        } else {
            this.ref = ref;
        }
        if ((mask & 1024) == 0) {
            this.acceptCapabilities = null;
        } else {
            this.acceptCapabilities = acceptCapabilities;
        }
        if ((mask & 2048) == 0) {
            this.values = null;
        } else {
            this.values = values;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PluginsManageParams)) {
            return false;
        }
        PluginsManageParams pluginsManageParams = (PluginsManageParams) other;
        // Compares every field in order, treating two nulls as equal, and stops at the first
        // mismatch. Two instances whose optional fields are all null are equal when their actions
        // are equal.
        return NullableStrings.areEqual(this.action, pluginsManageParams.action) && NullableStrings.areEqual(this.profile, pluginsManageParams.profile) && NullableStrings.areEqual(this.key, pluginsManageParams.key) && NullableStrings.areEqual(this.name, pluginsManageParams.name) && NullableStrings.areEqual(this.enable, pluginsManageParams.enable) && NullableStrings.areEqual(this.identifier, pluginsManageParams.identifier) && NullableStrings.areEqual(this.repo, pluginsManageParams.repo) && NullableStrings.areEqual(this.catalogName, pluginsManageParams.catalogName) && NullableStrings.areEqual(this.force, pluginsManageParams.force) && NullableStrings.areEqual(this.ref, pluginsManageParams.ref) && NullableStrings.areEqual(this.acceptCapabilities, pluginsManageParams.acceptCapabilities) && NullableStrings.areEqual(this.values, pluginsManageParams.values);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with the multiplier 31, in the same order equals checks them, counting
        // a null field as 0; values contributes the hash of its members.
        int iHashCode = this.action.hashCode() * 31;
        String profile = this.profile;
        int iHashCode2 = (iHashCode + (profile == null ? 0 : profile.hashCode())) * 31;
        String key = this.key;
        int iHashCode3 = (iHashCode2 + (key == null ? 0 : key.hashCode())) * 31;
        String name = this.name;
        int iHashCode4 = (iHashCode3 + (name == null ? 0 : name.hashCode())) * 31;
        Boolean enable = this.enable;
        int iHashCode5 = (iHashCode4 + (enable == null ? 0 : enable.hashCode())) * 31;
        String identifier = this.identifier;
        int iHashCode6 = (iHashCode5 + (identifier == null ? 0 : identifier.hashCode())) * 31;
        String repo = this.repo;
        int iHashCode7 = (iHashCode6 + (repo == null ? 0 : repo.hashCode())) * 31;
        String catalogName = this.catalogName;
        int iHashCode8 = (iHashCode7 + (catalogName == null ? 0 : catalogName.hashCode())) * 31;
        Boolean force = this.force;
        int iHashCode9 = (iHashCode8 + (force == null ? 0 : force.hashCode())) * 31;
        String ref = this.ref;
        int iHashCode10 = (iHashCode9 + (ref == null ? 0 : ref.hashCode())) * 31;
        Boolean acceptCapabilities = this.acceptCapabilities;
        int iHashCode11 = (iHashCode10 + (acceptCapabilities == null ? 0 : acceptCapabilities.hashCode())) * 31;
        JsonObject values = this.values;
        return iHashCode11 + (values != null ? values.members.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Produces text of the form PluginsManageParams(action=..., profile=..., ..., values=...);
        // fields appended directly to the builder print a null as the word null.
        StringBuilder sb = StringFormatKt.startBuilder("PluginsManageParams(action=", this.action, ", profile=", this.profile, ", key=");
        StringFormatKt.appendPairs(sb, this.key, ", name=", this.name, ", enable=");
        sb.append(this.enable);
        sb.append(", identifier=");
        sb.append(this.identifier);
        sb.append(", repo=");
        StringFormatKt.appendPairs(sb, this.repo, ", catalogName=", this.catalogName, ", force=");
        sb.append(this.force);
        sb.append(", ref=");
        sb.append(this.ref);
        sb.append(", acceptCapabilities=");
        sb.append(this.acceptCapabilities);
        sb.append(", values=");
        sb.append(this.values);
        sb.append(")");
        return sb.toString();
    }
}
