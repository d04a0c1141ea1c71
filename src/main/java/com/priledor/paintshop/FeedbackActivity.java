/*
 * Screen for sending a feedback message. The send button starts a background operation that posts
 * the launching intent's request type, the stored customer id, the email and the message to the
 * feedback endpoint, and the outcome comes back through updateResultsInUi. Close and cancel only
 * finish the screen.
 */
package com.priledor.paintshop;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.priledor.paintshop.util.CommonResult;
import com.priledor.paintshop.util.Operation;

import java.util.HashMap;

public class FeedbackActivity extends BasicActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		//set onClick listener to buttons
		for (int btn : new int[]{R.id.closeBtn, R.id.cancelBtn, R.id.sendBtn}) {
			findViewById(btn).setOnClickListener(this);
		}
	}
	
	@Override
	public void updateResultsInUi(Object operationResults) {
		// Only a CommonResult whose result is true counts as sent; anything else, null included,
		// shows the try-later alert and leaves the screen open with its text.
		if (operationResults instanceof CommonResult && ((CommonResult) operationResults).getResult()) {
			Toast.makeText(getApplicationContext(), getString(R.string.message_confirmation), Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			showTryLaterAlert(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendBtn:
			
			//a message is required
			EditText messageField = (EditText) findViewById(R.id.messageField);
			// Trimmed, so a message of only spaces gets the required error instead of a request.
			if (messageField.getText().toString().trim().length() > 0) {
				super.runLongRunningOperation(new FeedbackOperation(), getString(R.string.please_wait));
			}
			else {
				messageField.setError(getString(R.string.required));
			}
			break;
		case R.id.closeBtn:
		case R.id.cancelBtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	public class FeedbackOperation implements Operation {

		@Override
		public Object perform(Context context) throws Exception {
			
			HashMap<String, String> kvps = new HashMap<String, String>();
			kvps.put("requestType", getIntent().getStringExtra("requestType"));
			kvps.put("CustomerId", preferredData.getCustomerId());
			kvps.put("Email", ((EditText) findViewById(R.id.emailField)).getText().toString());
			kvps.put("Message", ((EditText) findViewById(R.id.messageField)).getText().toString());
			kvps.put("responseType", "responseTypeXML");
			
			// Action 0 is passed because this screen's updateResultsInUi checks only the result
			// flag.
			return queryStatus(BASE_URL + "/paintinggallery/feedback", kvps, 0);
		}
	}
}
