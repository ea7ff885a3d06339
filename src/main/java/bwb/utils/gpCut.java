package bwb.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This class realise an virtual inputStream representing an audio segment.
 * Using this class by parsing audio file (AAC, M4A or CFM (proprietary
 * format)) all there meta are reading start to calculate audio file duration
 * and audio segments offset. Each clip gets a rebuilt sample table, mp3 files
 * are passed through and cut after a byte limit. A cfm or bwb file is read
 * using a BwbInputStream for decrypt segment.
 */
public class gpCut extends InputStream {
    /**
     * Input stream of the audio file.
     */
    public InputStream input = null;
    /**
     * BwbInputStream of input audio segment, use only if file is an bwb or cfm type.
     */
    public BwbInputStream bwbInput = null;
    /**
     * If input file is a mp3.
     */
    public boolean isMp3 = false;
    /**
     * Input is at end of stream (used with mp3).
     */
    public boolean endOfStream = false;
    /**
     * Bytes read from the mp3 since the last cut
     */
    public int bytesRead = 0;
    /**
     * 1 until the first mp3 cut, 0 afterwards.
     */
    public int cut = 1;
    /**
     * Number of mp3 read calls
     */
    public int readCalls = 0;

    /**
     * Key for bwb decode
     */
    public byte[] key = null;
    /**
     * Path of the input file, opened with Connector
     */
    public String filePath = "";
    /**
     * Copy of all header bytes read while parsing the atoms
     */
    public byte[] buffer;
    /**
     * Parse position in input stream
     */
    public long parsePos = 0;
    /**
     * Write position in buffer (total header bytes read)
     */
    public long outPos = 0;
    /**
     * Input if current stream is a part of CFM or BWB file type
     */
    public boolean isBwb;
    /**
     * Rebuilt stbl atom of the current clip
     */
    public byte[] clipBytes;
    /**
     * Size of the rebuilt stbl atom
     */
    public long clipHeaderSize = 0;
    /**
     * Total size of the samples before the clip
     */
    public long clipSampleSizes = 0;
    /**
     * Total audio segment size in bytes
     */
    public long clipDataSize = 0;
    /**
     * Size of all clip bytes and data (total size)
     */
    public long clipTotal = 0;
    /**
     * Read position on total clip (header + rawData)
     */
    public long readPos = 0;
    /**
     * Bytes consumed from input
     */
    public long bytesConsumed = 0;
    /**
     * Duration time in seconds
     */
    public float durationSec = 0;
    /**
     * Factor to use to calculate samples from audio segment audio duration
     */
    public float timeScale = 0;

    public long moovPos = 0;
    public long moovDataOffset = 0;
    public long mvhdPos = 0;
    public long mdiaPos = 0;
    public long mdiaDataOffset = 0;
    public long mdhdPos = 0;
    public long minfPos = 0;
    public long minfDataOffset = 0;
    public long stblPos = 0;
    public long stblDataOffset = 0;
    public long trakPos = 0;
    public long trakDataOffset = 0;
    public long tkhdPos = 0;
    public long stsdPos = 0;
    public long stsdSize = 0;
    public long stszPos = 0;
    public long mdatPos = 0;
    public long totalSamples = 0;
    /**
     * Length of clip in seconds
     */
    public long clipLength = 40;
    /**
     * True once the last clip has been reached (for mp3, once the end of stream
     * is reached)
     */
    public boolean clipReady = false;
    /**
     * Set by closeLast for non mp3 input
     */
    public boolean closed = false;
    /**
     * Start time in seconds of the next clip
     */
    public long clipPosition = 0;
    /**
     * MIME type of the audio
     */
    public String audioType = "";

    /**
     * Byte limit after which an mp3 stream is cut
     */
    public long maxBytes = 480 * 1024;

    /**
     * Constructor of audio segment using a input file set in parse_file.
     *
     * @param key
     * Key used to decrypt bwb and cfm files
     * @param filePath
     * File URL opened by parse_file
     */
    public gpCut(byte key[], String filePath) {


        this.key = key;
        this.filePath = filePath;

        // This buffer grows in readBytes when the header is larger.
        buffer = new byte[100000];
    }

    public boolean isNextAvailable(){
        if (!isMp3) {
            if (!clipReady) {
                return true;
            }
        } else if (!endOfStream) {
            return true;
        }

        return false;
    }

