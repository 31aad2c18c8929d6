/*
 * Resolves the application's home directory and adds the jars and classes under its lib folder to
 * the class path. getApplicationHomePath checks the APPLICATION_HOME system property, then the
 * environment variable of that name, then falls back to the working directory. init passes that
 * path plus "/lib" to DynamicClasspathModifier, so the home must be resolved before classes from
 * lib can load.
 */
package services.core.internal;

import java.io.File;
import java.io.IOException;

import services.core.utils.DynamicClasspathModifier;

/**
  *
  * Class Description: File related access methods.
  * 
  */
 public class ApplicationFileSupport
 
  {

	/**
	 * The same name is read both as a Java system property and as an environment variable.
	 */
	public static final String APPLICATION_HOME = "APPLICATION_HOME";
	public static final String APPLICATION_PROPERTY_FILE = "application.properties";

	public ApplicationFileSupport()
	{
		
	}

	/*
	 *  Order is from highest precedence to lowest.  
	 *  The order of search is as follows:
	 *  1. Java System property (using -DAPPLICATION_HOME=<ABSOLUTE PATH TO INSTALLED CODE>  )
	 *  2. Environment variable (using APPLICATION_HOME=<ABSOLUTE PATH TO INSTALLED CODE>)
	 *  
	 *  Default, the absolute path of the current working directory.
	 */
	public String getApplicationHomePath()
	{
 		// A system property wins even when the environment variable is also set. With neither set,
 		// the absolute path of "." is returned, so the result depends on where the JVM was
 		// started.
 		if(null != System.getProperty(ApplicationFileSupport.APPLICATION_HOME)) 
		{
 			return System.getProperty(ApplicationFileSupport.APPLICATION_HOME);
		} 
		else if(null != System.getenv(ApplicationFileSupport.APPLICATION_HOME)) 
		{
 			return System.getenv(ApplicationFileSupport.APPLICATION_HOME);
		}

 		// Just return the current working path... because a property does not exist above, thus assume its not provided, to set to current directory.
  		return new File(".").getAbsolutePath();
	}

	public void init()
	throws Exception 
	{	
		// Add all jars and classes found under the application home lib directory to the classpath.
		try
		{
		    // A missing lib folder makes addDirectory throw "Directory Expected". That error is
		    // caught below, printed, and init returns normally.
		    DynamicClasspathModifier.addDirectory(new File(getApplicationHomePath() + "/lib"));
		}
	    catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

 }
