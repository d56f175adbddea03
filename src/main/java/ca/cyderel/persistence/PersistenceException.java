/*
 * Checked storage failure that carries either a message or a wrapped cause.
 */
package ca.cyderel.persistence;

public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String detailMessage) {
		super(detailMessage);
	}
	
	public PersistenceException(Throwable throwable) {
		super(throwable);
	}

}
