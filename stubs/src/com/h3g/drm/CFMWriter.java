package com.h3g.drm;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Stand-in for the operator's DRM writer (com.h3g.drm.CFMWriter), which can't be had:
 * it writes the protected file through FileConnection as it comes, with no DRM wrapping.
 */
public class CFMWriter {

	private final FileConnection fc;
	private final OutputStream out;

	private CFMWriter(String fileUrl) throws IOException {
		fc = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
		if (fc.exists())
			fc.truncate(0);
		else
			fc.create();
		out = fc.openOutputStream();
	}

	public static CFMWriter getInstance(String fileUrl, String mimeType, boolean overwrite) throws IOException {
		return new CFMWriter(fileUrl);
	}

	public void append(byte[] data, int offset, int length) throws IOException {
		out.write(data, offset, length);
	}

	public void close() throws IOException {
		out.close();
		fc.close();
	}
}