    public void play() {
        if (!isMp3) {
            // clipReady only becomes true once prepare_clip has moved clipPosition to the full
            // duration.
            if (clipPosition < (long) durationSec) {
                return;
            }
            clipReady = true;
        } else {
            clipReady = endOfStream;
        }
    }

    public void closeLast(){
        if (!isMp3) {
                closed = true;
        }
    }

    public boolean isLastClosed() {
        if (!isMp3) {
            return closed;
        } else {
            return endOfStream;
        }
    }

    public boolean isLast() {
        if (!isMp3) {
            return clipReady;
        } else if (endOfStream && clipReady) {
            return true;
        }
        return false;
    }

    public long getDuration(){
        if (!isMp3) {
            return (long) durationSec;
        } else {
            return 20;
        }
    }

    public void parse_file() throws IOException{

       /**
        *  Open an input connection of audio file
        */
        FileConnection fc = (FileConnection) Connector.open(filePath);
        input = fc.openInputStream();

        if (filePath.endsWith(".mp3")) {
            audioType = "audio/mp3";
            isMp3 = true;
        } else if (filePath.endsWith(".cfm") || filePath.endsWith(".bwb")) {
            bwbInput = new BwbInputStream(input, key);
            isBwb = true;
            // For cfm and bwb files, the last 65 bytes are left out of the parse limit.
            parseAtoms(0, fc.fileSize() - 65);
        } else {
            parseAtoms(0, fc.fileSize());
        }
        fc.close();
    }

    private static final long readU32(byte[] buffer, long off) {
        // The int result is masked as a long, so values of 2^31 and above come back positive.
        return (
        ((buffer[(int)off+0] & 0xFF) << 24) |
        ((buffer[(int)off+1] & 0xFF) << 16) |
        ((buffer[(int)off+2] & 0xFF) <<  8) |
        ((buffer[(int)off+3] & 0xFF))) & 0xFFFFFFFFL;
    }

    private static final void writeU32(byte[] buffer, long off, long value) {
        buffer[(int)off+0] = (byte)((value >> 24) & 0xFF);
        buffer[(int)off+1] = (byte)((value >> 16) & 0xFF);
        buffer[(int)off+2] = (byte)((value >>  8) & 0xFF);
        buffer[(int)off+3] = (byte)(value & 0xFF);
    }

    private static final void writeType(byte[] buffer, long off, String type) {
        buffer[(int)off+0] = (byte)type.charAt(0);
        buffer[(int)off+1] = (byte)type.charAt(1);
        buffer[(int)off+2] = (byte)type.charAt(2);
        buffer[(int)off+3] = (byte)type.charAt(3);
    }

    private static int copyInto(byte[] buffer1, byte[] buffer2, long off, long len) {
        int i = 0;
        for(i = 0; i < len; i++) {
            buffer2[(int)off + i] = buffer1[i];
        }
        return i;
    }

    private static int copyFrom(byte[] buffer2, long off, byte[] buffer1, long start, long len) {
        int i = 0;
        for(i = 0; i < len; i++) {
            buffer1[(int)start + i] = buffer2[(int)off + i];
        }
        return i;
    }



    private int parseAtoms(int depth, long limit) throws IOException {
        depth++;

        // limit is a payload length, so the loop ends at the parent's end. A non-zero result stops
        // every enclosing level.
        long end = parsePos + limit;

        int res = 0;
        while(parsePos < end) {
            if ((res = parseAtom(depth)) != 0) {
                return res;
            }
        }
        return 0;
    }

    private byte[] readBytes(long size) {
        byte[] value = new byte[(int)size];

        try {
            if (readFully(value, (int) size) != size) {
                // A short read returns null, which the callers hit as an exception that parseAtom
                // rethrows as IOException.
                return null;
            }
        } catch(Exception e) {
            return null;
        }

        // Every parsed byte is appended to buffer. When it is full, it grows to twice the needed
        // size and keeps the first outPos bytes.
        if (outPos + size > buffer.length) {
            byte[] grown = new byte[(int) (outPos + size) * 2];
            copyFrom(buffer, 0, grown, 0, outPos);
            buffer = grown;
        }
        copyInto(value, buffer, outPos, size);

        outPos += size;
        parsePos += size;
        bytesConsumed += size;


        return value;
    }

