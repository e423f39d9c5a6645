/*
 * kh3 step whose a passes args.d(0), args.d(1) and args.d(2), in that order, to target.f; DEFAULT
 * is built with 3, 0 and 2.
 */
package unnamed;

public final
class ThreeArgStep extends kh3 {

	public
	ThreeArgStep(int i, int i2, int i3) {
		super(i, i2, i3);
	}

	public static final ThreeArgStep DEFAULT = new ThreeArgStep(3, 0, 2);

	@Override
	public final
	void a(lq0 args, kr target, mo5 writer, ul manager, q74 context) {
		target.f(args.d(0), args.d(1), args.d(2));
	}
}
