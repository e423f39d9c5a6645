package unnamed;

import java.util.List;

/**
 * Wraps original and tags it with kClass. Everything except the name, the two false flags,
 * equality and hashing is delegated to original.
 */
public
final class ContextDescriptor implements uc5 {

	public final wc5 original;
	public final sq0 kClass;
	public final String c;

	public ContextDescriptor(wc5 original, sq0 kClass) {
		this.original = original;
		this.kClass = kClass;
		// The name is original's a followed by kClass.c() in angle brackets, so "Foo" and "Bar"
		// give "Foo<Bar>".
		this.c = original.a + "<" + kClass.c() + ">";
	}

	@Override
	public final String a() {
		return this.c;
	}

	@Override
	public final boolean c() {
		return false;
	}

	@Override
	public final int d(String str) {
		// A null name throws NullPointerException here, before anything is delegated.
		str.getClass();
		return this.original.d(str);
	}

	@Override
	public final xp3 e() {
		return this.original.b;
	}

	@Override
	public final boolean equals(Object obj) {
		ContextDescriptor contextDescriptor = obj instanceof ContextDescriptor ? (ContextDescriptor) obj : null;
		return contextDescriptor != null && this.original.equals(contextDescriptor.original) && contextDescriptor.kClass.equals(this.kClass);
	}

	@Override
	public final int f() {
		return this.original.c;
	}

	@Override
	public final String g(int i) {
		// Index lookups go straight to original's arrays, so an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		return this.original.f[i];
	}

	@Override
	public final List getAnnotations() {
		return this.original.d;
	}

	@Override
	public final boolean h() {
		return false;
	}

	@Override
	public final int hashCode() {
		return this.c.hashCode() + (this.kClass.hashCode() * 31);
	}

	@Override
	public final List i(int i) {
		return this.original.h[i];
	}

	@Override
	public final uc5 j(int i) {
		return this.original.g[i];
	}

	@Override
	public final boolean k(int i) {
		return this.original.i[i];
	}

	@Override
	public final String toString() {
		return "ContextDescriptor(kClass: " + this.kClass + ", original: " + this.original + ")";
	}
}
