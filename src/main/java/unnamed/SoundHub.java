package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * 音乐播放器
 *
 */
public final class SoundHub {

    /**
     * Player and playing flag are shared through the single instance; loadMusic reads playing to
     * decide whether a new track starts at once.
     */
    private Player player;
    private static boolean playing = false;
    private static SoundHub instance;
    public static String currentResource = "";
    public static int playCount = 0;

    /**
     * Does nothing until loadMusic has created a player.
     */
    public final void play() {
        if (player != null) {
            try {
                player.start();
                playing = true;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
                playing = false;
            } catch (Exception e) {
            }
        }
    }

    public static SoundHub getInstance() {
        if (instance == null) {
            instance = new SoundHub();
        }
        return instance;
    }

    /**
     * Reloads only when the path differs from currentResource or no player was made (the last load
     * failed), so repeated calls with the same path keep the existing player. The old player is
     * closed before its replacement is created, and if music was playing the new track starts
     * immediately.
     */
    public static void loadMusic(String resPath) {

        SoundHub self = getInstance();
        // -1 表示无限循环
        final int loopCount = -1;
        if (!currentResource.equals(resPath) || self.player == null) {
            currentResource = resPath;
            try {
                final InputStream stream = self.getClass().getResourceAsStream(resPath);
                if (self.player != null) {
                    self.player.close();
                    self.player = null;

                }
                String musicFormat = "audio/midi";
                self.player = Manager.createPlayer(stream, musicFormat);
                self.player.realize();
                self.player.prefetch();
                self.player.setLoopCount(loopCount);
            } catch (IOException e) {
                System.out.println("加载声音错误");
            } catch (MediaException e) {
                System.out.println("加载声音错误");
            }
        }
        if (playing == true) {
            getInstance().play();
        }
    }
}
