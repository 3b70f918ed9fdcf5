package unnamed;

/**
 * Receives what a widget reports: id is the value the widget was given with setDepth.
 */
public interface KeyListener {
    void onEvent(int id, int code, int arg);
}
