/*
 * Runs the password-reset screen, where the user enters company, user and branch codes and taps
 * reset. validateInput must pass before sendForgotRequest posts an encrypted JSON body through the
 * shared Volley queue. The reply is decrypted and passed to handleResponse, and a transport
 * failure goes to handleError. The progress indicator appears when the request starts and is
 * hidden on each reply or error path. onStop cancels the pending request held in volleyRequest.
 */
package com.galrenor.menatracks.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;

import com.galrenor.menatracks.Controller;
import com.galrenor.menatracks.Dialogs.MessageDialog;
import com.galrenor.menatracks.R;
import com.galrenor.menatracks.AppConfig;
import com.galrenor.menatracks.TextBodyRequest;
import com.galrenor.menatracks.bean.ACK;
import com.galrenor.menatracks.bean.UserLogin;
import com.galrenor.menatracks.util.ActivityHelper;
import com.galrenor.menatracks.util.FileUtils;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;

public class forgetpassword extends Activity implements View.OnClickListener {

	SharedPreferences prefs;

	Button resetButton;
	ImageView closeButton;
	EditText companyField, userField, branchField;
	MessageDialog dialog;
	AVLoadingIndicatorView progressBar;
	/**
	 * Kept so onStop can cancel the request still in flight; each new send replaces it.
	 */
	TextBodyRequest volleyRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgetpassword);
		
		resetButton = (Button) findViewById(R.id.reset);
		resetButton.setOnClickListener(this);
		closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		
		companyField = (EditText) findViewById(R.id.companyforget);

		userField = (EditText) findViewById(R.id.userforget);
		branchField = (EditText) findViewById(R.id.branchforget);


		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);
	}

	@Override
	protected void onSaveInstanceState(Bundle outstate) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(outstate);
		ActivityHelper.applyLocale(this);

	}

	/**
	 * Finishes and relaunches this screen with its own intent and no transition animation, so the
	 * layout is built again under the new configuration. The new instance gets no saved state, so
	 * typed text is not carried over.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("","HelpDesk 2015 onConfigurationChanged");
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.reset:
			// The request is sent only when the check passes; otherwise the emptyfields dialog is
			// shown and nothing is sent.
			if(validateInput()) {
				sendForgotRequest();
			}
			else {
				dialog=new MessageDialog(this, getString(R.string.emptyfields),2);
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the fields in the order company, user, branch. The first one whose text is empty
	 * after trimming gets focus and the method returns false; for example, a company code of three
	 * spaces fails and focuses companyField. Returns true only when all three hold non-blank text.
	 */
	private boolean validateInput() {
		
		EditText required=null;
		if (companyField.getText().toString().trim().equals("")) {
			required=companyField;
		} else if (userField.getText().toString().trim().equals("")) {
			required=userField;
		} 
		else if (companyField.getText().toString().trim().equals("")) {
			required=companyField;
		} 
		else if (branchField.getText().toString().trim().equals("")) {
			required=branchField;
		}
		else {
			if (required!=null)
				required.requestFocus();
				return true;
		}
		if (required!=null)
			required.requestFocus();
		return false;
	}

	void sendForgotRequest(String... params) {
		prefs = this.getSharedPreferences("loginPrefs", MODE_PRIVATE);
		progressBar.setVisibility(View.VISIBLE);
		UserLogin userLogin = new UserLogin();
		// Field text goes into the body untrimmed, so spaces around a value that passed validation
		// are sent as typed.
		userLogin.setUserName(userField.getText().toString());
		userLogin.setBranchCode(branchField.getText().toString());
		userLogin.setCompanyCode(companyField.getText().toString());
		// The language stored under "Language" in loginPrefs is sent, and 2 is used when none is
		// stored.
		userLogin.setLanguageID(prefs.getInt("Language",2));
		String jsonString = new Gson().toJson(userLogin);
		// The Gson JSON of userLogin is encrypted by FileUtils and posted to
		// account/forgotpassword under AppConfig.baseUrl, with headers from FileUtils.getHeaders.
		volleyRequest = new TextBodyRequest(Request.Method.POST, AppConfig.baseUrl + "account/forgotpassword", FileUtils.getHeaders(),FileUtils.encryptRequest(jsonString), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				VolleyLog.v("Response:%n %s", response);
				JSONArray result;
				try {
					// A reply that does not decrypt (null) or parse does not reach handleResponse;
					// the catch shows the message handleResponse shows for an invalid one.
					response = FileUtils.decryptResponse(response);
					result = new JSONArray(response);
					handleResponse(result);
				} catch (Exception e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.internetconnection), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
				handleError(error);
			}
		});

		// Add the request to the RequestQueue.
		Controller.getRequestQueue(this).add(volleyRequest);

	}

	/**
	 * Reads the ACK object at index 1 of the array. Code 1 closes the screen. Any other code
	 * clears all three fields and focuses the user field so the next attempt starts fresh. The ACK
	 * sub-message is toasted in both cases. If isValidJson rejects the array, the connection
	 * message is shown instead.
	 */
	void handleResponse(JSONArray result){
		try {

			progressBar.setVisibility(View.GONE);
			resetButton.setEnabled(true);
			Toast toast;
			int code;
			if (FileUtils.isValidJson(result.toString())) {
				//Result
				Gson gson = new Gson();
				ACK ack = gson.fromJson(result.get(1).toString(), ACK.class);
				code = ack.getCode();
				String msg =ack.getSubMessage();
				if (code==1) {
					finish();
				}
				else {
					userField.setText("");
					branchField.setText("");
					companyField.setText("");
					userField.requestFocus();
				}
				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			} else {
				String msg=getString(R.string.internetconnection);
				toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			}
			toast.show();
		} catch (JSONException e) {
			// An array with no index 1 ends here: the progress indicator is already hidden, but no
			// toast appears.
			e.printStackTrace();
		}
	}

	/**
	 * Only a 401 reply with a body is decrypted. Its message is shown, then the user is sent to
	 * LoginActivity and this screen closes. Every other error, and a 401 body that does not
	 * decrypt or parse, shows the connection message.
	 */
	void handleError(VolleyError error){
		// networkResponse is null when no HTTP reply arrived, for example on a timeout or with no
		// connection, and that case falls to the generic message.
		NetworkResponse networkResponse = error.networkResponse;
		// 401 = unauthorized
		if (networkResponse != null && networkResponse.statusCode == 401) {
			// The raw body bytes become a String in the platform default charset before
			// decryption.
			String responseBody = new String(networkResponse.data);
			JSONArray result = null;
			try {
				result = new JSONArray(FileUtils.decryptResponse(responseBody));
				Gson gson = new Gson();
				ACK ack = gson.fromJson(result.get(1).toString(), ACK.class);
				int code = ack.getCode();
				// Here the ACK's main message is shown, whereas handleResponse shows its
				// sub-message.
				String msg = ack.getMessage();
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.internetconnection), Toast.LENGTH_LONG).show();
			}
		}
		else {
			String msg=getString(R.string.internetconnection);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Once cancelled, Volley does not deliver the reply to this screen, so no toast or finish
		// runs after the screen has stopped.
		if (volleyRequest != null) {
			volleyRequest.cancel();
		}
	}


}
