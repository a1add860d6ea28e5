/*
 * Builds AWS Signature Version 4 presigned GET URLs for S3 objects and can send that GET through
 * Volley. buildPresignedUrl formats the date, assembles the canonical query string and the Host
 * header, and passes them to AwsSigningUtils for the canonical request, its hash and the string to
 * sign. computeSignature then derives the signing key and signs. requestPresignedUrl wraps the URL
 * in a PresignedRequest whose raw body bytes complete a RequestFuture. The only field is the final
 * shared instance that getInstance returns.
 */
package app.aws;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import app.awsutil.AwsSigningUtils;
import app.network.DeviceIdProvider;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

public class S3PresignedUrlSigner {
	
	private static final S3PresignedUrlSigner INSTANCE = new S3PresignedUrlSigner();
	
	private S3PresignedUrlSigner()
	{
		
	}
	
	public static S3PresignedUrlSigner getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Derives the signing key by chaining HMAC-SHA256: the secret prefixed with "AWS4" keys the
	 * date stamp, that result keys the region, then "s3", then "aws4_request". The final key signs
	 * stringToSign, and the result is returned as hex. dateStamp and region must match the scope
	 * built in buildPresignedUrl, or S3 computes a different signature.
	 */
	private String computeSignature(String awsSecretAccessKey, String region, String stringToSign, String dateStamp)
		throws InvalidKeyException, NoSuchAlgorithmException{
		AwsSigningUtils aws = AwsSigningUtils.getInstance();
		byte[] dateKey = aws.hmacSha256(("AWS4" + awsSecretAccessKey).getBytes(), dateStamp.getBytes());
	    byte[] dateRegionKey = aws.hmacSha256(dateKey, region.getBytes());
	    byte[] dateRegionServiceKey = aws.hmacSha256(dateRegionKey, "s3".getBytes());
	    byte[] signingKey = aws.hmacSha256(dateRegionServiceKey, "aws4_request".getBytes());
	    return aws.toHex(aws.hmacSha256(signingKey, stringToSign.getBytes()));
	}

	/**
	 * Yields the yyyyMMdd stamp. Calendar months are zero-based, so MONTH 0 becomes "01", and day
	 * 7 is padded to "07"; the year is appended unpadded. Locale.ENGLISH keeps the digits ASCII
	 * whatever the device locale is.
	 */
	private String formatDate(Calendar date)
	{
		return date.get(Calendar.YEAR) +
				String.format(Locale.ENGLISH, "%02d", date.get(Calendar.MONTH)+1) +
					String.format(Locale.ENGLISH, "%02d", date.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * The time part is fixed at "T000000Z" and the hours of date are never read. So X-Amz-Date,
	 * and therefore the signature, are identical for every call on the same calendar day with the
	 * same inputs.
	 */
	private String formatDateTime(Calendar date)
	{
		return date.get(Calendar.YEAR) +
				String.format(Locale.ENGLISH, "%02d", date.get(Calendar.MONTH)+1) +
					String.format(Locale.ENGLISH, "%02d", date.get(Calendar.DAY_OF_MONTH)) + "T000000Z";
	}
	
	/**
	 * Only '/' and '&' are replaced, with "%2F" and "&amp;". Every other character is appended as
	 * it is.
	 */
	public static String encodeUrlComponent(CharSequence rawValue, boolean includeSlash) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < rawValue.length(); i++) {
            char chr = rawValue.charAt(i);
            switch (chr){
                case '/':
                    encoded.append("%2F");
                    break;
                case '&':
                    encoded.append("&amp;");
                    break;
                default:
                    encoded.append(chr);
                    break;
            }
        }
        return encoded.toString();
    }
	
