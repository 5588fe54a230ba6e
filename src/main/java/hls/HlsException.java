package hls;

/**
 * Unchecked failure of the HLS key download or cipher set-up, carrying its cause.
 */
public class HlsException extends RuntimeException {
    public HlsException(Throwable cause) {
        super(cause);
    }
}
