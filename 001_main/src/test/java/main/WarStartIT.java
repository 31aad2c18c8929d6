/*
 * End-to-end tests that launch the built war in a child JVM with the dynamic system class loader
 * and every home folder inside a temporary folder, wait until it answers HTTP, and then check
 * "status body" strings from GET requests. start picks the port, builds the command and polls; get
 * turns each answer into one string; stop destroys the child after every test so the next one can
 * start its own.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the packaged war with the README's commands as a child process and calls it over HTTP.
 */
public class WarStartIT
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Process process;
	private int port;

	@After
	public void stop() throws Exception
	{
		if (null != process)
		{
			process.destroy();
			process.waitFor();
		}
	}

	private void start(String... launch) throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed so the child can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.system.class.loader=main.DynamicSystemClassLoader"));
		// Each home the program reads goes under the temporary folder, so tests can look for files
		// written there, such as APPLICATION_HOME/lib/README.txt.
		for (String home : new String[] { "WINSTONE_BASE_DIR", "WINSTONE_APP_HOME", "APPLICATION_HOME", "GROOVY_SERVICE_HOME",
				"JAVA_SERVICE_HOME", "PROPERTY_FILE_HOME", "RESOURCE_HOME" })
		{
			command.add("-D" + home + "=" + new File(folder.getRoot(), home).getPath());
		}
		command.addAll(Arrays.asList(launch));
		command.addAll(Arrays.asList("--httpPort=" + port, "--ajp13Port=-1"));
		// Output goes to out.log rather than a pipe, so the child never waits on a full pipe
		// nobody reads.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(folder.newFile("out.log"));
		// Read back through fetchEnvironmentVariables in servicesAnswerThroughTheDispatcher.
		builder.environment().put("WZZ_IT_VARIABLE", "it-value");
		process = builder.start();
		// Polls every 250 ms for up to 60 s, and fails at once when the child has exited.
		long deadline = System.currentTimeMillis() + 60000;
		while (true)
		{
			try
			{
				get("/");
				return;
			}
			catch (IOException notYet)
			{
				assertTrue("the program stopped or did not answer", process.isAlive() && System.currentTimeMillis() < deadline);
				Thread.sleep(250);
			}
		}
	}

	/** The status and the body of a GET on this path. */
	private String get(String path) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		int status = connection.getResponseCode();
		// For 400 and above getInputStream throws, so the body comes from the error stream, which
		// may be null and then leaves the body empty.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (null != in)
		{
			JarExtractorTool.copyInputStreamToOutputStream(in, body);
			in.close();
		}
		// A success with no result gives "200 ", which the storage calls compare against.
		return status + " " + body.toString("UTF-8");
	}

	@Test
	public void bridgeLauncherServesWarAndFillsApplicationHome() throws Exception
	{
		// The bridge launcher serves the war under /wzz-bridge-core.
		start("-jar", System.getProperty("war"));
		assertTrue(get("/wzz-bridge-core/USAGE.txt").startsWith("200 wzz-bridge"));
		assertTrue(new File(folder.getRoot(), "APPLICATION_HOME/lib/README.txt").isFile());
	}

	@Test
	public void servicesAnswerThroughTheDispatcher() throws Exception
	{
		start("-jar", System.getProperty("war"));
		String nl = System.getProperty("line.separator");
		String storage = "/wzz-bridge-core/services/httpParameterStorage?sessionId=it";
		assertEquals("200 ", get(storage + "&name=ann"));
		assertEquals("200 ", get(storage + "&nick=an"));
		String fetched = get(storage + "&fetch=n.*");
		// The two stored lines may come in either order.
		assertTrue(fetched, fetched.equals("200 name=ann" + nl + "nick=an" + nl) || fetched.equals("200 nick=an" + nl + "name=ann" + nl));
		assertEquals("200 ", get(storage + "&action=clear"));
		assertEquals("200 ", get(storage + "&fetch=.*"));
		// Without sessionId the command answers MISSING_PARAMETER, which the dispatcher sends as
		// 400.
		assertTrue(get("/wzz-bridge-core/services/httpParameterStorage?name=ann").startsWith("400 "));

		// Environment lines end in \r\n, not the platform separator.
		assertEquals("200 WZZ_IT_VARIABLE=it-value\r\n", get("/wzz-bridge-core/services/fetchEnvironmentVariables?environmentVariableFilter=WZZ_IT.*"));

		File properties = folder.newFile("it.properties");
		java.nio.file.Files.write(properties.toPath(), "a.one=1\nb.two=2\n".getBytes("UTF-8"));
		String fetchProperties = "/wzz-bridge-core/services/fetchPropertiesFromFile?propertyFilePath=";
		// %5C is a backslash, so the filter is b\..* and only b.two matches.
		assertEquals("200 b.two=2" + nl, get(fetchProperties + properties.getPath() + "&propertyFilter=b%5C..*"));
		assertTrue(get(fetchProperties).startsWith("400 "));
		// A missing file gives FAILURE, sent as 500.
		assertTrue(get(fetchProperties + properties.getPath() + ".missing").startsWith("500 "));

		assertTrue(get("/wzz-bridge-core/services/unknown").startsWith("404 "));
	}

	@Test
	public void embeddedLauncherServesWarAtRoot() throws Exception
	{
		// Run as a main class, the launcher serves the war at the root, so paths lack
		// /wzz-bridge-core.
		start("--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", System.getProperty("war"), "main.MyEmbeddedWinstoneLauncher");
		assertTrue(get("/USAGE.txt").startsWith("200 wzz-bridge"));
		assertTrue(new File(folder.getRoot(), "WINSTONE_APP_HOME/winstone.log").isFile());
		assertEquals("200 ", get("/services/httpParameterStorage?sessionId=root&name=ann"));
		assertEquals("200 name=ann" + System.getProperty("line.separator"), get("/services/httpParameterStorage?sessionId=root&fetch=name"));
	}
}