    // reads up to len bytes of the input, repeating short reads: the number read
    private int readFully(byte[] value, int len) throws IOException {
        int n = 0;
        for (int r; n < len; n += r) {
            // Cfm and bwb input must be read through bwbInput, which wraps input and decrypts it.
            if ((r = isBwb ? bwbInput.read(value, n, len - n) : input.read(value, n, len - n)) <= 0) {
                break;
            }
        }
        return n;
    }

    private int parseAtom(int depth) throws IOException {
        String type;

        try {

            byte[] header = readBytes(4);
            long size = readU32(header, 0);

            type = new String(readBytes(4));

            // The stored size includes the 8 byte header, so what remains is the payload length,
            // used as the parse limit or skip length.
            if (size != 1) {
                size -= 8;
            }

            // Upper casing makes type matching case insensitive.
            type = type.toUpperCase();
            if (type.compareTo("MDAT") == 0) {
                 // Parsing stops at mdat, and the -2 unwinds every nesting level, leaving the
                 // input at the first byte of the mdat payload. moov must come before mdat,
                 // otherwise its positions stay 0. Atoms after mdat are never read.
                 mdatPos = parsePos - 8;
                 return -2;

            } else if (type.compareTo("MVHD") == 0) {
                mvhdPos = parsePos - 8;
                return parseMvhd(size);
             } else if (type.compareTo("MDHD") == 0) {
                 mdhdPos = parsePos - 8;
             } else if (type.compareTo("STSD") == 0) {
                 stsdPos = parsePos - 8;
                 stsdSize = size + 8;
                 return parseStsd(size);
             } else if (type.compareTo("STSZ") == 0) {
                 stszPos = parsePos - 8;
                 return parseStsz(size);
             } else if (type.compareTo("STCO") == 0) {
                 // Skipped, a new stco is written for each clip
             } else if (type.compareTo("MINF") == 0) {
                 minfPos = parsePos - 8;
                 minfDataOffset = size + 8;
                 return parseAtoms(depth, size);
             } else if (type.compareTo("MDIA") == 0) {
                 mdiaPos = parsePos - 8;
                 mdiaDataOffset = size + 8;
                 return parseAtoms(depth, size);
             } else if (type.compareTo("MOOV") == 0) {
                 moovPos = parsePos - 8;
                 moovDataOffset = size + 8;
                 return parseAtoms(depth, size);
             } else if (type.compareTo("STBL") == 0) {
                 stblPos = parsePos - 8;
                 stblDataOffset = size + 8;
                 return parseAtoms(depth, size);
             } else if (type.compareTo("TRAK") == 0) {
                 trakPos = parsePos - 8;
                 trakDataOffset = size + 8;
                 return parseAtoms(depth, size);
             } else if (type.compareTo("TKHD") == 0) {
                 tkhdPos = parsePos - 8;
             }
            // Skipped atoms are still copied into buffer, because read replays every header byte
            // up to mdat.
            readBytes(size);// Read Atm inside before requesting another
        } catch (Exception e) {
            throw new IOException("atom parse error: " + e.toString());
        }

        return 0;
    }

    private int parseStsz(long atomTypeDataLen) {

        byte[] data;

        data = readBytes(4);
        // These reads skip the version and flags and the constant sample size; the third word is
        // the sample count.
        data = readBytes(4);
        data = readBytes(4);

        totalSamples = readU32(data, 0);

        data = readBytes(atomTypeDataLen - 12);

        return 0;
    }

    private int parseMvhd(long atomTypeDataLen
    ) {
        long duration;
        long timeScale;

        byte[] data = readBytes(atomTypeDataLen);
        byte mvhdVersion = data[0];

        // Version 1 stores 8 byte creation and modification times, which moves the time scale from
        // 12 to 20 and widens the duration to 64 bits. Other versions leave durationSec unchanged.
        if (mvhdVersion == 0) {
            timeScale = readU32(data, 12);
            duration = readU32(data, 16);
        } else if (mvhdVersion == 1) {
            timeScale = readU32(data, 20);
            duration = (readU32(data, 24) << 32) + readU32(data, 28);
        } else {
            return 0;
        }

        durationSec = (float) duration / (float) timeScale;

        return 0;
    }

