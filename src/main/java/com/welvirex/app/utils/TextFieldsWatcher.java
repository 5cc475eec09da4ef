/*
 * Enables the listener's action while the first field holds non-blank text containing a fixed link
 * prefix. onAction shows the first message as an error on the first field when it is blank, and
 * otherwise calls doYourJob. Only index 0 of each array is read.
 */
package com.welvirex.app.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

public class TextFieldsWatcher extends TextWatcherAdapter {
	private EditText[]		mFieldName;
	private String[]		mMessage;
	private FieldsListener	mListener;

	public interface FieldsListener {

		void doYourJob();

		void setActionEnabled(boolean isEnabled);
	}

	public TextFieldsWatcher(EditText[] fieldName, String[] message, FieldsListener listener) {
		mFieldName = fieldName;
		mMessage = message;
		mListener = listener;
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean valid = isValidUrl(mFieldName[0]);
		mListener.setActionEnabled(valid);
		if (!isValidUrl(mFieldName[0])) {
			checkErrorState(mFieldName[0]);
		}
	}

	private boolean isValidUrl(EditText editText) {
		// contains, not startsWith, so the prefix may appear anywhere in the text.
		return !TextUtils.isEmpty(editText.getText().toString().trim()) && editText.getText().toString().contains("https://open.spotify.com");
	}


	private void checkErrorState(EditText editText) {
		if (!isValidUrl(editText)) {
			editText.setError(null);
		}
	}

	public void onAction() {
		boolean canProceed = true;
		if (TextUtils.isEmpty(mFieldName[0].getText().toString().trim())) {
			mFieldName[0].setError(mMessage[0]);
			canProceed = false;
		}
		if (canProceed) {
			mListener.doYourJob();
		}
	}
}
