package unnamed;

/**
 * Created by MapScene.handleEvent and kept; it holds nothing.
 */
final class EventBuffer {
}
