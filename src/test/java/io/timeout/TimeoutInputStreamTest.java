package io.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class TimeoutInputStreamTest {
    private static int readAll(InputStream in) throws Exception {
        byte[] buf = new byte[7];
        int total = 0;
        for (int n; (n = in.read(buf, 0, buf.length)) != -1; ) total += n;
        return total;
    }

    /** J38: reading stops at the byte cap; a cap of 0 reads everything. */
    @Test
    public void stopsAtByteCap() throws Exception {
        byte[] data = new byte[100];
        assertEquals(30, readAll(TimeoutInputStream.wrap(new ByteArrayInputStream(data), 16, 30)));
        assertEquals(100, readAll(TimeoutInputStream.wrap(new ByteArrayInputStream(data), 16, 0)));
    }

    /** The cap also holds for single-byte reads, skips, and a reset after the buffer moved. */
    @Test
    public void keepsByteCapThroughReadSkipAndReset() throws Exception {
        byte[] data = new byte[100];
        InputStream in = TimeoutInputStream.wrap(new ByteArrayInputStream(data), 16, 30);
        int n = 0;
        while (in.read() != -1) n++;
        assertEquals(30, n);
        in = TimeoutInputStream.wrap(new ByteArrayInputStream(data), 16, 30);
        assertEquals(30, in.skip(50) + in.skip(50));
        in = TimeoutInputStream.wrap(new ByteArrayInputStream(data), 16, 30);
        in.read(new byte[10], 0, 10);
        in.mark(100);
        in.read(new byte[10], 0, 10);
        in.reset();
        assertEquals(20, readAll(in));
    }

    /** A stream that keeps delivering does not time out, however long it runs in all. */
    @Test
    public void activeStreamDoesNotTimeOut() throws Exception {
        TimeoutInputStream in = TimeoutInputStream.wrap(new ByteArrayInputStream(new byte[20]), 16, 0)
                .setTimeouts(System.nanoTime(), 250);
        for (int i = 0; i < 16; i++) {
            Thread.sleep(25);
            assertEquals(1, in.read(new byte[1], 0, 1));
        }
    }

    /** Past its time limit a read fails with a timeout. */
    @Test
    public void failsPastTimeLimit() throws Exception {
        TimeoutInputStream in = TimeoutInputStream.wrap(new ByteArrayInputStream(new byte[10]), 16, 0)
                .setTimeouts(System.nanoTime() - 50_000_000L, 10);
        try {
            in.read(new byte[4], 0, 4);
            fail("expected a timeout");
        } catch (SocketTimeoutException expected) {
            assertEquals("Read timeout", expected.getMessage());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesNegativeCap() {
        TimeoutInputStream.wrap(new ByteArrayInputStream(new byte[1]), 16, -1);
    }
}
