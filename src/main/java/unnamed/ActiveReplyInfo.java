/*
 * Immutable record of nine public final fields describing a reply, with equals, hashCode and
 * toString that all cover every field in declaration order. Two instances are equal exactly when
 * all nine fields match, and a null string or a null serverMessageId counts as equal to another
 * null. Because the hash uses the same fields, the type can serve as a map key or set element.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final
class ActiveReplyInfo {

	public final
	int		id;
	public final
	String	kind;
	public final
	String	scopeId;
	public final
	String	sessionId;
	public final
	String	completionId;
	public final
	String	textSnippet;
	public final
	long	generation;
	public final
	long	timestamp;
	public final
	Integer	serverMessageId;

	public
	ActiveReplyInfo(int id,
					String kind,
					String scopeId,
					String sessionId,
					String completionId,
					String textSnippet,
					long generation,
					long timestamp,
					Integer serverMessageId) {
		this.id				= id;
		this.kind			= kind;
		this.scopeId		= scopeId;
		this.sessionId		= sessionId;
		this.completionId	= completionId;
		this.textSnippet	= textSnippet;
		this.generation		= generation;
		this.timestamp		= timestamp;
		this.serverMessageId = serverMessageId;
	}

	@Override
	public
	boolean equals(Object obj) {
		// Fields are checked in declaration order and the first mismatch returns false;
		// Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so a null kind
		// never throws.
		if (this == obj) {
			return true;
		} else if (!(obj instanceof ActiveReplyInfo a)) {
			return false;
		} else if (this.id != a.id) {
			return false;
		} else if (!Intrinsics.areEqual(this.kind, a.kind)) {
			return false;
		} else if (!Intrinsics.areEqual(this.scopeId, a.scopeId)) {
			return false;
		} else if (!Intrinsics.areEqual(this.sessionId, a.sessionId)) {
			return false;
		} else if (!Intrinsics.areEqual(this.completionId, a.completionId)) {
			return false;
		} else if (!Intrinsics.areEqual(this.textSnippet, a.textSnippet)) {
			return false;
		} else if (this.generation != a.generation) {
			return false;
		} else if (this.timestamp != a.timestamp) {
			return false;
		} else {
			if (!Intrinsics.areEqual(this.serverMessageId, a.serverMessageId)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public
	int hashCode() {
		// The hash is a polynomial in 31 over the fields that equals checks, which keeps it
		// consistent with equals; for example id 2 gives 62, and a null kind then gives (62 + 0) *
		// 31 = 1922.
		int result = Integer.hashCode(this.id) * 31;
		String kind = this.kind;
		// kindHash stays 0 unless serverMessageId is non-null, so a null message id adds nothing
		// to the final sum.
		int kindHash = 0;
		int kindHash2 = kind == null ? 0 : kind.hashCode();
		result = (result + kindHash2) * 31;
		String scopeId = this.scopeId;
		kindHash2 = scopeId == null ? 0 : scopeId.hashCode();
		result = (result + kindHash2) * 31;
		String sessionId = this.sessionId;
		kindHash2 = sessionId == null ? 0 : sessionId.hashCode();
		result = (result + kindHash2) * 31;
		String completionId = this.completionId;
		kindHash2 = completionId == null ? 0 : completionId.hashCode();
		result = (result + kindHash2) * 31;
		String textSnippet = this.textSnippet;
		kindHash2 = textSnippet == null ? 0 : textSnippet.hashCode();
		result = (result + kindHash2) * 31;
		// generation and timestamp are folded in through HashMixer.mix, which receives the running
		// result and the multiplier 31.
		result = HashMixer.mix(this.generation, result, 31);
		result = HashMixer.mix(this.timestamp, result, 31);
		Integer serverMessageId = this.serverMessageId;
		if (serverMessageId != null) {
			kindHash = serverMessageId.hashCode();
		}
		// The last field is added without a further multiply by 31.
		return kindHash + result;
	}

	@Override
	public
	String toString() {
		// Null fields print as the text null, so a record with only id 1 set starts
		// ActiveReplyInfo(id=1, kind=null, scopeId=null.
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("ActiveReplyInfo(id=");
		localStringBuilder.append(this.id);
		localStringBuilder.append(", kind=");
		localStringBuilder.append(this.kind);
		localStringBuilder.append(", scopeId=");
		localStringBuilder.append(this.scopeId);
		localStringBuilder.append(", sessionId=");
		localStringBuilder.append(this.sessionId);
		localStringBuilder.append(", completionId=");
		localStringBuilder.append(this.completionId);
		localStringBuilder.append(", textSnippet=");
		localStringBuilder.append(this.textSnippet);
		localStringBuilder.append(", generation=");
		localStringBuilder.append(this.generation);
		localStringBuilder.append(", timestamp=");
		localStringBuilder.append(this.timestamp);
		localStringBuilder.append(", serverMessageId=");
		localStringBuilder.append(this.serverMessageId);
		localStringBuilder.append(")");
		return localStringBuilder.toString();
	}
}
