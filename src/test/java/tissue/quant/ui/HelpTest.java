/*
 * Opens each Help item from the menu and checks, through the log that the recording cmd writes,
 * that each one started an existing file under resources/.
 */
package tissue.quant.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tissue.quant.ui.UiTestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Help Contents and Help Videos hand an existing document to "cmd /c start" (a recording cmd here). */
class HelpTest {

	@Test
	void helpItemsOpenTheirDocuments() throws Exception {
		File log = new File("target/cmd-calls.log");
		// Removed first so that calls from earlier runs are not counted.
		log.delete();
		String[] items = { "Help Contents", "Color Selection", "Stain Quantification", "Encircled Area",
				"Batch Process Quantification", "Batch Process Encircled Area" };
		for (String it : items)
			choose("Help", it);
		idle();
		long end = System.currentTimeMillis() + 10000;
		// The calls arrive in the background, so the log is polled every 50 ms, for up to 10
		// seconds, until it holds one line per item.
		while ((!log.exists() || Files.readAllLines(log.toPath()).size() < items.length)
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		List<String> calls = Files.readAllLines(log.toPath());
		assertEquals(items.length, calls.size());
		assertTrue(calls.contains("/c start resources/Help.htm"), calls.toString());
		for (String call : calls) {
			assertTrue(call.startsWith("/c start resources/"), call);
			assertTrue(new File(call.substring("/c start ".length())).isFile(), call);
		}
	}
}
