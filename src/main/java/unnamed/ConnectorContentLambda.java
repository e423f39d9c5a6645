/*
 * Runs one of two bodies, picked by caseIndex, against a composer (hb2) and an int of flags, and
 * always returns nj6.a. Case 0 passes one ConnectorAccount's label, a connector name looked up in
 * the catalog, its status, and its optional status reason and alias to i76.b in that order, then
 * hands a DispatchTask over the account and cy3 to EqualityKt.c. Any other index compares two to5
 * values, seeds two zm values from that result and wraps the receiver content in a modifier built
 * from them. The four Object fields are cast differently per case, so their names fit case 0 only.
 */
package unnamed;

import com.m57.hermescontrol.data.model.ConnectorAccount;
import com.m57.hermescontrol.data.model.ConnectorCatalogEntry;

public final class ConnectorContentLambda implements na2 {
  public final int caseIndex;
  public final Object connectorState;
  public final Object accountModel;
  public final Object catalogState;
  public final Object filterState;

  public ConnectorContentLambda(
      Object connectorState, Object accountModel, Object catalogState, Object filterState, int caseIndex) {
    this.caseIndex = caseIndex;
    this.connectorState = connectorState;
    this.accountModel = accountModel;
    this.catalogState = catalogState;
    this.filterState = filterState;
  }

