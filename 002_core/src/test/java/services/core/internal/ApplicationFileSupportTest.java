/*
 * Checks that ApplicationFileSupport.init returns normally when APPLICATION_HOME/lib holds a jar
 * the system class loader cannot take.
 */
package services.core.internal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationFileSupportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** This test JVM's own system class loader (Java 9 and later) is no URLClassLoader. */
	@Test
	public void libThatCannotBeAddedDoesNotStopTheStart() throws Exception
	{
		folder.newFolder("lib");
		folder.newFile("lib/extra.jar");
		System.setProperty(ApplicationFileSupport.APPLICATION_HOME, folder.getRoot().getPath());
		try
		{
			new ApplicationFileSupport().init();
		}
		finally
		{
			// Cleared so other tests in this JVM do not see the temporary home.
			System.clearProperty(ApplicationFileSupport.APPLICATION_HOME);
		}
	}
}
