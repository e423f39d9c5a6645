/*
 * Memoizes a single offset resolution. The last offset, layout scope and limit are remembered, and
 * when all three match the stored result is returned. Otherwise the delegate is asked and the
 * cache is replaced. Only one entry is kept, so alternating inputs reach the delegate every time.
 */
package unnamed;

public final class CachingOffsetMapper implements OffsetMapper {
    public LayoutScope lastScope;
    public final ChatEventEmitter delegate;
    public OffsetResult cachedResult;
    public OffsetKey lastInput;
    public OffsetKey lastLimit;

    public CachingOffsetMapper(ChatEventEmitter chatEventEmitter) {
        this.delegate = chatEventEmitter;
    }

    @Override
    public final long resolveOffset(OffsetInput transformedText, long offset, LayoutScope layoutScope, long limit) {
        OffsetResult cached = this.cachedResult;
        if (cached != null) {
            OffsetKey input = this.lastInput;
            // The scope is compared by identity. transformedText is not part of the key, so a call
            // with a different text but the same offset, scope and limit gets the stored result.
            if (input != null && OffsetKey.same(input.value, offset) && this.lastScope == layoutScope) {
                OffsetKey previousLimit = this.lastLimit;
                if (previousLimit != null && OffsetKey.same(previousLimit.value, limit)) {
                    return cached.value;
                }
            }
        }
        long resolved = this.delegate.resolveOffset(transformedText, offset, layoutScope, limit);
        // The key and the result are written only after the delegate returns, so if it throws, the
        // previous entry stays.
        this.lastInput = new OffsetKey(offset);
        this.lastScope = layoutScope;
        this.lastLimit = new OffsetKey(limit);
        this.cachedResult = new OffsetResult(resolved);
        return resolved;
    }
}
