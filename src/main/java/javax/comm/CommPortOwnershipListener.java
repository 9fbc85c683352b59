package javax.comm;

import java.util.EventListener;

/**
 * Told when a port becomes owned, unowned, or another application asks for it.
 */
public interface CommPortOwnershipListener extends EventListener
{
  int PORT_OWNED = 1;
  int PORT_UNOWNED = 2;
  int PORT_OWNERSHIP_REQUESTED = 3;

  void ownershipChange(int type);
}
