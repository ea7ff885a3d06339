package bwb.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Talks to the server via a socket connection for commands
 * and instructions. A persistant connection is maintained.
 * The output simply terminates with enter,
 * input simply looks for a new line within
 * 256 sequential bytes.
 */
public class BwbSocket {
    // Objects and variables.
    private StreamConnection  connection;
    private OutputStream      output;
    private InputStream       input;

    /**
     * Any failure leaves connection null, and sendMessage then answers "-99" instead of throwing.
     */
    public BwbSocket(String ip, String port) {
        try {

            // Open socket using "socket://server ip address:port number".
			connection = (StreamConnection)Connector.open("socket://" + ip + ":" + port);
			output     = ((OutputConnection)connection).openOutputStream(); // Create output stream.
			input      = ((InputConnection)connection).openInputStream();   // Create input stream.

		}
        catch (Exception e) {
            // Ignore exceptions.
        }
    }

    /**
     * The message is sent followed by '\n'. The reply is the bytes read up to the first '\n', with
     * the newline excluded. The result is "-99" if there is no connection, if the stream ends
     * first, or if 256 bytes arrive without a newline. It is "-100" on an IOException.
     */
    public String sendMessage(String message) {
        // Check for connection.
   		if (connection == null) {
   			return "-99"; // No server connection
   		}
   		else {
            try {
                // Send message.
                byte[] buf=message.getBytes();
                output.write(buf,0,buf.length);
                output.write('\n');
                output.flush();

                // Build response.
                byte[] buffer = new byte[256];
                int    index  = 0;
                int    ch;
                // A '\r' before the '\n' is kept in the returned string.
                while (index < buffer.length && (ch = input.read()) >= 0) { // read() returns -1 at end of stream
                    buffer[index] = (byte)ch;
                    if (buffer[index] == '\n') {
                        return new String(buffer,0,index); // Chop off the "\n"
                    }
                    else {
                        index++;
                    }
                }

                // If no character, or message too long return -99 response.
                return "-99";

            } catch (IOException e) {
                e.printStackTrace();
                return "-100"; // IO Exception
            }
    	}
    }

    public void close() {
        try {

            // Clean up and close.
            output.close();
            input.close();
            connection.close();

        }
        catch (Exception e) {
            // Ignore exceptions.
        }
    }
}
