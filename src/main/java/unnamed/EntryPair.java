package unnamed;

public final class EntryPair implements Listener {
  public NoteBridge first;
  public NoteBridge second;

  /**
   * Messages from either channel are accepted and ignored.
   */
  public final void onMessage(NoteBridge channel, String msg) {
  }
}
