package unnamed;

/**
 * One tileset frame: whether it can be walked on, its layer (a frame above layer 0 is drawn over
 * the actors, so it also blocks), and for an animated tile the list of its frames. Each animation
 * entry holds the grid cell in its low 16 bits and the time it is shown, in ms, in its high 16.
 */
public final class FrameData {

    public int passable;
    private int layer;
    private int[] anim;

    int frameIndex;
    long nextTime;

    public FrameData(int passable, int layer, int unused1, int unused2, int unused3, int[] anim) {
        this.passable = passable;
        this.layer = layer;
        this.anim = anim;
    }

    public final int getLayer() {
        return layer;
    }

    public final int getFrameCount() {
        return anim == null ? 0 : anim.length;
    }

    public final int getFrameId() {
        return anim[frameIndex] & 0xFFFF;
    }

    public final int getDuration() {
        return anim[frameIndex] >>> 16;
    }
}
