/*
 * Checked exception built from either a detail message or a wrapped cause.
 */
package ca.cyderel.view;

public class UiException extends Exception {

	private static final long serialVersionUID = 1L;

	public UiException(String detailMessage) {
		super(detailMessage);
	}

	public UiException(Throwable throwable) {
		super(throwable);
	}

}
