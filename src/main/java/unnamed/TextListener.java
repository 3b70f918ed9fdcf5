/*
 * Callback that receives a DataReader and a header string through onMessage.
 */
package unnamed;

public interface TextListener {

    public void onMessage(DataReader bridge, String header);
}
