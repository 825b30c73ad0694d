/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

import java.util.EventListener;

public interface CommPortOwnershipListener extends EventListener {
  int PORT_OWNERSHIP_REQUESTED = gnu.io.CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED;

  void ownershipChange(int type);
}
