/*
 * Static helpers that hash a string's UTF-8 bytes with MD5 and return either the raw digest or
 * lowercase hex, plus a fixed table of ten names, each mapped to a 40-digit hex string. md5Hex
 * calls md5Bytes and turns each byte into two hex digits. Errors are printed and swallowed:
 * md5Bytes then returns null and md5Hex returns an empty string.
 */
package app.support;

import java.security.MessageDigest;
import java.util.HashMap;

public abstract class FileNameHelper {

    public static byte[] md5Bytes(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes("UTF-8"));
            return md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Hex(String s) {
        String hash = "";
        try {
            // A null digest makes the loop throw, and the catch below turns that into the
            // empty-string result.
            byte[] dd = md5Bytes(s);

            StringBuilder hex = new StringBuilder();
            for (byte b : dd) {
                // Masking with 0xFF maps the signed byte to 0 to 255, e.g. byte -1 becomes 255 and
                // prints as "ff", not "ffffffff".
                String x = Integer.toHexString(b & 0xFF);
                // Padding turns a single digit into two, e.g. 10 gives "a", padded to "0a", so a
                // 16-byte digest gives 32 characters.
                while (x.length() < 2)
                    x = "0" + x;
                hex.append(x);
            }
            hash = hex.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static final HashMap distribHashes = new HashMap();

    static {
        distribHashes.put("distrib1", "fb505b8d0055b32d34238652f8294221aa54b4e8");
        distribHashes.put("distrib2", "fa70b500d3b5ebb32cc6110d35f0b738986ba428");
        distribHashes.put("distrib3", "b388f318727b8e8b9929306f319d409aa742c232");
        distribHashes.put("distrib4", "03e3dbd8d4858d2dbc201968d8995d548fc26f6a");
        distribHashes.put("distrib5", "e509d3fe4e4e0da203fbafe5f0ffe0591e04d88e");
        distribHashes.put("distrib6", "9b652ef62d81cd003479ba454faf7291b7d6e509");
        distribHashes.put("distrib7", "8cb131136341ebf58b1c3a993fbe295727b98a3e");
        distribHashes.put("distrib8", "2b6bf5a05f99e94eb270eaa7551770492dab4aa0");
        distribHashes.put("distrib9", "d9c83dfcf4ed889c45f4120ca639422473340870");
        distribHashes.put("distrib10","7a39e6444a2a60343ed0866214d304cbbbdcfc8f");
    }

}
