/*
 * Loads a native library and rebuilds a byte array from four Base64 strings it returns: a flag
 * picks one of two encoded payloads, and a repeating XOR key built from the other two strings is
 * applied over it.
 */
package com.brisatra.core.domain.brisatraLicense;

import android.util.Base64;

class BrisatraLicenseConstant {
  static {
    // Loading in the static block means the library is present before any native getter can be
    // called; if loading fails, class initialization fails.
    System.loadLibrary("brisatra");
  }

  public BrisatraLicenseConstant() {
  }

  private native String getFirstString();
  private native String getSecondString();
  private native String getThirdString();
  private native String getFourthString();

  public static byte[] xorDecode(byte[] input, byte[] bbKey) {
    // The input array is changed in place and the same array is returned.
    byte[] bb = input;
    for (int i = 0; i < bb.length; i++) {
      // The key repeats: with a 4-byte key, index 4 uses key byte 0 and index 5 uses key byte 1.
      final int kPos = i % bbKey.length;
      bb[i] ^= bbKey[kPos];
    }
    return bb;
  }

  // The XOR key is the second native string XOR-ed with the third one.
  public final byte[] loadKey(boolean useBase64key) {
    final byte[] t;
    if(useBase64key) t = Base64.decode(this.getFirstString(), Base64.NO_PADDING);
    else t = Base64.decode(this.getFourthString(), Base64.NO_PADDING);

    // new String and getBytes both use the platform charset, so the payload bytes pass through a
    // decode and re-encode before the XOR.
    String key = new String(t);
    byte[] bbKey1 = Base64.decode(this.getSecondString(), Base64.NO_PADDING);
    byte[] xVal = Base64.decode(this.getThirdString(), Base64.NO_PADDING);

    byte[] bbKey = new byte[bbKey1.length];

    for (int i =0; i<xVal.length; i++) {
      bbKey[i] = (byte) (bbKey1[i] ^ xVal[i]);
    }

    return xorDecode(key.getBytes(), bbKey);
  }
}
