package bwb.utils;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Bouncy Castle's RC4 engine, with the key form that BwbInputStream and BwbWriter use.
 */
public class RC4Engine extends org.bouncycastle.crypto.engines.RC4Engine {

	/**
	 * Same as Bouncy Castle's init, with the arguments in the other order; the key bytes are used
	 * as given.
	 */
	public void init(byte[] key, boolean forEncryption) {
		init(forEncryption, new KeyParameter(key));
	}
}
