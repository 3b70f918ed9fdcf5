/*
 * Holds two DataReader references; its message callback does nothing.
 */
package unnamed;

public final class EntryPair implements TextListener {
  public DataReader first;
  public DataReader second;

  public final void onMessage(DataReader channel, String msg) {
  }
}
