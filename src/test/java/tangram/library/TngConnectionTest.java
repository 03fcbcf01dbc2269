package tangram.library;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The simple masks with * that the filters turn into SQL. */
public class TngConnectionTest {

	@Test
	public void simpleLike() {
		assertEquals("K like 'ab%' escape '\\'", TngConnection.simpleLike("K", "ab*"));
		assertEquals("a\\_b\\%c%", TngConnection.simpleLike("a_b%c*"));
		assertEquals("O''Neil", TngConnection.simpleLike("O'Neil"));
		assertEquals("%", TngConnection.simpleLike("*"));
	}

	@Test
	public void simpleRegexp() {
		assertEquals("^ab.*c$", TngConnection.simpleRegexp("ab*c"));
		assertEquals("ab", TngConnection.simpleRegexp("*ab*"));
		assertEquals("^a\\.b''c$", TngConnection.simpleRegexp("a.b'c"));
		assertEquals("regexp_like(K,'^x')", TngConnection.simpleRegexp("K", "x*"));
	}
}
