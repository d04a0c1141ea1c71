/*
 * Asks the server to send a forgotten password to an email address. The email is validated when
 * its field loses focus and again on submit, and only a valid address starts the background
 * request. The request's result reaches updateResultsInUi tagged with ACTION_FORGOT_PASSWORD.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.Operation;

import java.util.HashMap;

public class ForgotPasswordActivity extends BasicActivity implements View.OnClickListener, View.OnFocusChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		findViewById(R.id.submitBtn).setOnClickListener(this);
		findViewById(R.id.emailField).setOnFocusChangeListener(this);
	}
	
	@Override
	public void updateResultsInUi(Object operationResults) {
		if (operationResults instanceof CommonResult) {
			CommonResult result = (CommonResult) operationResults;
			// A CommonResult tagged with any other action is ignored without an alert.
			switch (result.getAction()) {
			case CommonResult.ACTION_FORGOT_PASSWORD:
				if (result.getResult()) {
					showAlert(this, getString(R.string.password_sent));
				}
				else if (result.getResultCode() == -1002) {
					showAlert(this, getString(R.string.incorrect_email));
				}
				else {
					showTryLaterAlert(this);
				}
				break;

			default:
				break;
			}
		}
		else {
			showTryLaterAlert(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submitBtn:
			
			if (validateEmail()) {
				super.runLongRunningOperation(new ForgotPasswordOperation(), getString(R.string.please_wait));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean onFocus) {
		// Validates only when focus leaves the field, so the error appears once the user moves on
		// rather than while typing.
		if (!onFocus && view.getId() == R.id.emailField) {
			validateEmail();
		}
	}
	
	public class ForgotPasswordOperation implements Operation {

		@Override
		public Object perform(Context context) throws Exception {
			EditText editText = (EditText) findViewById(R.id.emailField);
			
			HashMap<String, String> kvps = new HashMap<String, String>();
			kvps.put("Email", editText.getText().toString());
			kvps.put("responseType", "responseTypeXML");
			
			// The action tag passed here is the one updateResultsInUi switches on.
			return queryStatus(BASE_URL + "/jsp/forgotpassword.jsp", kvps, CommonResult.ACTION_FORGOT_PASSWORD);
		}
	}
}
