/*
 * A single class that supplies many unrelated two-argument functions, selected by an int fixed at
 * construction. Cases cover forwarding to callbacks, listing pager or size values, logging socket
 * warnings, adding a profile parameter to request params, building skill keys, making
 * file-provider URIs and share intents, saving mutable state, formatting missing-converter
 * messages, incrementing an int, and pruning saved maps. Calls share no instance state. Only the
 * profile case reads an outside holder.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.m57.hermescontrol.data.model.HubSkill;
import com.m57.hermescontrol.data.model.Skill;
import com.m57.hermescontrol.data.ws.WsMethods;

import java.io.File;
import java.util.Map;

public final class MultiCaseFunction implements SuspendFunction2 {
    public final int $switch_field;

    public MultiCaseFunction(int switchField) {
        this.$switch_field = switchField;
    }

    /**
     * The first argument is not stored; only switchField decides the behavior.
     */
    public MultiCaseFunction(int ignored, int switchField) {
        this.$switch_field = switchField;
    }

    // Each instance acts as one of several two-argument callbacks, chosen by $switch_field.
    @Override
    public final Object advance(Object first, Object second) {
        // Used as the source for cases 10 to 12 when a skill reports none.
        String fallbackSource = "unknown";
        UnitValue unit = UnitValue.INSTANCE;
        Object result = null;
        switch (this.$switch_field) {
            case 0: {
                return ((ComposerCallback) first).onItem((ItemData) second);
            }
            case 1: {
                return ((ComposerCallback) first).onItem((ItemData) second);
            }
            case 2: {
                PageScrollState pageState = (PageScrollState) second;
                // The offset fraction is clamped, so 0.8 becomes 0.5 and -0.9 becomes -0.5. The
                // list holds page, offset and page count in that order.
                return CollectionUtils.toList(new Object[] {pageState.getCurrentPage(), RangeUtils.coerceIn(pageState.getPageOffsetFraction(), -0.5f, 0.5f), pageState.getPageCount()});
            }
            case 3: {
                return (StoredValue) ((StateContainer) second).inner.state.getValue();
            }
            case 4: {
                return ControlsKt.createNode(first, second);
            }
            case 5: {
                ((Integer) second).getClass();
                UiComposer composer = (UiComposer) first;
                ContentRecomposer.recompose(Keys.of(1), composer);
                return unit;
            }
            case 6: {
                ((Integer) second).getClass();
                UiComposer composer2 = (UiComposer) first;
                ContentRecomposer.recompose(Keys.of(1), composer2);
                return unit;
            }
            case 7: {
                String sessionId = (String) first;
                Exception error = (Exception) second;
                sessionId.getClass();
                error.getClass();
                // The warning names the session and the exception message; nothing is rethrown.
                Log.w("HermesWsClient", "Replay failed for session " + sessionId + ": " + error.getMessage());
                return unit;
            }
            case 8: {
                String method = (String) first;
                String requestId = (String) second;
                method.getClass();
                requestId.getClass();
                Log.w("HermesWsClient", "Rejecting pending request on disconnect: " + method + " (id=" + requestId + ")");
                return unit;
            }
            case 9: {
                String method2 = (String) first;
                Map params = (Map) second;
                method2.getClass();
                params.getClass();
                String profile = (String) AppHolder.holder.profileState.getValue();
                // The profile is added only when one is selected, the method is in the
                // profile-scoped set and params does not already contain "profile".
                if (profile != null && WsMethods.INSTANCE.getPROFILE_SCOPED_METHODS().contains(method2) && !params.containsKey("profile")) {
                    // Sized one larger than the input to leave room for the added entry.
                    MutableParams mutableParams = new MutableParams(params.size() + 1);
                    mutableParams.putAll(params);
                    mutableParams.put("profile", profile);
                    // The input map is left unchanged and a new map is returned. For example,
                    // {"a":1} with profile "p" becomes {"a":1,"profile":"p"}.
                    params = mutableParams.build();
                }
                return params;
            }
            case 10: {
                int intValue = (Integer) first;
                HubSkill hubSkill = (HubSkill) second;
                hubSkill.getClass();
                String name = hubSkill.getName();
                String source = hubSkill.getSource();
                if (source == null) {
                    source = fallbackSource;
                }
                // Name "x", a null source and index 3 give "x:unknown:3".
                return name + ":" + source + ":" + intValue;
            }
            case 11: {
                int intValue2 = (Integer) first;
                HubSkill hubSkill2 = (HubSkill) second;
                hubSkill2.getClass();
                String name2 = hubSkill2.getName();
                String source2 = hubSkill2.getSource();
                if (source2 == null) {
                    source2 = fallbackSource;
                }
                // Same key shape as case 10 with a "featured:" prefix, for example
                // "featured:x:unknown:3".
                return StringFormatKt.buildPrefix("featured:", name2, ":", source2, ":").append(intValue2).toString();
            }
            case 12: {
                int intValue3 = (Integer) first;
                Skill skill = (Skill) second;
                skill.getClass();
                String name3 = skill.getName();
                String source3 = skill.getSource();
                if (source3 == null) {
                    source3 = fallbackSource;
                }
                return name3 + ":" + source3 + ":" + intValue3;
            }
            case 13: {
                // Width comes first, then height.
                return CollectionUtils.toList(new Integer[] {((Dimensions) second).getWidth(), ((Dimensions) second).getHeight()});
            }
            case 14: {
                return CollectionUtils.toList(new Integer[] {((Dimensions) second).getWidth(), ((Dimensions) second).getHeight()});
            }
            case 15: {
                Map map = ((MapProvider) second).getMap();
                // An empty map becomes null, so nothing is stored for it.
                return !map.isEmpty() ? map : null;
            }
            case 16: {
                Context context = (Context) first;
                File file = (File) second;
                context.getClass();
                file.getClass();
                // The authority is the package name plus ".fileprovider". FileProvider throws
                // IllegalArgumentException when the file lies outside the paths configured for
                // that authority.
                Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                uriForFile.getClass();
                return uriForFile;
            }
            case 17: {
                Uri uri = (Uri) first;
                String mimeType = (String) second;
                uri.getClass();
                mimeType.getClass();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType(mimeType);
                intent.putExtra("android.intent.extra.STREAM", uri);
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app
                // read the shared URI.
                intent.addFlags(1);
                return intent;
            }
            case 18: {
                ((Integer) second).getClass();
                return new OffsetAnimation(AnimationDefaults.createAnimatableState(BorderModifiers.create(1.0f, 1600.0f, null, 4), 2), AnimationDefaults.createOffsetMutable(null, 0.7f, 5));
            }
            case 19: {
                ((Integer) second).getClass();
                UiComposer composer3 = (UiComposer) first;
                StringResolver.resolve(Keys.of(1), composer3);
                return unit;
            }
            case 20: {
                return ((IntCallback) first).onChanged((Integer) second);
            }
            case 21: {
                return ((IntCallback) first).onSelected((Integer) second);
            }
            case 22: {
                return ((IntCallback) first).onFocus((Integer) second);
            }
            case 23: {
                return ((IntCallback) first).onDismiss((Integer) second);
            }
            case 24: {
                return (Float) ((FloatState) second).state.getValue();
            }
            case 25: {
                Scope scope = (Scope) first;
                ComposeProvider composeProvider = (ComposeProvider) second;
                if (composeProvider instanceof MutableValueState) {
                    MutableValueState mutableState = (MutableValueState) composeProvider;
                    // The value is stored through the default saver. A null result leaves result
                    // null, so nothing is kept.
                    Object saved = ((SuspendFunction2) SaverRegistry.defaultSaver.save).advance(scope, mutableState.getValue());
                    if (saved != null) {
                        SnapshotPolicy policy = mutableState.getPolicy();
                        policy.getClass();
                        result = new SaveableHolder(saved, policy);
                    }
                } else {
                    // Any other provider type is only logged, and null is returned.
                    IllegalStateLogger.log("If you use a custom MutableState implementation you have to write a custom Saver and pass it as a saver param to rememberSaveable()");
                }
                return result;
            }
            case 26: {
                TypeInfo typeInfo = (TypeInfo) first;
                TypeInfo typeInfo2 = (TypeInfo) second;
                typeInfo.getClass();
                typeInfo2.getClass();
                // The message names the converter's type and the type it was needed for.
                return BidiIsolationKt.concat("A required DAO return type converter (", typeInfo.getTypeName(), ") for ", typeInfo2.getTypeName(), " is missing in the database configuration.");
            }
            case 27: {
                TypeInfo typeInfo3 = (TypeInfo) first;
                TypeInfo typeInfo4 = (TypeInfo) second;
                typeInfo3.getClass();
                typeInfo4.getClass();
                return BidiIsolationKt.concat("A required column type converter (", typeInfo3.getTypeName(), ") for ", typeInfo4.getTypeName(), " is missing in the database configuration.");
            }
            case 28: {
                // Integer overflow wraps, so Integer.MAX_VALUE becomes Integer.MIN_VALUE.
                return Integer.valueOf(((Integer) first).intValue() + 1);
            }
            default: {
                MapHolder mapHolder = (MapHolder) second;
                int i = 0;
                // The saved map is updated in place and returned, or null once it is empty.
                Map savedState = mapHolder.map;
                ScatterTable table = mapHolder.table;
                Object[] keys = table.keys;
                Object[] values = table.values;
                long[] metadata = table.metadata;
                // Index of the last metadata word visited; a table with 3 words visits words 0 and
                // 1.
                int length = metadata.length - 2;
                // Visits every occupied slot (eight control bytes per metadata word) and
                // keeps only the non-empty maps in savedState.
                if (length >= 0) {
                    while (true) {
                        long word = metadata[i];
                        // The test on the whole word decides whether its slots are examined at
                        // all.
                        if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                            // Gives 8 slots for every word before the last and 7 for the last,
                            // since ~(i - length) is negative only when i equals length.
                            int slotCount = 8 - ((~(i - length)) >>> 31);
                            for (int slot = 0; slot < slotCount; slot++) {
                                // A low byte under 128 selects the slot.
                                if ((255 & word) < 128) {
                                    // For example, word 2 and slot 3 give index 19 in keys and
                                    // values.
                                    int index = (i << 3) + slot;
                                    Object key = keys[index];
                                    Map values2 = ((ValueHolder) values[index]).toMap();
                                    // An empty map removes its key, so stale entries from earlier
                                    // saves are dropped.
                                    if (values2.isEmpty()) {
                                        savedState.remove(key);
                                    } else {
                                        savedState.put(key, values2);
                                    }
                                }
                                // Shifts the next slot's byte into the low position.
                                word >>= 8;
                            }
                            // A word with fewer than 8 slots is the last one, so the scan ends.
                            if (slotCount != 8) {
                                break;
                            }
                        }
                        if (i == length) {
                            break;
                        }
                        i++;
                    }
                }
                return !savedState.isEmpty() ? savedState : null;
            }
        }
    }
}
