package com.galtanix.commons.callback;

public interface CancelCallback {
	public void onCancel();
}
