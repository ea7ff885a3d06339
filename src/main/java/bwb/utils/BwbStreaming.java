package bwb.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Contains a method to return the contents of an inputstream as
 * a byte array. Also closes the inputstream when used
 */
public class BwbStreaming {

    /**
	 * Returns a byte array representing the contents of an input stream.
	 *
	 * @param  is inputstream
	 * @return byte[] array if successful, otherwise returns null
	 */
    public static byte[] getBytesToEndOfStream(InputStream is) {
        // The stream is closed in every case, including when reading fails, and the method then
        // returns null.
        try {
            // The 4 KB size is only the starting capacity; the buffer grows as needed.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(4 * 1024);
            int ch;
            while((ch=is.read())!=-1) { bos.write(ch); }
            return bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
