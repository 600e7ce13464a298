/*
 * Thin wrappers over the teacode Hex and Base64 classes for turning bytes into text and back.
 */
package org.telnerio.box.helper;

import com.teacode.util.Base64;
import com.teacode.util.Hex;

import java.io.IOException;

public class BinaryHelper {

  public static String toHex(byte[] b) {
    return Hex.toHex(b);
  }

  public static byte[] fromHex(String hex) {
    return Hex.fromHex(hex);
  }

  public static String toBase64(byte[] b) {
    return Base64.encodeBytes(b);
  }

  public static byte[] fromBase64(String base64) {
    try {
      return Base64.decode(base64);
    }
    catch (IOException e) {
      // Base64.decode declares IOException; it is rethrown unchecked so callers need no throws
      // clause.
      throw new RuntimeException(e);
    }
  }

}
