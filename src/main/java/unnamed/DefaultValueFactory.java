/*
 * Produces a value chosen by `kind` each time `create` is called. The values are a random number,
 * mutable states, caches, counters, a registry, and kotlinx serializers for session and model
 * types. Two kinds build row content from a single in-code service provider. Kinds 0, 6 and 11
 * only read a static field and return null. Kinds that construct objects return a new instance on
 * every call. Any kind outside 0–28, including negatives, falls to the search-response serializer.
 */
package unnamed;

import com.m57.hermescontrol.data.model.BusySendMode;
import com.m57.hermescontrol.data.model.PinnedModel;
import com.m57.hermescontrol.data.model.SchemaField;
import com.m57.hermescontrol.data.model.SessionCompressResponse;
import com.m57.hermescontrol.data.model.SessionListResponse;
import com.m57.hermescontrol.data.model.SessionMessagesAroundResponse;
import com.m57.hermescontrol.data.model.SessionMessagesResponse;
import com.m57.hermescontrol.data.model.SessionSearchResponse;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ServiceConfigurationError;

public final class DefaultValueFactory implements Callback {

    public final int kind;

    public DefaultValueFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (this.kind) {
            case 0: {
                // Reading the static field forces initialization of its holder class; the value
                // itself is discarded and null is returned.
                ErrorMapping errorMapping = ErrorMapperKt.DEFAULT_ERROR_MAPPING;
                return null;
            }
            case 1:
                // Yields a boxed `Double` in the range [0, 1).
                return Math.random();
            case 2:
                // A fresh state holding `false` is created on each call.
                return StateFactory.NeverEqualMutableState(Boolean.FALSE);
            case 3:
                return ResourceResolver.INSTANCE;
            case 4:
                return new ValueHolder();
            case 5:
                return new LinkedCache(new LinkedHashMap());
            case 6: {
                KeyProvider keyProvider = LocalKeyHolder.EMPTY_PROVIDER;
                return null;
            }
            case 7:
                return new HashSet<>();
            case 8:
                return SchemaField.serializer();
            case 9:
                return new Counter(0);
            case 10:
                return new IdSequence(1L);
            case 11: {
                ColumnCompanion columnCompanion = ColumnDefaults.COMPANION;
                return null;
            }
            case 12:
                return new Registry();
            case 13:
                ObjectSerializer objectSerializer = ObjectSerializer.INSTANCE;
                // The same object serializer instance is used for both halves of the pair.
                return new PairSerializer(objectSerializer, objectSerializer);
            case 14:
                return SessionRecord.Companion.serializer();
            case 15:
                return SessionStats.Companion.serializer();
            case 16:
                return new Adapter(ValueSerializer.INSTANCE, 0);
            case 17:
                return new Adapter(PinnedModel.$serializer.INSTANCE, 0);
            case 18:
                return BusySendMode.Companion.serializer();
            case 19:
                return new Adapter(ObjectSerializer.INSTANCE, 0);
            case 20: {
                Iterator it;
                try {
                    // The single provider is wrapped in an iterator. Any throwable raised while
                    // building it is rethrown as a `ServiceConfigurationError` that keeps the
                    // original message and cause.
                    it = Arrays.asList(new FirstServiceProvider[]{new FirstServiceProvider()}).iterator();
                } catch (Throwable th) {
                    throw new ServiceConfigurationError(th.getMessage(), th);
                }
                // `getClass()` throws `NullPointerException` if the iterator were null, acting as
                // a non-null check.
                it.getClass();
                IteratorSequence sequence = new IteratorSequence(it, 2);
                // The iterator is wrapped in an `IteratorSequence` with flag 2, then a
                // `OnceSequence` and `constrainOnce`, before the providers become row content.
                return RowContent.fromProviders(SequenceUtils.constrainOnce(new OnceSequence(sequence)));
            }
            case 21: {
                Iterator it2;
                try {
                    // Same construction as kind 20, but with the second provider type.
                    it2 = Arrays.asList(new SecondServiceProvider[]{new SecondServiceProvider()}).iterator();
                } catch (Throwable th2) {
                    throw new ServiceConfigurationError(th2.getMessage(), th2);
                }
                it2.getClass();
                IteratorSequence sequence2 = new IteratorSequence(it2, 2);
                return RowContent.fromProviders(SequenceUtils.constrainOnce(new OnceSequence(sequence2)));
            }
            case 22:
                return SessionCompressResponse.serializer();
            case 23:
                return new Adapter(ProtocolSerializer.INSTANCE, 0);
            case 24:
                // Builds a serializer for the named params class from its serial name, a
                // no-argument serializer and an empty annotation array.
                return new ClassSerializer("com.m57.hermescontrol.data.ws.contract.SessionListParams", NoArgSerializer.INSTANCE, new Annotation[0]);
            case 25:
                return SessionListResponse.createSessionsSerializer();
            case 26:
                return SessionListResponse.createStorageSerializer();
            case 27:
                return SessionMessagesAroundResponse.serializer();
            case 28:
                return SessionMessagesResponse.serializer();
            // Kind 29 and every other unlisted value end up here.
            default:
                return SessionSearchResponse.serializer();
        }
    }
}
