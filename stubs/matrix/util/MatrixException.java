// Stand-in for the ENOVIA kernel's matrix.util.MatrixException.
package matrix.util;

public class MatrixException extends Exception {

	public MatrixException() {
	}

	public MatrixException(String message) {
		super(message);
	}
}
