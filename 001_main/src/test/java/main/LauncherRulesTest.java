package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherRulesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onlyDashDashKeyValueArgumentsAreKeptSplitAtFirstEquals()
	{
		Map<String, String> arguments = new MyEmbeddedWinstoneLauncher().getWinstoneArguments(
				new String[] { "--httpPort=8080", "--prefix=/a=b", "-debug=1", "--flag", "plain" });
		assertEquals(2, arguments.size());
		assertEquals("8080", arguments.get("httpPort"));
		assertEquals("/a=b", arguments.get("prefix"));
	}

	@Test
	public void extractFolderStripsPrefixAndKeepsExistingFilesUnlessOverwritten() throws Exception
	{
		File jar = folder.newFile("app.war");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("a/b/"));
		out.putNextEntry(new JarEntry("a/b/c/d.txt"));
		out.write("new".getBytes("UTF-8"));
		out.putNextEntry(new JarEntry("x/e.txt"));
		out.close();
		File target = new File(folder.getRoot(), "home");

		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null);
		File extracted = new File(target, "c/d.txt");
		assertEquals("new", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		assertFalse(new File(target, "e.txt").exists());

		Files.write(extracted.toPath(), "edited".getBytes("UTF-8"));
		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null);
		assertEquals("edited", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null, false, true);
		assertEquals("new", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
	}
}
