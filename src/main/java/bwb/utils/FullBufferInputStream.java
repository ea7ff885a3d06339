package bwb.utils;

import java.io.IOException;
import java.io.InputStream;

public class FullBufferInputStream extends InputStream {

	public InputStream in;

	/**
	 * Create a FullBufferInputStream wrapping the given stream.
         *
	 * @param is The underlying inputstream
	 */
	public FullBufferInputStream(InputStream is) {
		this.in = is;

	}

	/**
	 * Reads the next byte of data from the inputstream. The byte is
	 * returned from 0 to 255, -1 at the end of the stream.
	 */
	public int read() throws IOException {
		return in.read();
	}

    /**
	 * Reads data into the specified byte array buffer, repeating reads until
	 * the buffer is full or the end of the stream is reached.
	 */
	public int read(byte[] buffer) throws IOException {
		// This returns the total number of bytes loaded, or -1 if the stream ended before any byte
		// arrived. An empty buffer also returns -1, because no read is attempted.
		int bytesread = -1;
            int bytesloaded = 0;
            while ((bytesloaded < buffer.length) &&
                   ((bytesread = in.read(buffer,bytesloaded,buffer.length - bytesloaded)) != -1))
                    bytesloaded = bytesloaded + bytesread;

            if (bytesloaded > 0) bytesread = bytesloaded;


		return bytesread;
	}

    /**
	 * Reads data into the specified byte array buffer using the index and length
	 * of the array specified.
	 */
	public int read(byte[] buffer, int index, int length) throws IOException {
		// This form does not loop, so it may return fewer than length bytes. Only the
		// single-argument read fills the buffer.
		return in.read(buffer, index, length);
    }




	/**
	 * Closes the InputStream.
	 */
	public void close() {
        try {
            in.close();
        } catch (Exception e) {}
    }
}
