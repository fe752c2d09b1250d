// Stand-in for Google's consent service (User Messaging Platform): an error of a request or form.
package com.google.android.ump;

public class FormError {
	private final int errorCode;
	private final String message;

	FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
