package bwb.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BwbInputStream reads BWM files written with
 * a BwbWriter.
 */
public class BwbInputStream extends InputStream {

	public InputStream in;
	/**
	 * Counts calls to the three-argument read, including those made by the constructor. The
	 * single-argument read does not update this field or bytesRead.
	 */
	public int readCalls;
	public int bytesRead;
	public RC4Engine cipher = new RC4Engine();


	/**
	 * Create a Bwb InputStream associated with the IS. The first byte of the
     * stream selects the key: 1 means the given key is used, any other value
     * selects one of the built-in keys. The 64 byte header is then decrypted
     * and checked.
     *
	 * @param is The encrypted inputstream
	 * @param key  RC4 key byte array, may be null if a built-in key is selected
	 * @throws java.io.IOException if stream cannot be decoded
	 */
	public BwbInputStream(InputStream is,byte[] key) throws IOException {
		this.in = is;
		this.readCalls = 0;
		this.bytesRead = 0;

		byte[] keyToUse = null;

		// Look for key
        byte keyIndicator = (byte) 0;
        // The indicator byte is read straight from the underlying stream, not through the cipher,
        // because BwbWriter writes it in the clear. At end of stream read() gives -1, which casts
        // to byte -1 and takes the built-in key branch.
        if ((keyIndicator = (byte)this.in.read()) == 1) {
            if (key == null)
                throw new IOException ("Key Error ");
            keyToUse = key;
        } else {
          keyToUse = buildKey(keyIndicator);
        }

        // Setup cipher.
        cipher.init(keyToUse, false);

        // Lets deal with the first 64... so we can read the header
        byte[] inBytes = new byte[64];
        // A single read may return fewer bytes than asked, so the loop keeps reading until all 64
        // header bytes have been requested.
        for (int n = 0, r = 0; n < 64 && r != -1; n += r)
            r = read (inBytes, n, 64 - n);


        // Only the magic bytes at offsets 32 to 35 are checked. They match the layout written by
        // BwbWriter; the version and keytype fields are not inspected.
        if (
          inBytes[32] == "B".getBytes()[0] && //  Magic Number
          inBytes[33] == "W".getBytes()[0] &&
          inBytes[34] == "M".getBytes()[0] &&
          inBytes[35] == "P".getBytes()[0]

        ) {
          return;
        } else {
          throw new IOException ("Key decrypting Error ");
        }


	}

	/**
	 * Reads the next byte of data from the inputstream and decrypts it.
	 * The decrypted byte is returned from 0 to 255, -1 at the end of the stream.
	 */
	public int read() throws IOException {
		byte outByte;
		int inByte = in.read();
		if (inByte == -1)
			return -1;
        outByte = cipher.returnByte((byte)inByte);

		// The mask maps the decrypted byte into 0..255, so a byte 0xFF is returned as 255 and is
		// not confused with the -1 end-of-stream value.
		return (outByte & 0xFF);
	}
    /**
	 * Reads data into the specified byte array buffer to enable speed up by Handling
     * responses in one lot.
	 */
	public int read(byte[] buffer) throws IOException {
		// Bytes are read into a scratch array and decrypted into the caller's buffer starting at
		// offset 0. The readCalls and bytesRead counters are left unchanged.
		int bytesread = -1;
		byte[] buff = new byte[buffer.length];
		bytesread = in.read(buff, 0, buffer.length);

        try {

            cipher.processBytes(buff, 0, bytesread, buffer, 0);

        } catch (Exception e) {}

		return bytesread;
	}

    /**
	 * Reads data into the specified byte array buffer using the index and length
	 * of the array specified.
	 */
	public int read(byte[] buffer, int index, int length) throws IOException {
		int bytesread = -1;
		byte[] buff = new byte[length];

		// The decrypted bytes land at buffer[index..], while the scratch array always starts at 0.
		readCalls++;
		bytesread = in.read(buff, 0, length);
        try {
          cipher.processBytes(buff, 0, bytesread, buffer, index);
        } catch (Exception e) {}


		bytesRead += bytesread;
		return bytesread;
	}


	/**
	 * Closes the InputStream.
	 */
	public void close() throws IOException {
        in.close();
    }


