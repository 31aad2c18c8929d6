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
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-Djava.system.class.loader=main.DynamicSystemClassLoader"));
		for (String home : new String[] { "WINSTONE_BASE_DIR", "WINSTONE_APP_HOME", "APPLICATION_HOME", "GROOVY_SERVICE_HOME",
				"JAVA_SERVICE_HOME", "PROPERTY_FILE_HOME", "RESOURCE_HOME" })
		{
			command.add("-D" + home + "=" + new File(folder.getRoot(), home).getPath());
		}
		command.addAll(Arrays.asList(launch));
		command.addAll(Arrays.asList("--httpPort=" + port, "--ajp13Port=-1"));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(folder.newFile("out.log"));
		process = builder.start();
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
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (null != in)
		{
			JarExtractorTool.copyInputStreamToOutputStream(in, body);
			in.close();
		}
		return status + " " + body.toString("UTF-8");
	}

	@Test
	public void bridgeLauncherServesWarAndFillsApplicationHome() throws Exception
	{
		start("-jar", System.getProperty("war"));
		assertTrue(get("/wzz-bridge-core/USAGE.txt").startsWith("200 wzz-bridge"));
		assertTrue(new File(folder.getRoot(), "APPLICATION_HOME/lib/README.txt").isFile());
	}

	@Test
	public void embeddedLauncherServesWarAtRoot() throws Exception
	{
		start("--add-opens", "java.base/java.net=ALL-UNNAMED", "-cp", System.getProperty("war"), "main.MyEmbeddedWinstoneLauncher");
		assertTrue(get("/USAGE.txt").startsWith("200 wzz-bridge"));
		assertTrue(new File(folder.getRoot(), "WINSTONE_APP_HOME/winstone.log").isFile());
	}
}
