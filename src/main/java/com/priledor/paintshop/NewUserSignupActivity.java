/*
 * Drives a form that either creates a new account or edits the stored user's profile, chosen once
 * in onCreate from an intent extra and kept in isNewUser. Each field is checked when it loses
 * focus and all of them again on submit; the e-mail format check also starts a CheckEmail task
 * that asks the server whether the address is free. Server work runs through
 * runLongRunningOperation with one of the three Operation classes, whose perform builds a request
 * in saveToDB or getUserInfo and returns a CommonResult tagged with an action constant.
 * updateResultsInUi, an override from BasicActivity, dispatches on that action. The customer id
 * kept in PreferredData ties the two modes together: signup stores it, and edit mode reads it to
 * load and update the profile.
 */
package com.priledor.paintshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.http.HtmlResponse;
import com.common.http.HttpHtmlService;
import com.common.utils.Base64;
import com.common.utils.Logger;
import com.common.utils.StringUtils;
import com.common.xmlutil.PathElement;
import com.common.xmlutil.XmlParserUtil;
import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.IntentParameters;
import com.priledor.paintshop.util.Operation;
import com.priledor.paintshop.util.PreferredData;
import com.brilavex.painteasy.data.LoginResponse;
import com.brilavex.painteasy.data.UserInfo;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * One instance acts as both the focus listener for the text fields and the click listener for the
 * buttons, so each callback tells them apart with a switch on the view id.
 */
