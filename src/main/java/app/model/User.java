/*
 * Holds a signed-in user's account, server and preference fields. A static helper turns a password
 * into a lowercase SHA-1 hex digest. toString masks the password and leaves out the server URL,
 * token, sync key, device id and email.
 */
package app.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * The domain entity for user data
 */
public final class User {

	public String userId;
	public String username;
	public Map settings;
	public String password;
	public List externalBooks;
    public String serverUrl;
    public String token;
	public String syncKey;
	public String deviceId;
    public String email;
    public boolean userDemo;
    public String rne;
    public String profile;
	public String localLinkRule;
    public Date lastOpenDate;
    public boolean enableNotifs;
    public boolean enableMobiDYS;
	
	// Returns the SHA1 digest of the given text as a lowercase hex string
	public static String hashPassword(String password) throws NoSuchAlgorithmException {
	    StringBuilder hexString = new StringBuilder();
        // getBytes uses the platform default charset, so the same text hashes the same way only
        // under the same encoding.
        byte[] buf = password.getBytes();
        // A NoSuchAlgorithmException from this lookup is passed on to the caller rather than
        // handled.
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(buf);
        byte[] hash = digest.digest();

        for (byte b : hash) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
            // zero-padded pair: byte 0x0A becomes 0x10A, "10a", then "0a".
            hexString.append(Integer.toHexString((b & 0xFF) + 0x100).substring(1));
        }
        return hexString.toString();
	}

	@Override
	public final String toString() {
        // The password shows as "****" when set and as null otherwise, and lastOpenDate is always
        // printed as the literal null.
        return "User{" +
                "userId='" + userId + '\'' +
                ", username='" + username + '\'' +
                ", password='" + (password == null ? null : "****") + '\'' +
                ", externalBooks=" + externalBooks +
                ", userDemo=" + userDemo +
                ", rne='" + rne + '\'' +
                ", profile='" + profile + '\'' +
                ", localLinkRule='" + localLinkRule + '\'' +
                ", lastOpenDate=null" +
                ", enableNotifs=" + enableNotifs +
                ", enableMobiDYS=" + enableMobiDYS +
                '}';
	}

}