	public String buildPresignedUrl(Calendar date, String s3Domain, String s3Resource, String awsRegion, String awsAccessKeyId, String awsSecretAccessKey)
		throws InvalidKeyException, NoSuchAlgorithmException {
		final String algorithm = "AWS4-HMAC-SHA256";
		String dateStamp = formatDate(date);
		String dateTimeStamp = formatDateTime(date);
		// The scope's date stamp and region must agree with the values given to buildStringToSign
		// and computeSignature. encodeUrlComponent turns its slashes into %2F for the
		// X-Amz-Credential value.
		String scope = awsAccessKeyId + "/" + dateStamp + "/" + awsRegion + "/s3/aws4_request";
		String encodedScope = encodeUrlComponent(scope, true);
		
		// Parameters are appended in alphabetical order, as the canonical query string requires.
		// X-Amz-Signature is left out because it is computed from this string; it is added only to
		// the final URL.
		StringBuffer canonicalQueryString = new StringBuffer();
		canonicalQueryString.append("X-Amz-Algorithm=" + algorithm);
		canonicalQueryString.append("&X-Amz-Credential=" + encodedScope);
		canonicalQueryString.append("&X-Amz-Date=" + dateTimeStamp);
		// The URL stays valid for 86400 seconds (24 hours) after X-Amz-Date.
		canonicalQueryString.append("&X-Amz-Expires=86400");
		canonicalQueryString.append("&X-Amz-SignedHeaders=host");
		
		// Host is the only signed header, matching X-Amz-SignedHeaders=host above. Adding a header
		// here without changing that fixed parameter would make the two disagree.
		Map<String,String> headers = new LinkedHashMap<String,String>();
		final String host = s3Domain.trim();
		headers.put("Host", host);
		// For presigned S3 URLs, the literal UNSIGNED-PAYLOAD stands in for a body hash.
		final String contentSHA256 = "UNSIGNED-PAYLOAD";
		
		AwsSigningUtils aws = AwsSigningUtils.getInstance();
		final String canonicalHeaders = aws.buildCanonicalHeaders(headers);
		final String signedHeaders = aws.buildSignedHeaders(headers);
		final String canonicalRequest = aws.buildCanonicalRequest("GET", s3Resource, canonicalQueryString.toString(), canonicalHeaders, signedHeaders, contentSHA256);
		final String hashedCanonicalRequest = aws.sha256Hex(canonicalRequest);
		
		Log.d("SYNCLOG", "LocalCAN\n" + canonicalRequest);
		Log.d("SYNCLOG", "LocalSHCAN\n" + hashedCanonicalRequest);
		
		final String stringToSign = aws.buildStringToSign(dateTimeStamp, dateStamp, awsRegion, "s3", hashedCanonicalRequest);
		
		Log.d("SYNCLOG", "stringToSign:\n"+stringToSign);
		
		final String signature = computeSignature(awsSecretAccessKey, awsRegion, stringToSign, dateStamp);
		// s3Resource is appended directly after the domain, so it needs its leading slash. It is
		// the same path that went into the canonical request.
		String url = "https://" + s3Domain + s3Resource + "?" + canonicalQueryString.toString() + "&X-Amz-Signature=" + signature;
		Log.d("AWS", url);
		return url;
	}
	
	public RequestFuture<byte[]> requestPresignedUrl(Calendar date, String s3Domain, String s3Resource, String awsRegion, String awsAccessKeyId, String awsSecretAccessKey, 
			DeviceIdProvider requestQueue, Response.ErrorListener errorListener)
		throws InvalidKeyException, NoSuchAlgorithmException
	{
		final RequestFuture<byte[]> future = RequestFuture.newFuture();
		String url = buildPresignedUrl(date, s3Domain, s3Resource, awsRegion, awsAccessKeyId, awsSecretAccessKey);
		Log.d("SYNCLOG", url);
		// Errors go to both the caller's listener and the future, so code waiting on the future
		// also wakes on failure. Successful bytes reach the future through PresignedRequest's
		// callback.
		PresignedRequest req = new PresignedRequest(Request.Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);
				future.onErrorResponse(error);
			}
		}, future);
		requestQueue.add(req);
		return future;
	}
	
	/**
	 * A Volley request whose result is the raw response body. parseNetworkResponse keeps the
	 * headers in responseHeaders before deliverResponse passes the bytes to the callback.
	 */
	class PresignedRequest extends Request<byte[]> {

		public PresignedRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<byte[]> callback) {
			super(method, url, errorListener);
			this.callback = callback;
		}
		
		public Map<String, String> responseHeaders;
		
		@Override
		protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
			responseHeaders = response.headers;
			return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
		}
		
	    private Response.Listener<byte[]> callback;
		
		@Override
		protected void deliverResponse(byte[] response) {
			callback.onResponse(response);			
		}
	}
}