  @Override
  public final Object e(Object receiver, Object composerArg, Object flagsArg) {
    int caseIndex = this.caseIndex;
    nj6 unit = nj6.a;
    kw2 providerSwitch = g83.e0;
    Object accountModel = this.accountModel;
    Object connectorState = this.connectorState;
    Object found = null;
    Object catalogState = this.catalogState;
    as emptyValue = vy0.a;
    Object filterState = this.filterState;
    switch (caseIndex) {
      case 0:
        {
          tt0 scope = (tt0) receiver;
          hb2 composer = (hb2) composerArg;
          int intValue = ((Number) flagsArg).intValue();
          ir5 connector = (ir5) connectorState;
          scope.getClass();
          // When V returns false the body is skipped and only Y runs; the second argument is false
          // only when bit 4 is set and bit 0 is clear, e.g. flags 16.
          if (composer.V(intValue & 1, (intValue & 0x11) != 16)) {
            // The ir5 value is only null-checked and is not used further in this case.
            connector.getClass();
            eu3 modifier = kh6.C(bu3.m, 12.0F);
            cs spec = new cs(6.0F, true, new pr1(8));
            ConnectorAccount account = (ConnectorAccount) accountModel;
            cy3 catalogProvider = (cy3) catalogState;
            ft5 filter = (ft5) filterState;
            st0 layout = qt0.a(spec, AppHelper.START_ALIGNMENT, composer, 0);
            int hash = Long.hashCode(composer.T);
            uf4 locals = composer.l();
            eu3 modifier2 = qb0.O(composer, modifier);
            oy0.d.getClass();
            composer.h0();
            // S chooses between k with g83.e0 and q0; the an3.Y calls that follow pass the layout,
            // locals, boxed hash and modifier under the AppHelper keys Y, X, Z and W.
            if (composer.S) {
              composer.k(providerSwitch);
            } else {
              composer.q0();
            }
            an3.Y(AppHelper.Y, composer, layout);
            an3.Y(AppHelper.X, composer, locals);
            Integer hashBoxed = hash;
            an3.Y(AppHelper.Z, composer, hashBoxed);
            an3.V(composer);
            an3.Y(AppHelper.W, composer, modifier2);
            i76.b(
                account.getLabel(), null, 0L, 0L, null, null, null,
                0L, null, 0L, 0, false, 0, 0,
                null, ((ai6) composer.j(ci6.a)).h, composer, 0, 0, 131070);
            // Linear scan for the first catalog entry whose slug equals the account's connector;
            // found stays null when none matches or the catalog is empty.
            for (Object element : ((AccountConnectorsState) filter.getValue()).catalog) {
              Object item;
              Object candidate = item = element;
              if (EqualityKt.g(((ConnectorCatalogEntry) item).getSlug(), account.getConnector())) {
                found = candidate;
                break;
              }
            }
            ConnectorCatalogEntry entry = (ConnectorCatalogEntry) found;
            String name;
            // Falls back to the raw connector value when no entry matched or the matched entry's
            // name is null.
            if (entry == null || (name = entry.getName()) == null) {
              name = account.getConnector();
            }
            i76.b(
                name, null, 0L, 0L, null, null, null,
                0L, null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 262142);
            i76.b(
                account.getStatus(), null, 0L, 0L, null, null, null,
                0L, null, 0L, 0, false, 0, 0,
                null, null, composer, 0, 0, 262142);
            String statusReason = account.getStatusReason();
            // e0 gets a different key on each branch and q(false) follows either way, so the null
            // and non-null paths make the same pair of calls and differ only in the i76.b call.
            if (statusReason == null) {
              composer.e0(-1274063685);
            } else {
              composer.e0(-1274063684);
              i76.b(
                  statusReason, null, 0L, 0L, null, null, null,
                  0L, null, 0L, 0, false, 0, 0,
                  null, null, composer, 0, 0, 262142);
            }
            composer.q(false);
            String alias = account.getAlias();
            if (alias == null) {
              composer.e0(-1274000197);
            } else {
              composer.e0(-1274000196);
              i76.b(
                  alias, null, 0L, 0L, null, null, null,
                  0L, null, 0L, 0, false, 0, 0,
                  null, null, composer, 0, 0, 262142);
            }
            composer.q(false);
            // The | operator does not short-circuit, so f and h both run every time; the handler
            // is rebuilt only if one reports a change or the Q slot still holds the vy0.a marker,
            // and it is then stored with n0.
            boolean changed = composer.f(catalogProvider) | composer.h(account);
            Object handler = composer.Q();
            if (changed || handler == emptyValue) {
              handler = new DispatchTask(1, account, catalogProvider);
              composer.n0(handler);
            }
            // The third argument is the negation of busy from the current AccountConnectorsState,
            // so it is false while busy is set.
            EqualityKt.c(
                (w92) handler, null, !((AccountConnectorsState) filter.getValue()).busy, null, null, null, null,
                ss2.g, composer, 805306368, 506);
            composer.q(true);
            return unit;
          }
          composer.Y();
          return unit;
        }
      default:
        {
          // Here filterState is read as the String query, catalogState as vz1, connectorState as
          // the target and accountModel as the to5 it is compared with.
          ma2 content = (ma2) receiver;
          hb2 composer = (hb2) composerArg;
          int intValue = ((Number) flagsArg).intValue();
          String query = (String) filterState;
          vz1 holder = (vz1) catalogState;
          to5 target = (to5) connectorState;
          // When flag bits 1 and 2 are both clear, h(content) sets one of them: 4 if true, 2 if
          // false; e.g. flags 0 with h false become 2, and 2 & 0x13 is not 18, so the body runs.
          if ((intValue & 6) == 0) {
            intValue = intValue | (composer.h(content) ? 4 : 2);
          }
          if (composer.V(intValue & 1, (intValue & 0x13) != 18)) {
            boolean same = EqualityKt.g(target, (to5) accountModel);
            is5 effects = br3.O(zu3.FastEffects, composer);
            boolean changed = composer.f(target) | composer.h(holder);
            Object handler = composer.Q();
            if (changed || handler == emptyValue) {
              handler = new eb3(22, target, holder);
              composer.n0(handler);
            }
            w92 callback = (w92) handler;
            Object anim1Holder = composer.Q();
            float defaultScale = 1.0F;
            if (anim1Holder == emptyValue) {
              // Created only while the slot is empty, starting at 1 when target and accountModel
              // differ and at 0 when they match; later changes of same reach zh0 but do not
              // replace this value. The second value below follows the same pattern, starting at
              // 0.8 when same and 1 otherwise.
              anim1Holder = kh6.b(!same ? 1.0F : 0.0F);
              composer.n0(anim1Holder);
            }
            zm anim1 = (zm) anim1Holder;
            Boolean boxed = same;
            boolean effectChanged = composer.h(anim1) | composer.g(same) | composer.h(effects) | composer.f(callback);
            Object effectBlock = composer.Q();
            if (effectChanged || effectBlock == emptyValue) {
              effectBlock = new zh0(anim1, same, effects, callback, null);
              composer.n0(effectBlock);
            }
            dg1.e((ma2) effectBlock, composer, boxed);
            ro track1 = anim1.c;
            is5 effects1 = br3.O(zu3.FastSpatial, composer);
            Object anim2Holder = composer.Q();
            if (anim2Holder == emptyValue) {
              anim2Holder = kh6.b(same ? 0.8F : defaultScale);
              composer.n0(anim2Holder);
            }
            zm anim2 = (zm) anim2Holder;
            Boolean boxed1 = same;
            boolean scaleChanged = composer.h(anim2) | composer.g(same) | composer.h(effects1);
            Object effectBlock2 = composer.Q();
            if (scaleChanged || effectBlock2 == emptyValue) {
              effectBlock2 = new za(anim2, same, effects1, null);
              composer.n0(effectBlock2);
            }
            dg1.e((ma2) effectBlock2, composer, boxed1);
            ro track2 = anim2.c;
            // track2's current value is passed twice and track1's once to a96.t.
            float floatValue = ((Number) track2.n.getValue()).floatValue();
            float floatValue1 = ((Number) track2.n.getValue()).floatValue();
            float floatValue2 = ((Number) track1.n.getValue()).floatValue();
            eu3 modifier =
                a96.t(bu3.m, floatValue, floatValue1, floatValue2, 0.0F, null, 131064);
            boolean semanticsChanged = composer.g(same) | composer.f(target) | composer.f(query);
            Object handler2 = composer.Q();
            if (semanticsChanged || handler2 == emptyValue) {
              // Rebuilt when same, target or query changes; da4 receives all three and is applied
              // through vb5.a.
              handler2 = new da4(same, query, target, 2);
              composer.n0(handler2);
            }
            eu3 modifier1 = vb5.a(modifier, false, (y92) handler2);
            hl3 alignment = c70.d(AppHelper.TOP_START, false);
            int currentKey = ce0.C(composer);
            uf4 locals = composer.l();
            eu3 modifier2 = qb0.O(composer, modifier1);
            oy0.d.getClass();
            composer.h0();
            if (composer.S) {
              composer.k(providerSwitch);
            } else {
              composer.q0();
            }
            an3.Y(AppHelper.Y, composer, alignment);
            an3.Y(AppHelper.X, composer, locals);
            xx0 key = AppHelper.Z;
            // Unlike case 0, the key is written through StringResourceLoader.s only when S is set
            // or the stored value differs from currentKey.
            if (composer.S || !EqualityKt.g(composer.Q(), currentKey)) {
              StringResourceLoader.s(currentKey, composer, currentKey, key);
            }
            an3.Y(AppHelper.W, composer, modifier2);
            // Only flag bits 1 to 3 (mask 0xE) are passed on with the content.
            StringResourceLoader.r(intValue & 0xE, content, composer, true);
          } else {
            composer.Y();
          }
          return unit;
        }
    }
  }
}
