/*
 * Checks, in a JVM whose system class loader is the dynamic one, that ApplicationFileSupport.init
 * makes class files laid out in package folders under APPLICATION_HOME/lib loadable through the
 * system class loader.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import services.core.internal.ApplicationFileSupport;

/**
 * Runs in failsafe's JVM, which has main.DynamicSystemClassLoader as its system class loader, as the
 * README's start does.
 */
public class ApplicationLibIT
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void classFilesInPackageFoldersUnderLibLoad() throws Exception
	{
		File source = folder.newFile("InLib.java");
		Files.write(source.toPath(), "package wzz.it; public class InLib {}".getBytes("UTF-8"));
		File lib = folder.newFolder("lib");
		// javac -d writes the class to lib/wzz/it/InLib.class, and a nonzero exit status fails the
		// test here.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/javac", "-d", lib.getPath(), source.getPath())
				.inheritIO().start().waitFor());
		System.setProperty(ApplicationFileSupport.APPLICATION_HOME, folder.getRoot().getPath());

		new ApplicationFileSupport().init();
		// Throws ClassNotFoundException unless the system loader can now see the lib folder; false
		// skips static initialization.
		Class.forName("wzz.it.InLib", false, ClassLoader.getSystemClassLoader());
	}
}
