/*
 * Checks a purchase with a server and reports the outcome on a status screen. onCreate defaults
 * the result to RESULT_CANCELED and sets up the views. The first onResume reads the token and SKU
 * extras and starts verifyLicense, which queues a request whose listeners switch between the
 * progress view and the retry and cancel buttons. Retry goes through startCheck, which verifies
 * again only when PremiumChecker.isOnline is true. Success, cancel and back all end in
 * finishToStarter.
 */
package com.talmelio.basecal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.network.DeviceIdProvider;
import app.network.PurchaseVerifyRequest;
import app.ui.DensityUtils;
import premium.PremiumChecker;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;

import com.talmelio.v2.basecal.activity.StarterActivity;

public class EsahcrupHelper extends Activity {

	// Verifies the purchase token and SKU passed in the intent extras
	// (com.talmelio.p.* keys) with a server request, showing a progress,
	// retry and cancel UI while it runs. On success it stores the result,
	// sets RESULT_OK and returns to StarterActivity; cancelling (cancelFlow
	// or back press) also returns to StarterActivity.
	
    private View progressView;
    private Button retryButton;
    private Button cancelButton;
    private TextView statusText;

    /**
     * Makes sure only the first onResume starts verification, not later resumes such as returning
     * from another app.
     */
    private boolean firstRun = true;

    private void finishToStarter() {
        // The isFinishing guard keeps a second call, such as the delayed success runnable after a
        // cancel, from launching StarterActivity again.
        if (!isFinishing()) {
            finish();
            Intent intent = new Intent(getApplicationContext(), StarterActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing task, so StarterActivity
            // starts as its only activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    private String getSku() {
        return getIntent().getStringExtra("com.talmelio.p.sku");
    }
    
    private String getToken() {
        return getIntent().getStringExtra("com.talmelio.p.token");
    }
    
    private void startCheck(){
    	// Reinstalled on each check so that retry keeps calling back into startCheck.
    	retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
    	});

        boolean isPurchased = PremiumChecker.isOnline(this);
        // When isOnline is false nothing is sent; the error text and buttons show at once and 555
        // is stored under the same key that verifyLicense uses for failure.
        if (isPurchased) {
            retryButton.setText(ResourceIds.retryLabel);
            statusText.setText(ResourceIds.checkingText);
            startVerification(getToken(), getSku());
        } else {
            statusText.setText(Html.fromHtml(getString(ResourceIds.errorMessage)));
            retryButton.setText(ResourceIds.retryLabel);
            // SHOW RETRY BUTTON
            progressView.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            SettingsPrefs.instance.saveInt(this, "fPJEcenZ", 555);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Any exit before a successful check therefore reports cancel to the caller.
        setResult(RESULT_CANCELED);

        setContentView(LayoutIds.layoutVerification);

        progressView = findViewById(ViewIds.progressView);
        retryButton = (Button) findViewById(ViewIds.retryButton);
        cancelButton = (Button) findViewById(ViewIds.cancelButton);
        retryButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        
        statusText = (TextView) findViewById(ViewIds.statusText);
        // Lets links in the HTML error text be tapped.
        statusText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startCheck();
            }
    	});
    	
    	// The retry listener is set on every resume, but verification starts from here only once.
    	if (firstRun){
    		startVerification(getToken(), getSku());
    		firstRun = false;
    	}
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    	setResult(RESULT_CANCELED);
    	// Stores true under the preference key given by the cancelMessage string, as cancelFlow
    	// does.
    	SettingsPrefs.instance.saveBoolean(this, getString(ResourceIds.cancelMessage), true);
    	finishToStarter();
    }

    private void startVerification(String token, String productId) {
    	
    	// If either extra is empty, nothing is sent and the screen stays as it was.
    	if (!token.isEmpty() && !productId.isEmpty()){
    		progressView.setVisibility(View.VISIBLE);
    		retryButton.setVisibility(View.GONE);
    		cancelButton.setVisibility(View.GONE);
    		statusText.setText(ResourceIds.checkingText);
            
    		verifyLicense(token, productId);
        }
    }

    private void verifyLicense(String token, String productId) {
    	Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String text) {
                // checkResponse counts only the exact bodies 0 or 1 as success; any other text
                // takes the failure branch below.
                StatusResult statusResult = checkResponse(text);
                if (statusResult.success) {
                    // Success stores 666 and 6 under two keys; both failure paths store 555 under
                    // the first of them.
                    SettingsPrefs.instance.saveInt(EsahcrupHelper.this, "fPJEcenZ", 666);
                    SettingsPrefs.instance.saveInt(EsahcrupHelper.this, "DnRqkxLK", 6);
                    DensityUtils.getInstance().showAlert(EsahcrupHelper.this, getString(ResourceIds.licenseSavedMessage), getString(android.R.string.ok));
                    progressView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    statusText.setText(ResourceIds.licenseOkText);
                    SettingsPrefs.instance.saveLong(getApplicationContext(), getString(ResourceIds.lastCheckKey), System.currentTimeMillis());
                    // The activity returns to StarterActivity 1500 ms later, leaving the success
                    // text visible until then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishToStarter();
                        }
                    }, 1500);
                } else {
                    statusText.setText(Html.fromHtml(getString(ResourceIds.errorMessage)));
                    progressView.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    SettingsPrefs.instance.saveInt(EsahcrupHelper.this, "fPJEcenZ", 555);
                }
            }
        };

        // A network or server error shows the same retry state as a rejected response.
        Response.ErrorListener errorListener = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				statusText.setText(Html.fromHtml(getString(ResourceIds.errorMessage)));
                progressView.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                SettingsPrefs.instance.saveInt(EsahcrupHelper.this, "fPJEcenZ", 555);
			}
        
        };
        
        // The request carries the token, this app's package name and the SKU, and is queued
        // through DeviceIdProvider.
        PurchaseVerifyRequest searchRequest = new PurchaseVerifyRequest(token, getPackageName(), productId, listener, errorListener);
        DeviceIdProvider.getInstance(this).add(searchRequest);
    }

    private StatusResult checkResponse(String text) {
        if ("0".equals(text) || "1".equals(text)) {
            return new StatusResult(true, getString(ResourceIds.licenseOkText));
        }
        return new StatusResult(false, getString(ResourceIds.invalidResponseText));
    }

    public void cancelFlow(View v) {
    	SettingsPrefs.instance.saveBoolean(this, getString(ResourceIds.cancelMessage), true); 
		progressView.setVisibility(View.GONE);
		setResult(RESULT_CANCELED);
		finishToStarter();
    }
    
    /**
     * Pairs the success flag with the status text chosen in checkResponse.
     */
    private static class StatusResult {
    	boolean success;
    	String message;
    	
		public StatusResult(boolean success, String message) {
			super();
			this.success = success;
			this.message = message;
		}
    }
}
