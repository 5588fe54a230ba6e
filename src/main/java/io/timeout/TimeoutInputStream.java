package io.timeout;

import org.jsoup.helper.Validate;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * A buffered stream with an optional limit on the bytes read and an optional read
 * timeout, set through {@link #setTimeouts(long, long)}.
 */
public final class TimeoutInputStream extends BufferedInputStream {
  /**
   * A System.nanoTime reading; only differences against nanoTime are meaningful.
   */
  private long lastReadNanos;
  /**
   * Bytes still allowed before read reports end of stream; only used when limited.
   */
  private int remainingBytes;
  /**
   * Zero disables the timeout check.
   */
  private long timeoutNanos = 0;
  private boolean interrupted;
  private final boolean limited;

  private TimeoutInputStream(InputStream in, int size, int limit) {
    super(in, size);
    Validate.isTrue(limit >= 0);
    remainingBytes = limit;
    // A limit of 0 means unlimited, not an empty stream.
    limited = limit != 0;
    lastReadNanos = System.nanoTime();
  }

  private boolean isTimedOut() {
    if (timeoutNanos == 0) {
      return false;
    }
    // Comparing the difference stays correct across nanoTime wraparound.
    return System.nanoTime() - lastReadNanos > timeoutNanos;
  }

  public static TimeoutInputStream wrap(InputStream inputStream, int size, int limit) {
    // An already wrapped stream is returned as is, and size and limit are then ignored.
    if (inputStream instanceof TimeoutInputStream) {
      return (TimeoutInputStream) inputStream;
    }
    return new TimeoutInputStream(inputStream, size, limit);
  }

  /**
   * lastRead must be a System.nanoTime value. Example: timeoutMillis 30 gives timeoutNanos
   * 30,000,000.
   */
  public TimeoutInputStream setTimeouts(long lastRead, long timeoutMillis) {
    lastReadNanos = lastRead;
    timeoutNanos = timeoutMillis * 1000000L;
    return this;
  }

  /**
   * Reads through {@link #read(byte[], int, int)}, so the limit, timeout and interrupt checks
   * hold; a read that timed out with no bytes is tried again.
   */
  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    int n;
    do {
      n = read(one, 0, 1);
    } while (n == 0);
    return n < 0 ? -1 : one[0] & 0xff;
  }

  /**
   * Skips by reading, so skipped bytes count against the limit and pass the same checks.
   */
  @Override
  public long skip(long n) throws IOException {
    int len = (int) Math.max(0, Math.min(n, 8192));
    return Math.max(0, read(new byte[len], 0, len));
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // Once interrupted, every later call keeps reporting end of stream.
    if (interrupted || (limited && remainingBytes <= 0)) {
      return -1;
    }
    // Thread.interrupted clears the thread's flag, so the state is kept in interrupted instead.
    if (Thread.interrupted()) {
      interrupted = true;
      return -1;
    }
    if (isTimedOut()) {
      throw new SocketTimeoutException("Read timeout");
    }
    // Example: 30 bytes left and len 64 reads at most 30 bytes.
    if (limited && len > remainingBytes) {
      len = remainingBytes;
    }
    try {
      int totalRead = super.read(b, off, len);
      remainingBytes -= totalRead;
      // The timeout runs from the last read that returned, not from the start.
      lastReadNanos = System.nanoTime();
      return totalRead;
    } catch (SocketTimeoutException t) {
      // A timed-out read reports no bytes.
      return 0;
    }
  }

  @Override
  public void reset() throws IOException {
    // Bytes read since mark, taken before reset moves pos back; a refill keeps pos - markpos.
    int sinceMark = pos - markpos;
    super.reset();
    remainingBytes += sinceMark;
  }
}
