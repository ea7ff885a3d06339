/*
 * Creates a file through the file connection API, writes an indicator byte of 1, then a 64 byte
 * RC4-encrypted header, and append then encrypts and writes caller data. The header holds 32
 * random bytes, the letters BWMP at offsets 32 to 35, a format version at 36, key type 0 at 40 and
 * 20 more random bytes at 44. One cipher state runs across the header and every append, so data
 * must be appended in the order it will be read back. Constructor failures close the writer
 * instead of throwing, and most also set err.
 */
package bwb.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes everything to an
 * encrypted file
 */
public class BwbWriter {

    /**
     * Set once close has finished, so later calls to close do nothing.
     */
    public boolean closed = false;
    public FileConnection file = null;
    public OutputStream out = null;
    public RC4Engine cipher = null;
    public String err = "";

    public BwbWriter () { }
    /**
     * Create a Bwb writer for the given filename.
     *
     * @param fileName  Filename to write to
     * @param key  RC4 key byte array
     */
    public BwbWriter (String fileName, byte[] key) {

        // header is built in plain form and outHeader receives its encrypted copy.
        byte[] header = new byte[64];
        byte[] outHeader = new byte[64];
        cipher = new RC4Engine();
        cipher.init(key, true);

        // Create the file connection.
    	try {
     		file = (FileConnection)Connector.open(fileName);
            file.create();
            out = file.openOutputStream();

        }
        catch (Exception e) {
            err = ("file connection error: " + fileName + "\n" + e.toString());
            close();
	    	return;
        }


        // Write Header
        Date bwmPrimerTime = new Date();
        long bwmPrimerLong = bwmPrimerTime.getTime();
        // Seeded with the current time in milliseconds, so the random header bytes change from
        // file to file.
        Random rand = new Random(bwmPrimerLong);
        try {
            // And now let's build up first 64 bytes of our header
            // 32 bytes of random data
            for (int z = 0; z < 8; z++) {
                int chunkOut = rand.nextInt();
                BwbWriter.writeIntLE(chunkOut, header, z * 4 );
            }

            header[32] = "B".getBytes()[0]; // Magic Number
            header[33] = "W".getBytes()[0];
            header[34] = "M".getBytes()[0];
            header[35] = "P".getBytes()[0];

            // Format version
            short[] ver = {1, 0};
            // Version {1, 0} fills offsets 36 to 39 with the bytes 1, 0, 0, 0.
            BwbWriter.writeShorts(ver, header, 36, 4);

            // Keytype
            int keytype = 0; // int: 0 = RC4
            BwbWriter.writeIntLE(keytype, header, 40);

            // (2) More random
            for (int a = 0; a < 5; a++) {
                int chunkOut = rand.nextInt();
                writeIntLE(chunkOut, header,  44 + a * 4);
            }
        } catch (Exception e) {
                close();
		    	return;
        }
        // Encrypt header
        try {
            cipher.processBytes(header, 0, 64, outHeader, 0);
            byte[] fStart = new byte[1];
            // An indicator of 1 makes BwbInputStream use the caller's key rather than a built-in
            // one.
            fStart[0] = 1; // Encrypted with the supplied key
            out.write(fStart, 0, 1); // Write header out
            out.write(outHeader, 0, 64);
        } catch (Exception e) {err = ("encryptFile error: " + e.getMessage());
                close();
		    	return;
        }
    }


    public void append(byte [] bytes,int start, int len) throws IOException {

            // Sized to the whole input so the encrypted bytes land at the same offset; start 10
            // and len 5 fill outBytes[10..14].
            byte[] outBytes = new byte[bytes.length];
            try {
               // Output to file
               cipher.processBytes(bytes, start, len, outBytes, start);
               out.write(outBytes, start, len);
            } catch (Exception e) {
               // Close file and propagate up the chain.
               this.close();
               throw new IOException("Error appending data to file");
            }
    }
    public void close() {
                if (!closed) {
                    try {
                        // closed becomes true only if both closes succeed; otherwise a later close
                        // tries again.
                        if ( file != null ) file.close();
                        if ( out != null ) out.close();
                        closed = true;
                    } catch (Exception e2) {}
		    }
    }


    /**
     * Writes the int low byte first: 0x01020304 at idx gives 04 03 02 01.
     */
    private static void writeIntLE(final int in, final byte[] out, final int idx)
    {
        out[idx+3] = (byte)(in >>> 24);
        out[idx+2] = (byte)(in >>> 16);
        out[idx+1] = (byte)(in >>> 8);
        out[idx ]  = (byte)in;
    }

    /**
     * Writes length / 2 shorts, low byte first; an odd length leaves its last byte untouched.
     */
    private static void writeShorts (final short[] currSettings, final byte[] inBuf, final int offSet, final int length) {
        for (int j = 0; j < length / 2; j++){
            inBuf[offSet + j * 2 + 1] = (byte)((currSettings[j]) >> 8);
            inBuf[offSet + j * 2] = (byte)(currSettings[j]);
        }

    }


}
