package unnamed;

/**
 * 尺寸类
 * 用来定义一个长方形的尺寸，作为其它数据对象的一部分
 */
public abstract class Size {

    /**
     * Both dimensions stay zero until a subclass assigns them.
     */
    protected int width = 0;
    protected int height = 0;

    /**
     * 获得区域的宽度
     * @return 区域的宽度
     */
    public final int getWidth() { return width; }
    
    /**
    * 获得区域的高度
    * @return 区域的高度
    */
    public final int getHeight() { return height; }

}
