/*
 * Login screen: it checks the email and password fields, sends them to the server in a
 * long-running operation, and handles the result in updateResultsInUi. LoginOperation.perform
 * posts the form, reads CustomerId, DisplayName and StatusCode from the XML reply, and wraps them
 * in a CommonResult. On success the customer id, display name and remember-me choice are saved and
 * the paint screen opens; on failure the saved ids are cleared and the status code chooses the
 * alert. When auto login was saved earlier, onCreate goes straight to the paint screen.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Base64;
import com.common.utils.FormatUtil;
import com.common.utils.Logger;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;
import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.IntentParameters;
import com.priledor.paintshop.util.Operation;
import com.priledor.paintshop.util.PreferredData;
import com.brilavex.painteasy.data.LoginResponse;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class LoginActivity extends BasicActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Persisted login state: customer id, display name and the auto-login flag.
	 */
	private PreferredData preferredData = null;
	
	//====================================================
	// Lifecycle methods
	//====================================================

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		//create instance of preferred data
		preferredData = new PreferredData(this);
		
		//check for auto login
		if (preferredData.getAutoLogin()) {
			// Auto login skips the form; finish keeps this screen off the back stack.
			gotoActivity(this, PaintShopActivity.class);
			finish();
		}
		
		//set onClick Listener to views
		for (int btn : new int[]{R.id.loginBtn, R.id.newUserBtn, R.id.forgotPasswordBtn, R.id.guestBtn }) {
			findViewById(btn).setOnClickListener(this);
		}
		
		//set on focus change listener
		for (int texts : new int[]{R.id.emailField, R.id.passwordField}) {
			findViewById(texts).setOnFocusChangeListener(this);
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// The password field is emptied each time the screen comes back to the foreground.
		super.onResume();
		((EditText)findViewById(R.id.passwordField)).setText("");
	}


	
	//====================================================
	// Abstract methods implementation
	//====================================================
	
	//Long running operation abstract methods implementation

	@Override
	public void updateResultsInUi(Object operationResults) {
		if (operationResults instanceof CommonResult) {
			CommonResult result = (CommonResult) operationResults;
			switch (result.getAction()) {
			case CommonResult.ACTION_LOGIN:
				try {
					// Success needs both a true result flag and a LoginResponse payload; anything
					// else takes the failure branch.
					if (result.getResult() && 
							result.getReturnObject() instanceof LoginResponse) {
						
						LoginResponse loginResponse = (LoginResponse) result.getReturnObject();
						preferredData.saveCustomerId(loginResponse.getCustomerId());
						preferredData.saveDisplayName(loginResponse.getDisplayName());
						
						//check for remember me
						CheckBox rememberChkBox = (CheckBox) findViewById(R.id.rememberMeChkBox);
						// The remember-me box decides whether the next launch logs in
						// automatically in onCreate.
						if (rememberChkBox != null && rememberChkBox.isChecked()) {
							preferredData.saveAutoLogin(true);
						}
						else {
							preferredData.saveAutoLogin(false);
						}
						
						//navigate to paint shop activity
						gotoActivity(this, PaintShopActivity.class);
						// Finishing means Back from the paint screen does not return to login.
						finish();

						//track login event
						trackEvent("Login", "SuccessfulLogin", "SuccessfulLogin");
					}
					else {
						
						//clear preferred data
						preferredData.saveCustomerId(null);
						// A failed login clears any customer id and display name saved earlier.
						preferredData.saveDisplayName(null);
						
						//show alert for the failure reason
						if (result.getResultCode() == -1002) {
							// Code -1002 shows the incorrect-email alert and -1003 the
							// incorrect-password alert; any other code, including 0 when
							// StatusCode was missing or not an integer, shows the try-later alert.
							showAlert(this, getString(R.string.incorrect_email));
						}
						else if (result.getResultCode() == -1003) {
							showAlert(this, getString(R.string.incorrect_password));
						}
						else {
							showTryLaterAlert(this);
						}
						
						
						//track login fail event
						trackEvent("Login", "FailureLogin", "FailureLogin");
					}
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
		else if (operationResults instanceof Exception) {
			// An Exception result shows the try-later alert and clears the saved login data, like
			// a failed login.
			showTryLaterAlert(this);
			preferredData.saveCustomerId(null);
			preferredData.saveDisplayName(null);
		}
	}
	
	
	//=====================================================
	// Interface implementation methods
	//=====================================================

	//View OnClick interface method implementation
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The request is started only when both fields pass validation.
		case R.id.loginBtn:
			
			//validate fields
			if (validateFields()) {
				
				//run long running operation
				super.runLongRunningOperation(new LoginOperation(), getString(R.string.please_wait));
			}
			
			break;
		case R.id.newUserBtn:
			
			Intent intent = new Intent(this, NewUserSignupActivity.class);
			// Opens the signup screen in new-user mode; the same screen is opened in edit mode
			// from settings.
			intent.putExtra(IntentParameters.INTENT_USER_MODE, IntentParameters.INTENT_NEW_USER);
			startActivity(intent);
			break;
		case R.id.guestBtn:
			
			gotoActivity(this, PaintShopActivity.class);
			// Guest use clears the customer id; this screen is not finished, so Back returns to
			// it.
			preferredData.saveCustomerId(null);
			break;

		case R.id.forgotPasswordBtn:
			
			gotoActivity(this, ForgotPasswordActivity.class);
			
			//track forgot password event
			trackEvent("Login", "ForgotPassword", "ForgotPassword");
			break;
			
		default:
			break;
		}
	}
	

	
	//Custom methods
	
	/**
	 * Checks all the fields, showing the error state of each invalid one
	 * @return true if all fields are valid
	 */
	private boolean validateFields() {
		
		// Both validators always run, with no early return, so the error state of each field is
		// updated in one pass.
		boolean valid = true;
		
		//validate email
		if (!validateEmail()) {
			valid = false;
		}
		
		//validate password
		if (!validatePassword()) {
			valid = false;
		}
		
		return valid;
	}
	
	private boolean validatePassword() {
		
		boolean valid = false;
		EditText editText = (EditText) findViewById(R.id.passwordField);
		String password = editText.getText().toString();
		ImageView imageView = (ImageView) findViewById(R.id.passwordCheckImg);
		
		// Any non-empty password passes, e.g. a single space; an empty one shows the error image.
		if (password.length() > 0) {
			valid = true;
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setImageResource(R.drawable.error);
			imageView.setVisibility(View.VISIBLE);
		}
		return valid;
	}
	
	
	//implementation view onFocusChanged listener
	@Override
	public void onFocusChange(View view, boolean onFocus) {
		
		// Fields are checked only when they lose focus.
		if (!(onFocus)) {
			switch (view.getId()) {
			case R.id.emailField:
				validateEmail();
				
				break;
			case R.id.passwordField:
				validatePassword();
				
				break;

			default:
				break;
			}
		}
	}
	

	
	//====================================================
	// Inner classes
	//====================================================
	
	
	public class LoginOperation implements Operation {

		/**
		 * Reads the current field values, posts them to the login page and turns the XML reply
		 * into a CommonResult for updateResultsInUi.
		 */
		@Override
		public Object perform(Context context) throws Exception {
			
			// Get Input values
			EditText editText = (EditText) findViewById(R.id.emailField);
			String emailId = editText.getText().toString();
			editText = (EditText) findViewById(R.id.passwordField);
			String password = editText.getText().toString();
			// The password is not sent as typed: its bytes in the platform default charset are
			// passed through the Base64 helper.
			String encPass = new String(Base64.encodeBase64(password.getBytes()));

			HashMap<String, String> kvps = new HashMap<String, String>();
			kvps.put("Email", emailId);
			kvps.put("responseType", "responseTypeXML");
			kvps.put("Password", encPass);
			
			// The form carries Email, Password and responseType, which asks for an XML reply.
			String requestUrl = BASE_URL + "/jsp/logincheck.jsp";
			HttpHtmlService httpHtmlService = new HttpHtmlService();
			HtmlResponse response = httpHtmlService.queryService(
					requestUrl, kvps);

			String responseStr = response.getHtmlPage();
			
			try {
				Document document = XmlParserUtil.parse(responseStr);
				// Each value is looked up by element name under the root; a missing element is
				// what leads to the failure branch below.
				String custId = XmlParserUtil
						.getElementText(document.getDocumentElement(),
								new PathElement[] { new PathElement(null,
										"CustomerId", null, null, null) }, 0);
				String displayName = XmlParserUtil.getElementText(
						document.getDocumentElement(), new PathElement[] {
								new PathElement(null, "DisplayName", null, null,
										null), }, 0);
				String errorCode = XmlParserUtil
						.getElementText(document.getDocumentElement(),
								new PathElement[] { new PathElement(null,
										"StatusCode", null, null, null) }, 0);
				
				LoginResponse responseObj = new LoginResponse(custId, displayName);

				int errorInt = 0;
				// A StatusCode that is missing or not an integer leaves the code at 0.
				if (FormatUtil.isParsableInt(errorCode)) {
					errorInt = Integer.parseInt(errorCode);
				}

				Logger.log("Cust ID: " + custId);

				try {
					// Success depends only on CustomerId being present; StatusCode is used only
					// for a failure.
					if (custId != null) {
						return new CommonResult(CommonResult.ACTION_LOGIN, true, responseObj);
					}
					else {
						CommonResult result = new CommonResult(CommonResult.ACTION_LOGIN, false, null);
						result.setResultCode(errorInt);
						return result;
					}
				} catch (Exception e) {
				}
				
			} catch (ParserConfigurationException | SAXException | IOException e) {
			}
			
			return new CommonResult(CommonResult.ACTION_LOGIN, false, null); // an answer that could not be read
		}
		
	}
}
