package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The start: arguments, login with the stored credentials, parameters and the end of the run. */
public class ApplicationMainTest {

	@Test
	public void autoWithWrongTokenLogsTheErrorAndEnds() throws Exception {
		try (AppTestSupport app = new AppTestSupport()) {
			assertEquals(0, app.run("AUTO=IMPORT_CENY+NONSENSE"));
			assertTrue(app.read("log/error.log").contains("Nesprávná hodnota parametra AUTO"), app.read("log/error.log"));
		}
	}
}
