/*
 * Checks the once-only background work of a launched activity against the loopback server: one
 * daily present message across a pause and resume, one Install/check hit across two launches, and
 * one page view log line for each start.
 */
package jp.valdefen.enmoon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BackgroundJobsTest extends EnmoonTestBase {

	private static int presents()
	{
		int n = 0;
		for (String m : sent()) {
			// Counts only exact matches, so a present message with another argument is not
			// counted.
			n += m.equals("GameManager.DailyPresentSucceed(OK)") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void dailyPresentOnlyOnFirstResumeOfTheDay() throws InterruptedException
	{
		launch();
		awaitBackground();
		assertEquals(1, presents());
		controller.pause().resume();
		awaitBackground();
		assertEquals(1, presents());
	}

	@Test
	public void installIsReportedOnce() throws InterruptedException
	{
		// The server lives for the whole class, so hits are measured from their count before this
		// test.
		int reported = server.hits("Install/check");
		launch();
		awaitBackground();
		assertEquals(reported + 1, server.hits("Install/check"));
		launch();
		awaitBackground();
		assertEquals(reported + 1, server.hits("Install/check"));
	}

	@Test
	public void eachStartDispatchesAPageView()
	{
		launch();
		assertEquals(1, logged("AnalyticsHelper", "pageview /start"));
		// A restart counts as a second start, so the line must now appear twice.
		controller.pause().stop().restart();
		assertEquals(2, logged("AnalyticsHelper", "pageview /start"));
	}
}
