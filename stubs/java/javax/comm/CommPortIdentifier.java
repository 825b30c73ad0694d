/*
 * Stand-in for the Java Communications API (javax.comm, not served): only the members
 * pcmm.JavaxPcmmLink calls, handing on to gnu.io (nrjavaserial).
 */
package javax.comm;

public class CommPortIdentifier {
  private final gnu.io.CommPortIdentifier id;

  private gnu.io.CommPortOwnershipListener ownershipListener;

  private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
    this.id = id;
  }

  public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException {
    try {
      return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(name));
    } catch (gnu.io.NoSuchPortException e) {
      throw new NoSuchPortException(e.getMessage());
    }
  }

  public SerialPort open(String owner, int timeout) throws PortInUseException {
    try {
      return new SerialPort((gnu.io.SerialPort) id.open(owner, timeout));
    } catch (gnu.io.PortInUseException e) {
      throw new PortInUseException(e.getMessage());
    }
  }

  /** One listener per identifier, as the link adds one and later removes it. */
  public void addPortOwnershipListener(CommPortOwnershipListener listener) {
    ownershipListener = listener::ownershipChange;
    id.addPortOwnershipListener(ownershipListener);
  }

  public void removePortOwnershipListener(CommPortOwnershipListener listener) {
    id.removePortOwnershipListener(ownershipListener);
  }
}
