/*
 * Loads an image from the resource root by prefixing the name with a slash and logging the path,
 * returning null if creation throws; also holds static byte buffers, a loading flag and a cursor.
 */
package hello;

import javax.microedition.lcdui.Image;

public class ImageLoader
{

    protected static Image loadImage(String filename)
    {
        try
        {
            System.out.println("Load:  /" + filename);
        	Image img = Image.createImage("/" + filename);
                        
            return img;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    static final int SMALL_BUFFER_SIZE = 846;
    static final int LARGE_BUFFER_SIZE = 66525;
    static byte smallBuffer[] = new byte[846];
    static byte largeBuffer[] = new byte[66525];
    static boolean loading = false;
    static int bufferCursor = 0;
}
