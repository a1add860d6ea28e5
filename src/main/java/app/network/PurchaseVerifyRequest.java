/*
 * One instance is built per check. The constructor fixes the URL and fills the form fields, Volley
 * reads the fields back through getParams when it sends the POST, and the listener receives the
 * server's body text.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.core.FirebaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the licence server whether a purchase token is valid for the package and sku. The server
 * answers "0" or "1" for a valid purchase, "6" for an invalid one. Its address is the remote config
 * value "licence_url".
 */
public class PurchaseVerifyRequest extends StringRequest {
    private final Map<String, String> params = new HashMap<>();

    public PurchaseVerifyRequest(String token, String packageName, String sku,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The URL is read when the request is built, so a newly fetched remote value applies only
        // to requests made after it.
        super(Method.POST, FirebaseHelper.INSTANCE.getString("licence_url"), listener, errorListener);
        params.put("token", token);
        params.put("package", packageName);
        params.put("sku", sku);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
