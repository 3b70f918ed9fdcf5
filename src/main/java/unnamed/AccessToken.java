package unnamed;

/**
 * Marker type of the SpriteEntry constructor that MapScene calls.
 */
final class AccessToken {
}
