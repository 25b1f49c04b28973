// Stand-in for the maker's key utility (stubs/): real AES encryption that decrypt() reverses, no keys issued.
package license.key.util;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's key utility: turns text into bytes, encrypts bytes to Base64 text with
 * AES and decrypts that text back. It issues no licence key and accepts none.
 */
public class LicenseKeyUtil {

	private static SecretKeySpec secretKey() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256")
				.digest(LicenseKeyUtil.class.getName().getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	/** This machine's identity: host name, user and operating system */
	public byte[] getStringToEncrypt() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		return getStringToEncrypt(host + "|" + System.getProperty("user.name") + "|" + System.getProperty("os.name"));
	}

	public byte[] getStringToEncrypt(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public String encrypt(byte[] text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey());
			return Base64.getEncoder().encodeToString(cipher.doFinal(text));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey());
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