    private int parseStsd(long atomTypeDataLen) {
        byte[] data = readBytes(atomTypeDataLen);

        // Parse sample entries:
        String sampleType = new String(data, 12, 4);

        sampleType = sampleType.toLowerCase();
        if(
            sampleType.compareTo("mp4a") == 0 ||
            sampleType.compareTo("drms") == 0 ||
            sampleType.compareTo("samr") == 0 ||
            sampleType.compareTo("sawb") == 0 ||
            sampleType.compareTo("sawp") == 0 ||
            sampleType.compareTo("enca") == 0
        ) {
            // The sample rate sits at offset 40 of the stsd payload as a 16.16 fixed point value.
            // Dividing by 65536 gives Hz, and dividing by 1024 gives frames per second, matching
            // the 1024 sample delta written to stts. At 44100 Hz this is about 43.07, so a 40
            // second clip holds 1722 samples.
            timeScale = (float) readU32(data, 40) / 65536F / 1024F;
            audioType = "audio/mp4";
        }

        return 0;
    }


    private static long writeStts(byte[] buffer, long offset, long clipSample) {
        long atomStartPos = offset;

        writeU32(buffer, atomStartPos, 0x18);
        writeType(buffer, atomStartPos + 4, "stts");
        writeU32(buffer, atomStartPos + 8, 0); //version and flags
        writeU32(buffer, atomStartPos + 12, 1); //Entry count
        writeU32(buffer, atomStartPos + 16, clipSample); // Count Samples
        writeU32(buffer, atomStartPos + 20, 1024); // Sample delta
        return 0x18;
    }

    private long writeStco(byte[] buffer, long offset) {
        long atomStartPos = offset;

        writeU32(buffer, atomStartPos, 0x14);
        writeType(buffer, atomStartPos + 4, "stco");
        writeU32(buffer, atomStartPos + 8, 0); //version and flags
        writeU32(buffer, atomStartPos + 12, 1); //Entry count
        // The chunk offset is the length of the emitted header. That header ends with the 8 byte
        // mdat header, so the single chunk starts exactly where the first clip sample is emitted.
        writeU32(buffer, atomStartPos + 16, (outPos - stblDataOffset + clipHeaderSize)); // Chunk offset

        return 0x14;
    }

    private static long writeStsc(byte[] buffer, long offset, long clipSample) {

        long atomStartPos = offset;

        writeU32(buffer, atomStartPos, 0x1C);
        writeType(buffer, atomStartPos + 4, "stsc");
        writeU32(buffer, atomStartPos + 8, 0); //version and flags
        writeU32(buffer, atomStartPos + 12, 1); //Entry count
        writeU32(buffer, atomStartPos + 16, 1); // First chunk
        writeU32(buffer, atomStartPos + 20, clipSample); // Count Samples
        writeU32(buffer, atomStartPos + 24, 1); // Sample description index

        return 0x1C;
    }

    private long writeStsz(byte[] buffer, long offset, long clipSample, long clipStartSamples) {
        long atomStartPos = offset;
        long i = 0;

        writeU32(buffer, atomStartPos, 0x14 + clipSample * 4);
        writeType(buffer, atomStartPos + 4, "stsz");
        writeU32(buffer, atomStartPos + 8, 0); //version and flags
        writeU32(buffer, atomStartPos + 12, 0); //Sample byte size, 0 = not constant
        writeU32(buffer, atomStartPos + 16, clipSample); //Count Samples
        clipSampleSizes = 0;
        clipDataSize = 0;
        for(i = 0; i < clipStartSamples; i++) {
            // Size table entries start 0x14 bytes into stsz: 8 bytes of header, 4 of version and
            // flags, 4 of constant size and 4 of count. The sizes before the clip give the skip
            // into mdat, and the clip's own sizes give the mdat length.
            clipSampleSizes += readU32(this.buffer, stszPos + 0x14 + i * 4) ;
        }
        for(i = 0; i < clipSample; i++) {
            clipDataSize += readU32(this.buffer, stszPos + 0x14 + clipStartSamples * 4 + i * 4); //Sample size
        }

        copyFrom(this.buffer, stszPos + 0x14 + clipStartSamples * 4, buffer, atomStartPos + 0x14, clipSample  * 4);

        return 0x14 + clipSample  * 4;
    }

    /************************** Functions part to clip ****************************/

