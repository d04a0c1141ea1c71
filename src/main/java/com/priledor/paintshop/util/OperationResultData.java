package com.priledor.paintshop.util;

/**
 * Names the operation that ran and whether it succeeded.
 */
public class OperationResultData {

	private String operationName = null;
	/**
	 * Stays false until setSuccess(true), so an operation that never reports its outcome counts as
	 * failed.
	 */
	private boolean success = false;

	public OperationResultData(String operationName) {
		this.operationName = operationName;
	}

	public String getOperationName() {
		return operationName;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