    // Selects one of the built-in keys (indicator 11 to 20) and returns it as 32 bytes.
    private byte[] buildKey(final byte KeyPos) {
        int array0[] = new int[8];
        int array1[] = new int[8];
        int array2[] = new int[8];
        int array3[] = new int[8];
        int array4[] = new int[8];
        int array5[] = new int[8];
        int array6[] = new int[8];
        int array7[] = new int[8];
        int array8[] = new int[8];
        int array9[] = new int[8];
        int keyNums[] = new int[8]; // 8 ints

        array0[0] =  0x00000000;
        array1[0] =  0x00000000;
        array2[0] =  0x00000000;
        array3[0] =  0x00000000;
        array4[0] =  0x00000000;
        array5[0] =  0x00000000;
        array6[0] =  0x00000000;
        array7[0] =  0x00000000;
        array8[0] =  0x00000000;
        array9[0] =  0x00000000;

        array0[1] =  0x00000000;
        array1[1] =  0x00000000;
        array2[1] =  0x00000000;
        array3[1] =  0x00000000;
        array4[1] =  0x00000000;
        array5[1] =  0x00000000;
        array6[1] =  0x00000000;
        array7[1] =  0x00000000;
        array8[1] =  0x00000000;
        array9[1] =  0x00000000;

        array0[2] =  0x00000000;
        array1[2] =  0x00000000;
        array2[2] =  0x00000000;
        array3[2] =  0x00000000;
        array4[2] =  0x00000000;
        array5[2] =  0x00000000;
        array6[2] =  0x00000000;
        array7[2] =  0x00000000;
        array8[2] =  0x00000000;
        array9[2] =  0x00000000;

        array0[3] =  0x00000000;
        array1[3] =  0x00000000;
        array2[3] =  0x00000000;
        array3[3] =  0x00000000;
        array4[3] =  0x00000000;
        array5[3] =  0x00000000;
        array6[3] =  0x00000000;
        array7[3] =  0x00000000;
        array8[3] =  0x00000000;
        array9[3] =  0x00000000;

        array0[4] =  0x00000000;
        array1[4] =  0x00000000;
        array2[4] =  0x00000000;
        array3[4] =  0x00000000;
        array4[4] =  0x00000000;
        array5[4] =  0x00000000;
        array6[4] =  0x00000000;
        array7[4] =  0x00000000;
        array8[4] =  0x00000000;
        array9[4] =  0x00000000;

        array0[5] =  0x00000000;
        array1[5] =  0x00000000;
        array2[5] =  0x00000000;
        array3[5] =  0x00000000;
        array4[5] =  0x00000000;
        array5[5] =  0x00000000;
        array6[5] =  0x00000000;
        array7[5] =  0x00000000;
        array8[5] =  0x00000000;
        array9[5] =  0x00000000;

        array0[6] =  0x00000000;
        array1[6] =  0x00000000;
        array2[6] =  0x00000000;
        array3[6] =  0x00000000;
        array4[6] =  0x00000000;
        array5[6] =  0x00000000;
        array6[6] =  0x00000000;
        array7[6] =  0x00000000;
        array8[6] =  0x00000000;
        array9[6] =  0x00000000;

        array0[7] =  0x00000000;
        array1[7] =  0x00000000;
        array2[7] =  0x00000000;
        array3[7] =  0x00000000;
        array4[7] =  0x00000000;
        array5[7] =  0x00000000;
        array6[7] =  0x00000000;
        array7[7] =  0x00000000;
        array8[7] =  0x00000000;
        array9[7] =  0x00000000;


        switch (KeyPos) {
            case 11 : keyNums = array0;
                break;
            case 12 : keyNums = array1;
                break;
            case 13 : keyNums = array2;
                break;
            case 14 : keyNums = array3;
                break;
            case 15 : keyNums = array4;
                break;
            case 16 : keyNums = array5;
                break;
            case 17 : keyNums = array6;
                break;
            case 18 : keyNums = array7;
                break;
            case 19 : keyNums = array8;
                break;
            case 20 : keyNums = array9;
                break;

        }

        // The key is 8 ints of 4 bytes each, giving 32 bytes.
        int outKeySize = (8 * 4);
        byte[] keyToUse = new byte[outKeySize];

        for (int index = 0; index < 8; index++) {
            // Each int is stored little-endian; for example, keyNums[2] fills bytes 8 to 11.
            writeIntLE(keyNums[index], keyToUse, index * 4);
        }
        return keyToUse;
    }


    /**
     * This stores the low byte first. For example, 0x11223344 becomes 44 33 22 11 at idx..idx+3.
     */
    private static void writeIntLE(final int in, final byte[] out, final int idx)
    {
        out[idx+3] = (byte)(in >>> 24);
        out[idx+2] = (byte)(in >>> 16);
        out[idx+1] = (byte)(in >>> 8);
        out[idx ]  = (byte)in;
    }


}
