/*
 * Replaces the JVM's system class loader with a URLClassLoader built from every java.class.path
 * entry, so the launcher's classes and the jars added to it at run time are all loaded by one
 * loader.
 */
package main;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The system class loader for Java 9 and later, where the built-in one is no URLClassLoader: start
 * with -Djava.system.class.loader=main.DynamicSystemClassLoader. It loads the whole java.class.path
 * itself, so the launcher, winstone.jar and the jars added later through addURL share this loader.
 */
public class DynamicSystemClassLoader extends URLClassLoader
{

public DynamicSystemClassLoader ( ClassLoader parent ) throws MalformedURLException {

// The JVM passes its built-in application loader as parent; skipping to that loader's parent keeps
// it from answering first for the same class path.
super ( getClassPathURLs () ,parent.getParent () ) ;

}

private static URL[] getClassPathURLs () throws MalformedURLException {

String[] entries =System.getProperty ( "java.class.path" ).split ( File.pathSeparator ) ;
URL[] urls =new URL[ entries.length ] ;

for ( int i=0; i<entries.length; i++ ) urls[i] =new File ( entries[i] ).toURI ().toURL () ;

return urls ;
}

}
