/*
 * Builds the pieces of an AWS Signature Version 4 signature as plain strings and bytes. The two
 * header builders take the same map, and their results go into buildCanonicalRequest. That
 * request, hashed with sha256Hex, is the last argument of buildStringToSign. The class holds no
 * state, so one instance serves every caller.
 */
package app.awsutil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The parts of AWS Signature Version 4: HMAC-SHA256, SHA-256 in hex, the canonical headers and
 * request, and the string to sign. A single shared instance is used.
 */
public class AwsSigningUtils {

	private static final AwsSigningUtils INSTANCE = new AwsSigningUtils();

	private AwsSigningUtils()
	{
	}

	public static AwsSigningUtils getInstance()
	{
		return INSTANCE;
	}

	public byte[] hmacSha256(byte[] key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
		// A new Mac on every call means callers on different threads never share one Mac's state.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public String toHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xff first turns a negative byte into 0 to 255, so (byte) -1 prints as
			// "ff" and not as a sign-extended value.
			hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
		}
		return hex.toString();
	}

	public String sha256Hex(String text) throws NoSuchAlgorithmException {
		// The text is hashed as UTF-8, and the 32-byte digest becomes 64 hex characters.
		return toHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * One "name:value" line per header, names in lower case and sorted, values trimmed; every line
	 * ends with a newline.
	 */
	public String buildCanonicalHeaders(Map<String, String> headers) {
		StringBuilder canonical = new StringBuilder();
		for (Map.Entry<String, String> header : sortByLowerCaseName(headers).entrySet()) {
			// Every header value must be non-null, because trim is called on each one.
			canonical.append(header.getKey()).append(':').append(header.getValue().trim()).append('\n');
		}
		return canonical.toString();
	}

	/**
	 * The lower-case header names, sorted and joined with ';'.
	 */
	public String buildSignedHeaders(Map<String, String> headers) {
		return String.join(";", sortByLowerCaseName(headers).keySet());
	}

	public String buildCanonicalRequest(String method, String path, String query, String canonicalHeaders,
			String signedHeaders, String payloadHash) {
		// canonicalHeaders already ends in a newline, so the added one leaves an empty line before
		// signedHeaders. Path and query are joined as given, so they must already be in canonical
		// form.
		return method + "\n" + path + "\n" + query + "\n" + canonicalHeaders + "\n" + signedHeaders + "\n" + payloadHash;
	}

	/**
	 * The algorithm, the request time, the credential scope (date/region/service/aws4_request) and
	 * the canonical request's hash, one to a line.
	 */
	public String buildStringToSign(String dateTime, String date, String region, String service, String hashedCanonicalRequest) {
		return "AWS4-HMAC-SHA256\n" + dateTime + "\n" + date + "/" + region + "/" + service + "/aws4_request\n"
				+ hashedCanonicalRequest;
	}

	private Map<String, String> sortByLowerCaseName(Map<String, String> headers) {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// Names that differ only in case end up under one key, which keeps the value the map
			// yields last. TreeMap then orders the names by String natural order.
			sorted.put(header.getKey().toLowerCase(Locale.ENGLISH), header.getValue());
		}
		return sorted;
	}
}