    /**
     * This function prepare the next audio segment: it rebuilds the stbl atom
     * for the clip, corrects the parent atom sizes and skips the input up to the
     * first sample of the clip.
     *
     * @return
     * Total size of the clip, -1 if no clip is left, 0 for mp3 input
     */
    public long prepare_clip(){
        if (!isMp3) {
            if(clipPosition >= (long) durationSec) {
                return -1;
            }

            long clipStartSec = clipPosition;

            clipPosition += clipLength; // Next clip start time;
            long clipEndSec;
            // clipEndSec holds a clip length, not an end time. With an 85 second file and 40
            // second clips, the first clip is 40 seconds. The second has only 5 seconds left
            // behind it, so it becomes 45 seconds and clipPosition jumps to 85.
            if (((long) durationSec - clipPosition) > 5) { // Less than 5 sec left are merged into this clip
                clipEndSec = clipLength;
            } else {
                clipEndSec = clipLength + ((long) durationSec - clipPosition);
                clipPosition = (long) durationSec;
            }


            if (clipPosition >= (long) durationSec) {
                clipEndSec = -1;
            }

            long clipSample;
            // The last clip takes every remaining sample from the table instead of a rounded
            // count, so no samples are lost to the float conversion.
            if (clipEndSec < 0) {
                clipEndSec = (long) durationSec - clipStartSec;
                clipSample = totalSamples - (long) (timeScale * clipStartSec);
            } else {
                clipSample = ((long) (clipEndSec * timeScale));
            }

            long clipStartSamples = ((long) (clipStartSec * timeScale));

            // This must equal the bytes written below: the stbl header, stsz with 4 bytes per
            // sample, stts, stco, stsc and the copied stsd. Changing the size of any writer needs
            // the same change here.
            clipHeaderSize = 0x08 +
                                 (0x14 + clipSample * 4) +
                                                    0x18 +
                                                    0x14 +
                                                    0x1C +
                                                    stsdSize;



            /** Set new length(in 1/600 sec) to mvhd, tkhd and mdhd Headers */

            writeU32(buffer, 20 + mvhdPos, 600);
            // These offsets follow the version 0 layout, counted from the atom start: mvhd time
            // scale at +20 and duration at +24, tkhd duration at +28.
            writeU32(buffer, 24 + mvhdPos, clipEndSec * 600);
            writeU32(buffer, 28 + tkhdPos, clipEndSec * 600);

            // The mdhd duration is in media units, 1024 per sample, in step with the stts delta.
            writeU32(buffer, 24 + mdhdPos, clipSample * 1024);

            clipBytes = new byte[(int)clipHeaderSize];
            long atomStartPos = 0;
            //Clip stbl here
            writeU32(clipBytes, atomStartPos, clipHeaderSize);
            writeType(clipBytes, atomStartPos + 4, "stbl");
            atomStartPos += 8;
            copyFrom(buffer, stsdPos, clipBytes, atomStartPos, stsdSize);
            atomStartPos += stsdSize;


            atomStartPos += writeStts(clipBytes, atomStartPos, clipSample);
            atomStartPos += writeStco(clipBytes, atomStartPos);
            atomStartPos += writeStsc(clipBytes, atomStartPos, clipSample);
            atomStartPos += writeStsz(clipBytes, atomStartPos, clipSample, clipStartSamples);


            // Correct all positions
            writeU32(buffer, moovPos, moovDataOffset - stblDataOffset + clipHeaderSize);
            writeU32(buffer, trakPos, trakDataOffset - stblDataOffset + clipHeaderSize);
            writeU32(buffer, mdiaPos, mdiaDataOffset - stblDataOffset + clipHeaderSize);
            writeU32(buffer, minfPos, minfDataOffset - stblDataOffset + clipHeaderSize);

            // Correct mdat size
            writeU32(buffer, mdatPos, clipDataSize + 0x08);

            clipTotal = (outPos - stblDataOffset + clipHeaderSize + clipDataSize);

            //Skip input until the first sample of the clip
            long skipSize = (mdatPos + 0x08 + clipSampleSizes - bytesConsumed);
            if (skipSize > 0) {
                try {
                    byte[] skipped = new byte[(int)skipSize];

                    bytesConsumed += readFully(skipped, (int) skipSize);
                } catch (Exception e) {
                }
            }

            return clipTotal;
        }
        return 0;
    }

    public void close_clip() {
        clipBytes = null;
        clipHeaderSize = 0;
        clipSampleSizes = 0;
        clipDataSize = 0;
        clipTotal = 0;
        // Resetting readPos makes the next clip replay from the first header byte. The header
        // buffer is kept for it.
        readPos = 0;
    }

