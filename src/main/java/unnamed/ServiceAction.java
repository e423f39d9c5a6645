/*
 * A zero-argument action bound to a ServiceController, whose kind picks the effect. Kind 0 sends a
 * stop command and 1 a restart; 2 sets the service active, 3 and 4 set it inactive, and any other
 * kind sends start.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ServiceAction implements Function0 {
   public final int kind;
   public final ServiceController service;

   public ServiceAction(ServiceController service, int kind) {
      this.kind = kind;
      this.service = service;
   }

   @Override
   public final Object invoke() {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      ServiceController service = this.service;
      switch (kind) {
         case 0:
            // Each command is sent with a name string and a ServiceCommand whose third argument
            // differs per command.
            service.sendCommand(new ServiceCommand(1, null, 2), "stop");
            return unit;

         case 1:
            service.sendCommand(new ServiceCommand(1, null, 0), "restart");
            return unit;

         case 2:
            service.setActive(true);
            return unit;

         case 3:
            service.setActive(false);
            return unit;

         case 4:
            service.setActive(false);
            return unit;

         default:
            service.sendCommand(new ServiceCommand(1, null, 1), "start");
            return unit;
      }
   }
}