public class NewUserSignupActivity extends BasicActivity implements
		View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * Defaults to false, so any launch without the new-user extra opens the edit-profile form;
	 * onResume, onClick and validateFields all branch on it.
	 */
	private boolean isNewUser = false;
	/**
	 * Created in onCreate before any callback can use it; onResume, onClick and
	 * GetUserInfoOperation read the stored customer id from it, and a successful signup writes the
	 * id into it.
	 */
	private PreferredData preferredData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_user_signup);

		preferredData = new PreferredData(this);

		int[] buttons = new int[] { R.id.signupLaterBtn, R.id.submitBtn };

		// All six fields get the focus listener, but onFocusChange only acts on four; first and
		// last name are never validated.
		int[] textFields = new int[] { R.id.emailField, R.id.displayNameField,
				R.id.password1Field, R.id.password2Field, R.id.firstNameField,
				R.id.lastNameField };

		for (int txt : textFields) {
			findViewById(txt).setOnFocusChangeListener(this);
		}

		for (int btn : buttons) {
			findViewById(btn).setOnClickListener(this);
		}

		Intent intent = getIntent();

		String intentMode = intent.getStringExtra(IntentParameters.INTENT_USER_MODE);

		// Only an exact match with INTENT_NEW_USER selects signup mode; a missing extra (null) or
		// any other value gives edit mode.
		if (intentMode != null
				&& intentMode.equals(IntentParameters.INTENT_NEW_USER))
			isNewUser = true;
		else
			isNewUser = false;

		if (isNewUser) {
			// Signup mode: the e-mail is typed into an editable field and no current password is
			// asked for.
			findViewById(R.id.emailFieldLayout).setVisibility(View.VISIBLE);

			findViewById(R.id.pageNotes).setVisibility(View.VISIBLE);

			findViewById(R.id.emailLabel).setVisibility(View.GONE);

			findViewById(R.id.oldPasswordLayout).setVisibility(View.GONE);

			TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
			pageTitle.setText(getString(R.string.new_user));

			Button button = (Button) findViewById(R.id.submitBtn);
			button.setText(getString(R.string.submit));

			((EditText) findViewById(R.id.password1Field)).setHint(R.string.password);

		} else {
			// Edit mode: the e-mail is only shown in a read-only label that ACTION_GET_USER_INFO
			// fills, and the current password block is shown because validateFields requires it.
			findViewById(R.id.emailFieldLayout).setVisibility(View.GONE);

			findViewById(R.id.pageNotes).setVisibility(View.GONE);

			findViewById(R.id.emailLabel).setVisibility(View.VISIBLE);

			findViewById(R.id.oldPasswordLayout).setVisibility(View.VISIBLE);

			TextView pageTitle = (TextView) findViewById(R.id.pageTitle);
			pageTitle.setText(getString(R.string.edit_profile));

			Button button = (Button) findViewById(R.id.submitBtn);
			button.setText(getString(R.string.save));
			
			((EditText) findViewById(R.id.password1Field)).setHint(R.string.new_password);

		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again each time the activity returns to the foreground, so in
		// edit mode the profile is fetched again and the name fields are overwritten with the
		// server's values.
		if (!isNewUser) {
			String custId = preferredData.getCustomerId();
			if(custId==null) {
				Intent intent = new Intent(this, LoginActivity.class);
				// This activity is not finished here, so it stays under the login screen on the
				// back stack.
				startActivity(intent);
			}
			else {
				super.runLongRunningOperation(new GetUserInfoOperation(), getString(R.string.please_wait));
			}
		}
	}


	@Override
	public void onFocusChange(View view, boolean onFocus) {

		// Validation only happens when a field loses focus, not while the user is typing.
		if (!onFocus) {
			switch (view.getId()) {
			case R.id.emailField:
				EditText editTxt = (EditText) findViewById(R.id.emailField);
				validateEmail(editTxt.getText().toString());
				break;

			case R.id.password1Field:
				validatePassword1();
				break;

			case R.id.password2Field:
				validatePassword2();
				break;

			case R.id.displayNameField:
				validateDisplayName();
				break;
			}
		}
	}

	/**
	 * Like the other validators it sets a correct or error icon, makes the icon visible and
	 * returns the same verdict, so validateFields can reuse it and the icons update on submit as
	 * well.
	 */
	private boolean validateDisplayName() {

		EditText displayNameField = (EditText) findViewById(R.id.displayNameField);
		ImageView imgView = (ImageView) findViewById(R.id.displayNameCheckImg);

		boolean status = false;
		if (displayNameField.getText().toString().length() > 0) {
			status = true;
			imgView.setImageResource(R.drawable.correct);
		} else {
			imgView.setImageResource(R.drawable.error);
			status = false;
		}
		imgView.setVisibility(View.VISIBLE);

		return status;
	}

	private boolean validatePassword2() {
		ImageView imgView = (ImageView) findViewById(R.id.password2CheckImg);
		EditText editTxt = (EditText) findViewById(R.id.password1Field);

		String pass1 = editTxt.getText().toString();

		editTxt = (EditText) findViewById(R.id.password2Field);

		String pass2;
		pass2 = editTxt.getText().toString();
		boolean status = false;

		// The comparison is exact and case-sensitive; two empty fields match here, and it is
		// validatePassword1 that rejects an empty password.
		if ((pass2 != null) && pass2.equals(pass1)) {
			imgView.setImageResource(R.drawable.correct);
			status = true;
		} else {
			imgView.setImageResource(R.drawable.error);
			status = false;
		}
		imgView.setVisibility(View.VISIBLE);
		return status;
	}

	private boolean validatePassword1() {

		EditText editTxt = (EditText) findViewById(R.id.password1Field);
		String pass1;
		pass1 = editTxt.getText().toString();

		ImageView imgView = (ImageView) findViewById(R.id.password1CheckImg);
		boolean status = false;

		// The only rule is that the password is not empty; no length or character rule is applied.
		if (pass1.length() > 0) {
			imgView.setImageResource(R.drawable.correct);
			status = true;
		} else {
			imgView.setImageResource(R.drawable.error);
			status = false;
		}
		imgView.setVisibility(View.VISIBLE);
		return status;
	}

	private boolean validateCurrentPassword() {

		EditText editTxt = (EditText) findViewById(R.id.oldPasswordField);
		String oldPass;
		oldPass = editTxt.getText().toString();

		ImageView imgView = (ImageView) findViewById(R.id.oldPasswordCheckImg);
		boolean status = false;

		// Called only from validateFields in edit mode, where the old-password block is visible.
		if (oldPass.length() > 0) {
			imgView.setImageResource(R.drawable.correct);
			status = true;
		} else {
			imgView.setImageResource(R.drawable.error);
			status = false;
		}
		imgView.setVisibility(View.VISIBLE);
		return status;
	}

	private void validateEmail(String email) {

		ImageView statusImgView = (ImageView) findViewById(R.id.emailCheckStatusImg);

		TextView statusTxtView = (TextView) findViewById(R.id.emailCheckStatusStr);
		String ptrn = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		if (email != null && email.length() > 0 && email.matches(ptrn)) {
			statusImgView.setImageResource(R.drawable.hourglass);
			statusTxtView.setText(R.string.checking);
			// A new task starts on every valid focus loss; the "checking" text and hourglass stay
			// until CheckEmail.onPostExecute replaces them.
			new CheckEmail().execute();
		} else {
			statusImgView.setImageResource(R.drawable.error);
			statusTxtView.setText(getString(R.string.example)
					+ " (xxx@xxx.xxx)");
		}
		statusImgView.setVisibility(View.VISIBLE);
		statusTxtView.setVisibility(View.VISIBLE);
	}


	@Override
	public void updateResultsInUi(Object operationResults) {
		// A null result, or an object that is neither a CommonResult nor an Exception, leaves the
		// screen unchanged.
		if (operationResults instanceof CommonResult) {
			try {
				CommonResult result = (CommonResult) operationResults;
				switch (result.getAction()) {

				case CommonResult.ACTION_SIGNUP:
					// saveToDB only reports success when the response carried a CustomerId, so the
					// id stored here is that server value; the success alert then moves on to the
					// login screen.
					if (result.getResult() && result.getReturnObject() instanceof LoginResponse) {
						LoginResponse loginResponse = (LoginResponse) result
								.getReturnObject();
						String custId = loginResponse.getCustomerId();
						preferredData.saveCustomerId(custId);

						showSignupSuccessAlert();
					} else {
						showTryLaterAlert(this);
					}

					break;

				case CommonResult.ACTION_EDIT_USER_INFO:
					if (result.getResult() && result.getReturnObject() instanceof LoginResponse) {
						LoginResponse loginResponse = (LoginResponse) result
								.getReturnObject();
						// As saveToDB builds it, a true result always carries a non-null id, so a
						// successful update always closes the form.
						if (loginResponse.getCustomerId() != null) {
							finish();
						}

					} else {
						showTryLaterAlert(this);

						finish();
					}

					break;

				case CommonResult.ACTION_GET_USER_INFO:
					if (result.getResult() && result.getReturnObject() instanceof UserInfo) {
						UserInfo userInfo = (UserInfo) result.getReturnObject();
						TextView emailView = (TextView) findViewById(R.id.emailLabel);
						emailView.setText(userInfo.getEmailId());
						
						EditText dispNameView = (EditText) findViewById(R.id.displayNameField);
						// The display name is set as returned, while first and last name pass
						// through StringUtils.nullCheck; the password fields are left as typed.
						dispNameView.setText(userInfo.getDisplayName());
						
						EditText fnameView = (EditText) findViewById(R.id.firstNameField);
						fnameView.setText(StringUtils.nullCheck(userInfo.getFirstName()));
						
						EditText lnameView = (EditText) findViewById(R.id.lastNameField);
						lnameView.setText(StringUtils.nullCheck(userInfo.getLastName()));
					} else {
						showTryLaterAlert(this);
						finish();
					}
					break;

				}

			} catch (Exception e) {
				// Any exception while updating views is only printed, so the screen is left as it
				// was.
				e.printStackTrace();
			}
		} else if (operationResults instanceof Exception) {
			showTryLaterAlert(this);
		}

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submitBtn:
			// Nothing is sent unless every check in validateFields passes; in edit mode with no
			// stored customer id the click does nothing.
			if (validateFields()) {

				if (isNewUser) {
					super.runLongRunningOperation(
							new SignupOperation(), getString(R.string.please_wait));
				} 
				else {
					String custId = preferredData.getCustomerId();
					if(custId!=null)
						super.runLongRunningOperation(
								new UpdateUserInfoOperation(custId), getString(R.string.please_wait));
				}
			}
			break;

		case R.id.signupLaterBtn:
			// Leaves the form without creating an account; the form's contents are not saved.
			gotoActivity(this, PaintShopActivity.class);
			break;

		}
	}


	/**
	 * Reads all form fields into a UserInfo with no customer id; UpdateUserInfoOperation adds the
	 * id and old password afterwards. In edit mode the hidden e-mail field is still read and sent
	 * as it stands.
	 */
	private UserInfo getUserInfoFromFields() {
		EditText editTxt = (EditText) findViewById(R.id.emailField);
		String emailId = editTxt.getText().toString();

		editTxt = (EditText) findViewById(R.id.password1Field);
		String password = editTxt.getText().toString();
		// The password is sent Base64-encoded from the platform default charset bytes; this is an
		// encoding, not encryption. Example: "abc" becomes "YWJj".
		String encPass = new String(Base64.encodeBase64(password.getBytes()));

		editTxt = (EditText) findViewById(R.id.displayNameField);
		String displayName = editTxt.getText().toString();
		
		editTxt = (EditText) findViewById(R.id.firstNameField);
		String firstName = editTxt.getText().toString();
		
		editTxt = (EditText) findViewById(R.id.lastNameField);
		String lastName = editTxt.getText().toString();
		
		UserInfo userInfo = new UserInfo(null, emailId, encPass, displayName);
		userInfo.setFirstName(firstName);
		userInfo.setLastName(lastName);
		
		return userInfo;
	}

	private boolean validateFields() {
		EditText editTxt = (EditText) findViewById(R.id.emailField);
		String email = editTxt.getText().toString();

		String ptrn = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		boolean flag = true;
		ImageView statusImgView = (ImageView) findViewById(R.id.emailCheckStatusImg);
		TextView statusTxtView = (TextView) findViewById(R.id.emailCheckStatusStr);
		// The e-mail format is only enforced in signup mode; in edit mode the address comes from
		// the server and cannot be changed here.
		if (isNewUser && (email == null || email.length() == 0 || !email.matches(ptrn))) {
			statusImgView.setImageResource(R.drawable.error);
			statusTxtView.setText(getString(R.string.example)
					+ " (xxx@yyy.zzz)");
			statusImgView.setVisibility(View.VISIBLE);
			statusTxtView.setVisibility(View.VISIBLE);
			flag = false;
		}

		// The || short-circuits, so when the first password is empty validatePassword2 is not
		// called and the confirmation icon is not refreshed on this submit.
		if (!validatePassword1() || !validatePassword2())
			flag = false;

		if (!isNewUser) {
			if (!validateCurrentPassword())
				flag = false;
		}

		// The remaining checks run even after an earlier one failed, so their icons are refreshed
		// on every submit.
		if (!validateDisplayName())
			flag = false;

		return flag;

	}

	/**
	 * Returns TRUE when the server reports the address as available, FALSE for any other numeric
	 * status code, and null when the response cannot be parsed or the code is not a number.
	 */
	protected class CheckEmail extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			EditText editTxt = (EditText) findViewById(R.id.emailField);
			String email = editTxt.getText().toString();
			HashMap<String, String> kvps = new HashMap<String, String>();

			kvps.put("Email", email);
			kvps.put("responseType", "responseTypeXML");

			String requestUrl = BasicActivity.BASE_URL + "/jsp/namecheck.jsp";

			HttpHtmlService httpHtmlService = new HttpHtmlService();
			HtmlResponse htmlResponse = httpHtmlService.queryService(
					requestUrl, kvps);

			String responseStr = htmlResponse.getHtmlPage();

			try {
				// The field is read again here rather than passed in, so the address checked is
				// whatever the field holds when the task runs.
				Document document = XmlParserUtil.parse(responseStr);
				// A null document returns null, which onPostExecute shows as try-later rather than
				// already-exists.
				if (document == null)
					return null;

				String statusCode = XmlParserUtil.getElementText(
						document.getDocumentElement(),
						new PathElement[] { new PathElement(null, "StatusCode", null,
								null, null) }, 0);
				Logger.log("statusCode: " + statusCode);
				try {
					// 1002 means the e-mail address is still available
					if (Integer.parseInt(statusCode) == 1002) {
						return new Boolean(true);
					} else {
						return new Boolean(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result instanceof Boolean) {
				ImageView statusImgView = (ImageView) findViewById(R.id.emailCheckStatusImg);
				TextView statusTxtView = (TextView) findViewById(R.id.emailCheckStatusStr);
				// A FALSE result, meaning any status code other than the available one, is shown
				// as an address that already exists.
				if (result != null && result == true) {
					statusImgView.setImageResource(R.drawable.correct);
					statusTxtView.setText(R.string.available);
				} else {
					statusImgView.setImageResource(R.drawable.error);
					statusTxtView.setText(R.string.already_exist);
				}
			} else {
				// the check itself failed: no answer, or one that could not be read
				((ImageView) findViewById(R.id.emailCheckStatusImg)).setImageResource(R.drawable.error);
				((TextView) findViewById(R.id.emailCheckStatusStr)).setText(R.string.try_later);
			}

		}

	}

	/**
	 * Shared by signup and profile update: both send every field in one form post, and only the
	 * requestType differs by action. For signup the CustomerId value is the string "null", because
	 * string concatenation turns a null id into that text.
	 */
	private CommonResult saveToDB(UserInfo userInfo, int action) {

		HashMap<String, String> kvps = new HashMap<String, String>();

		kvps.put("Email", userInfo.getEmailId());
		kvps.put("Password", userInfo.getPassword());
		kvps.put("DisplayName", userInfo.getDisplayName());
		kvps.put("FirstName", userInfo.getFirstName());
		kvps.put("LastName", userInfo.getLastName());
		kvps.put("CustomerId", ""+userInfo.getCustomerId());
		kvps.put("OldPassword", userInfo.getOldPassword());
		kvps.put("responseType", "responseTypeXML");

		// Any action other than the two handled here sends the request with no requestType.
		if(action == CommonResult.ACTION_SIGNUP) {
			kvps.put("requestType", "requestSaveNewUser");				
		}
		else if(action == CommonResult.ACTION_EDIT_USER_INFO) {
			kvps.put("requestType", "requestUpdateUser");				
		}

		String requestUrl = BasicActivity.BASE_URL + "/paintinggallery/signup";

		HttpHtmlService httpHtmlService = new HttpHtmlService();
		HtmlResponse htmlResponse = httpHtmlService.queryService(requestUrl, kvps);
		String responseStr = htmlResponse.getHtmlPage();
		try {
			Document document = XmlParserUtil.parse(responseStr);

			// Success depends only on a CustomerId element in the response; DisplayName may be
			// missing and is then stored as null in the LoginResponse.
			String custId = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "CustomerId", null, null, null) }, 0);
			
			String dispName = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "DisplayName", null, null, null) }, 0);
			
			LoginResponse loginResponse = new LoginResponse(custId, dispName);

			Logger.log("Cust ID: " + custId);
			try {
				if (custId != null) {
					return new CommonResult(action, true, loginResponse);
				} else {
					return new CommonResult(action, false, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new CommonResult(action, false, null);

	}

	/**
	 * Loads the profile for the given id; a response lacking either CustomerId or Email counts as
	 * a failure.
	 */
	public CommonResult getUserInfo(String customerId, int action) {

		HashMap<String, String> kvps = new HashMap<String, String>();

		kvps.put("CustomerId", customerId);
		kvps.put("responseType", "responseTypeXML");
		kvps.put("requestType", "requestGetUserInfo");

		String requestUrl = BasicActivity.BASE_URL + "/paintinggallery/signup";

		HttpHtmlService httpHtmlService = new HttpHtmlService();
		HtmlResponse htmlResponse = httpHtmlService.queryService(requestUrl, kvps);
		String responseStr = htmlResponse.getHtmlPage();
		try {
			Document document = XmlParserUtil.parse(responseStr);

			String custId = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "CustomerId", null, null, null) }, 0);
			
			String emailId = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "Email", null, null, null) }, 0);
			
			String dispName = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "DisplayName", null, null, null) }, 0);
			
			String firstName = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "FirstName", null, null, null) }, 0);
			
			String lastName = XmlParserUtil.getElementText(document
					.getDocumentElement(),
					new PathElement[] { new PathElement(null, "LastName", null, null, null) }, 0);
			
			try {
				if (custId != null && emailId != null) {
					// The returned UserInfo keeps the id that was passed in, not the one read from
					// the response, and carries no password.
					UserInfo userInfo = new UserInfo(customerId, emailId, null, dispName);
					userInfo.setFirstName(firstName);
					userInfo.setLastName(lastName);
					return new CommonResult(action, true, userInfo);
				} else {
					return new CommonResult(action, false, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new CommonResult(action, false, null);

	}

	private void showSignupSuccessAlert() {
		// Appears after the new customer id has already been stored; pressing OK opens the login
		// screen and closes this form.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.signup_success));

		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(
								NewUserSignupActivity.this,
								LoginActivity.class);
						startActivity(intent);
						NewUserSignupActivity.this.finish();
					}
				});

		alert.show();
	}

	/**
	 * Builds the request from the current field values when perform runs and posts it as a
	 * new-user request.
	 */
	public class SignupOperation implements Operation {

		@Override
		public Object perform(Context context) throws Exception {
			UserInfo userInfo = getUserInfoFromFields();
			return saveToDB(userInfo, CommonResult.ACTION_SIGNUP);
		}
	}
	
	/**
	 * The customer id is fixed when the operation is created in onClick, so perform does not read
	 * preferences again.
	 */
	public class UpdateUserInfoOperation implements Operation {

		private String customerId = null;
		
		public UpdateUserInfoOperation(String customerId) {
			this.customerId  = customerId;
		}
		@Override
		public Object perform(Context context) throws Exception {
			UserInfo userInfo = getUserInfoFromFields();
			
			EditText editTxt = (EditText) findViewById(R.id.oldPasswordField);
			String oldPassword = editTxt.getText().toString();
			// The old password is encoded the same way as the new one in getUserInfoFromFields, so
			// both reach the server in the same form.
			String encOldPass = new String(Base64.encodeBase64(oldPassword.getBytes()));
			userInfo.setOldPassword(encOldPass);
			
			userInfo.setCustomerId(customerId);
			
			return saveToDB(userInfo, CommonResult.ACTION_EDIT_USER_INFO);
		}
		

	}
	
	/**
	 * Reads the customer id again when it runs; if it is gone, perform returns null, which
	 * updateResultsInUi ignores.
	 */
	public class GetUserInfoOperation implements Operation {
		@Override
		public Object perform(Context context) throws Exception {
			String custId = preferredData.getCustomerId();
			if(custId != null)
				return getUserInfo(custId, CommonResult.ACTION_GET_USER_INFO);
			return null;
		}
	}

}
