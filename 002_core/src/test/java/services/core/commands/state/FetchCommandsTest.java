/*
 * Tests the environment-variable and property-file fetch commands directly, without a servlet,
 * through requests built by request, which HttpParameterStorageCommandTest also uses.
 */
package services.core.commands.state;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import services.core.commands.SimpleCommandRequest;
import services.core.commands.SimpleCommandResponse;

public class FetchCommandsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Takes alternating names and values and wraps each value in a one-element array, as a
	 * servlet's parameter map holds them; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static SimpleCommandRequest request(String... keysAndValues)
	{
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			parameters.put(keysAndValues[i], new String[] { keysAndValues[i + 1] });
		}
		return new SimpleCommandRequest(parameters);
	}

	@Test
	public void environmentVariablesAreFilteredByName()
	{
		// PAT. has to match a whole name, which selects PATH, and the line ends in \r\n.
		SimpleCommandResponse response = new FetchEnvironmentVariablesCommand().execute(request("environmentVariableFilter", "PAT."));
		assertEquals(SimpleCommandResponse.Status.SUCCESS, response.getStatus());
		assertEquals("PATH=" + System.getenv("PATH") + "\r\n", response.getResult());
	}

	@Test
	public void propertiesFromFileAreFilteredAndSorted() throws Exception
	{
		File file = folder.newFile("app.properties");
		FileWriter writer = new FileWriter(file);
		writer.write("db.user=sa\nname=bridge\ndb.url=jdbc:h2:mem\n");
		writer.close();
		String nl = System.getProperty("line.separator");

		SimpleCommandResponse response = new FetchPropertiesFromFileCommand().execute(request("propertyFilePath", file.getPath(), "propertyFilter", "db\\..*"));
		assertEquals(SimpleCommandResponse.Status.SUCCESS, response.getStatus());
		// name=bridge is filtered out, and db.url sorts before db.user.
		assertEquals("db.url=jdbc:h2:mem" + nl + "db.user=sa" + nl, response.getResult());
	}

	@Test
	public void propertiesWithoutPathOrFromMissingFileFail()
	{
		// Without propertyFilePath the command answers MISSING_PARAMETER instead of reading
		// anything.
		assertEquals(SimpleCommandResponse.Status.MISSING_PARAMETER, new FetchPropertiesFromFileCommand().execute(request("propertyFilter", ".*")).getStatus());

		String missing = new File(folder.getRoot(), "none.properties").getPath();
		SimpleCommandResponse response = new FetchPropertiesFromFileCommand().execute(request("propertyFilePath", missing));
		assertEquals(SimpleCommandResponse.Status.FAILURE, response.getStatus());
		// The failure message names the file that could not be read.
		assertEquals(true, response.getMessage().contains("none.properties"));
	}
}
