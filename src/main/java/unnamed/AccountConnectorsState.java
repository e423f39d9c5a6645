/*
 * Holds one immutable snapshot of connector screen data: loading and busy flags, an optional
 * error, three lists, a tools map, a set of entries whose tools are still loading, an optional
 * policy and a scope. The first snapshot comes from the two-argument constructor. Later ones come
 * from copy, which keeps or replaces each field by bit flags and always carries the scope over.
 * equals, hashCode and toString cover all ten fields, so snapshots compare by value.
 */
package unnamed;

import com.m57.hermescontrol.data.model.ConnectorPolicy;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AccountConnectorsState {
    public final boolean loading, busy;
    public final String error;
    public final List catalog, connectorStates, accounts;
    public final Map tools;
    public final Set toolsLoading;
    public final ConnectorPolicy policy;
    public final ContextWindow scope;

    static {
        int marker = ContextWindow.MARKER;
    }

    /**
     * Stores each argument as given. The collections are kept by reference, so later changes made
     * to them would show through this snapshot.
     */
    public AccountConnectorsState(boolean loading, String error, List catalog, List connectorStates,
                                    List accounts, Map tools, Set toolsLoading,
                                    ConnectorPolicy policy, boolean busy, ContextWindow scope) {
        this.loading = loading;
        this.error = error;
        this.catalog = catalog;
        this.connectorStates = connectorStates;
        this.accounts = accounts;
        this.tools = tools;
        this.toolsLoading = toolsLoading;
        this.policy = policy;
        this.busy = busy;
        this.scope = scope;
    }

    /**
     * Builds the starting snapshot: loading is true, busy is false, every collection is empty, and
     * error and policy are null. Bit 0x200 of mask discards the scope, so mask 0x200 gives a null
     * scope while mask 0 keeps the one passed in.
     */
    public AccountConnectorsState(ContextWindow scope, int mask) {
        this(true, null, CollectionsKt.emptyList(), CollectionsKt.emptyList(), CollectionsKt.emptyList(),
                MapsKt.emptyMap(), SetsKt.emptySet(), null, false, (mask & 0x200) != 0 ? null : scope);
    }

    /**
     * Each flag bit keeps the field from state instead of the argument: 1 loading, 2 error, 4
     * catalog, 8 connectorStates, 0x10 accounts, 0x20 tools, 0x40 toolsLoading, 0x80 policy, 0x100
     * busy. For example, flags 0x1FE keeps everything from state except loading, which comes from
     * the argument.
     */
    public static AccountConnectorsState copy(AccountConnectorsState state, boolean loading, String error,
                                                  List catalog, List connectorStates, List accounts, Map tools,
                                                  LinkedHashSet toolsLoading, ConnectorPolicy policy, boolean busy, int flags) {
        boolean l = (flags & 1) != 0 ? state.loading : loading;
        String e = (flags & 2) != 0 ? state.error : error;
        List c = (flags & 4) != 0 ? state.catalog : catalog;
        List s = (flags & 8) != 0 ? state.connectorStates : connectorStates;
        List a = (flags & 0x10) != 0 ? state.accounts : accounts;
        Map t = (flags & 0x20) != 0 ? state.tools : tools;
        Set tl = (flags & 0x40) != 0 ? state.toolsLoading : (Set) toolsLoading;
        ConnectorPolicy p = (flags & 0x80) != 0 ? state.policy : policy;
        boolean b = (flags & 0x100) != 0 ? state.busy : busy;
        // The scope has no flag and is never replaced by copy.
        ContextWindow scope = state.scope;
        state.getClass();
        // These calls throw NullPointerException when state or any chosen collection is null, so
        // the five collection fields of a copy are never null. Error and policy may still be null.
        c.getClass(); s.getClass(); a.getClass(); t.getClass(); tl.getClass();
        return new AccountConnectorsState(l, e, c, s, a, t, tl, p, b, scope);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountConnectorsState)) return false;
        AccountConnectorsState other = (AccountConnectorsState) o;
        // Fields are compared in declaration order with null-safe equality, so two null errors,
        // policies or scopes count as equal.
        if (loading != other.loading) return false;
        if (!Intrinsics.areEqual(error, other.error)) return false;
        if (!Intrinsics.areEqual(catalog, other.catalog)) return false;
        if (!Intrinsics.areEqual(connectorStates, other.connectorStates)) return false;
        if (!Intrinsics.areEqual(accounts, other.accounts)) return false;
        if (!Intrinsics.areEqual(tools, other.tools)) return false;
        if (!Intrinsics.areEqual(toolsLoading, other.toolsLoading)) return false;
        if (!Intrinsics.areEqual(policy, other.policy)) return false;
        if (busy != other.busy) return false;
        return Intrinsics.areEqual(scope, other.scope);
    }

    @Override
    public final int hashCode() {
        // Folds in each field with the factor 31, and a null error, policy or scope adds 0. Any
        // field added to equals must also be folded in here, so that equal snapshots keep hashing
        // alike.
        int hash = Boolean.hashCode(this.loading) * 31;
        String err = this.error;
        hash = (hash + (err == null ? 0 : err.hashCode())) * 31;
        hash = HashUtilsKt.hashField(hash, 31, this.catalog);
        hash = HashUtilsKt.hashField(hash, 31, this.connectorStates);
        hash = HashUtilsKt.hashField(hash, 31, this.accounts);
        hash = BidiIsolationKt.hashEntries(this.tools, hash, 31);
        hash = (hash + this.toolsLoading.hashCode()) * 31;
        ConnectorPolicy p = this.policy;
        hash = (hash + (p == null ? 0 : p.hashCode())) * 31;
        hash = HashUtilsKt.hashFlag(hash, 31, this.busy);
        ContextWindow s = this.scope;
        return hash + (s != null ? s.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The helper calls write the opening fields. The rest follow in declaration order, ending
        // with scope and a closing parenthesis.
        StringBuilder builder = HashUtilsKt.startToString("AccountConnectorsState(loading=", ", error=", this.error, ", catalog=", this.loading);
        RecomposeHelper.appendFields(builder, this.catalog, ", connectorStates=", this.connectorStates, ", accounts=");
        builder.append(this.accounts);
        builder.append(", tools=");
        builder.append(this.tools);
        builder.append(", toolsLoading=");
        builder.append(this.toolsLoading);
        builder.append(", policy=");
        builder.append(this.policy);
        builder.append(", busy=");
        builder.append(this.busy);
        builder.append(", scope=");
        builder.append(this.scope);
        builder.append(")");
        return builder.toString();
    }
}
