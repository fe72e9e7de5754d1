/*
 * Checks that S.nl strips LF and CRLF endings and keeps a last line that has none, and that S.gc
 * returns 0 past the end.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class STest {
	@Test
	public void readsLfAndCrlfLinesAndZeroPastTheEnd() throws Exception {
		ByteArrayInputStream in = new ByteArrayInputStream("1 0 0 ;\r\n2 0 ;\n3 ;".getBytes());
		assertEquals("1 0 0 ;", S.nl(in));
		assertEquals("2 0 ;", S.nl(in));
		String last = S.nl(in);
		assertEquals("3 ;", last);
		assertEquals(';', S.gc(last, 2));
		assertEquals(0, S.gc(last, 3));
	}
}
