/*
 * An unchecked exception that carries either a message or a wrapped cause.
 */
package pl.allegro.fogger.exception;

public class FoggerException extends RuntimeException {

	public FoggerException(String message) {
		super(message);
	}

	public FoggerException(Throwable throwable) {
		super(throwable);
	}
}