    public int read() throws IOException {
        return -1;
    }

    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    /**
     * Read bytes of the current clip.
     *
     * For non mp3 input the clip is made of the header bytes before stbl, the
     * rebuilt stbl atom, the remaining header bytes and the clip samples read
     * from input. Mp3 input is passed through and cut after maxBytes.
     *
     * @param b
     * Buffer to fill
     *
     * @param off
     * Ignored for non mp3 input, which always fills from 0.
     *
     * @param len
     * Limit on amount read.
     *
     * @return
     * Number of bytes read, -1 at end of clip.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (!isMp3) {
            long size = 0;
            int filled = 0;
            byte audioDataBuffer[];



            long buffsize = len;
            //*****I For all before stbl (All)
            if (readPos < stblPos) {
                if ((readPos + buffsize) <= stblPos) {
                    size = buffsize; // Max read buffer size (Normaly full buffer)
                } else {
                    size = stblPos - readPos; // Read actual remaining
                }
                copyFrom(buffer, readPos, b, 0, size);
                filled += size;
                buffsize -= size;
                readPos += size;

            }
            //*****II For clip stbl (Clip)
            if ((readPos >= stblPos) && (readPos < stblPos + clipHeaderSize)) {
                if ((readPos + buffsize) <= stblPos + clipHeaderSize) {
                    size = buffsize; // Max read buffer size (Normaly full buffer)
                } else {
                    size = (stblPos + clipHeaderSize) - readPos; // Read actual remaining
                }
                copyFrom(clipBytes, readPos - stblPos, b, filled, size);
                filled += size;
                buffsize -= size;
                readPos += size;

            }
            //*****III For header left (All Left)
            if ((readPos >= stblPos + clipHeaderSize) &&
                    (readPos < (outPos - stblDataOffset + clipHeaderSize))) {
                if ((readPos + buffsize) <= (outPos - stblDataOffset + clipHeaderSize)) {
                    size = buffsize; // Max read buffer size (Normaly full buffer)
                } else {
                    size = (outPos - stblDataOffset + clipHeaderSize) - readPos; // Read actual remaining
                }
                // Section III maps the clip position back to the parsed header. The rebuilt stbl
                // is clipHeaderSize bytes long where the original was stblDataOffset bytes, so the
                // source index is shifted by their difference. With stblPos 500, stblDataOffset
                // 2000 and clipHeaderSize 300, clip position 800 reads buffer index 2500.
                copyFrom(buffer, readPos + stblDataOffset - clipHeaderSize, b, filled, size);
                filled += size;
                buffsize -= size;
                readPos += size;
            }
            //*****IV For clip MDAT (Total - Clip header)
            if ((readPos >= (outPos - stblDataOffset + clipHeaderSize)) && (readPos < clipTotal)) {

                if ((readPos + buffsize) <= clipTotal) {
                    size = buffsize; // Max read buffer size (Normaly full buffer)
                } else {
                    size = clipTotal - readPos; // Read actual remaining
                }
                audioDataBuffer = new byte[(int)size];
                // A short input read shrinks size, and readPos only advances by what was actually
                // read.
                size = readFully(audioDataBuffer, (int) size);
                bytesConsumed += size;


                copyInto(audioDataBuffer, b, filled, size);


                buffsize -= size;
                readPos += size;
            }

            // Nothing filled means the clip is complete, so -1 is returned.
            if ((size = (len - buffsize)) == 0) {
                return -1;
            }
            return (int)size;
        //Mp3 Cut treatment
        } else {
            // Check actual clip state

            if (cut == 1 && bytesRead > maxBytes) {
                bytesRead = 0;

                cut = 0;
                return -1;
            }
            if (cut == 0 && bytesRead > maxBytes) {

                bytesRead = 0;
                return -1;
            }

            readCalls++;
            int count = input.read(b, off, len);

            bytesRead += count;

            if (count == -1) {
                endOfStream = true;
            }

            return count;
        }
    }

    /**
     * Close inputStream and release the buffers.
     */
    public void close() {
        buffer = null;
        clipBytes = null;
        try {
            if (isBwb) {
                bwbInput.close();
            } else {
                input.close();
            }
        } catch (Exception e) {
        }
    }
}
