/*
 * Tests the parameter storage command through requests from FetchCommandsTest.request: values
 * stored under one sessionId merge over several calls, fetch lists those whose names match a
 * regex, clear empties one session, and a missing sessionId is reported.
 */
package services.core.commands.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import services.core.commands.SimpleCommandResponse;

public class HttpParameterStorageCommandTest
{
	static SimpleCommandResponse call(String... keysAndValues)
	{
		return new HttpParameterStorageCommand().execute(FetchCommandsTest.request(keysAndValues));
	}

	@Test
	public void storesMergesFetchesAndClearsPerSession()
	{
		String nl = System.getProperty("line.separator");
		call("sessionId", "t1", "name", "ann");
		// action=store with nick adds to t1's stored name rather than replacing it.
		call("sessionId", "t1", "action", "store", "nick", "an");
		call("sessionId", "t2", "name", "bob");

		// action matches the filter too, so the length check below shows that the action parameter
		// itself is not stored.
		SimpleCommandResponse fetched = call("sessionId", "t1", "fetch", "n.*|action");
		assertEquals(SimpleCommandResponse.Status.SUCCESS, fetched.getStatus());
		String result = fetched.getResult();
		// The order of the lines is not fixed, so the length and both lines are checked instead of
		// one string.
		assertEquals(result, ("name=ann" + nl).length() + ("nick=an" + nl).length(), result.length());
		assertEquals(true, result.contains("name=ann" + nl) && result.contains("nick=an" + nl));

		call("sessionId", "t1", "action", "clear");
		// Clearing t1 leaves nothing to fetch there, while t2 still holds bob.
		assertEquals("", call("sessionId", "t1", "fetch", ".*").getResult());
		assertEquals("name=bob" + nl, call("sessionId", "t2", "fetch", "name").getResult());
	}

	@Test
	public void withoutSessionIdAnswersMissingParameter()
	{
		SimpleCommandResponse response = call("name", "ann");
		assertEquals(SimpleCommandResponse.Status.MISSING_PARAMETER, response.getStatus());
		assertEquals(true, response.getMessage().contains("sessionId"));
	}
}
