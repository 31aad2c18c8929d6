/*
 * Unit tests for the launcher's rules: which command-line arguments become Winstone arguments, how
 * JarExtractorTool copies one folder of a war into a target directory and when it overwrites, that
 * the war is closed afterwards, and how adding a jar fails when the system loader is no
 * URLClassLoader.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
		// Only --key=value survives: -debug=1 has one dash, --flag has no equals sign and plain
		// has neither, so two entries remain.
		Map<String, String> arguments = new MyEmbeddedWinstoneLauncher().getWinstoneArguments(
				new String[] { "--httpPort=8080", "--prefix=/a=b", "-debug=1", "--flag", "plain" });
		assertEquals(2, arguments.size());
		assertEquals("8080", arguments.get("httpPort"));
		// The split is at the first equals sign only, so the value /a=b keeps its second one.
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

		// Only entries under a/b are taken and that prefix is cut, so a/b/c/d.txt lands at
		// home/c/d.txt and x/e.txt is skipped.
		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null);
		File extracted = new File(target, "c/d.txt");
		assertEquals("new", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		assertFalse(new File(target, "e.txt").exists());
		assertFalse("the war is left open", isOpen(jar));

		Files.write(extracted.toPath(), "edited".getBytes("UTF-8"));
		// With the short form the edited file is kept; the long form whose last argument is true
		// restores the war's content.
		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null);
		assertEquals("edited", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
		JarExtractorTool.extractFolderFromJar(jar, "a/b", ".*?", target, null, false, true);
		assertEquals("new", new String(Files.readAllBytes(extracted.toPath()), "UTF-8"));
	}

	/** Whether this process holds the file open (Linux lists its descriptors under /proc/self/fd). */
	private static boolean isOpen(File file) throws IOException
	{
		// Canonical, because the descriptor links under /proc point at resolved paths.
		java.nio.file.Path path = file.getCanonicalFile().toPath();
		File[] descriptors = new File("/proc/self/fd").listFiles();
		// Without /proc, listFiles gives null and the result is false.
		for (int i = 0; null != descriptors && i < descriptors.length; i++)
		{
			// A descriptor can close between listing and reading its link; that IOException just
			// moves on to the next one.
			try
			{
				if (Files.readSymbolicLink(descriptors[i].toPath()).equals(path))
				{
					return true;
				}
			}
			catch (IOException closedMeanwhile)
			{
			}
		}
		return false;
	}

	/** This test JVM's own system class loader (Java 9 and later) is no URLClassLoader. */
	@Test(expected = IOException.class)
	public void jarThatCannotBeAddedIsReportedAsIOException() throws Exception
	{
		MyEmbeddedWinstoneLauncher.DynamicClasspathModifierAddFile(folder.newFile("extra.jar"));
	}
}
