package main;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import winstone.Launcher;

/**
 * Starts an embedded Winstone server that serves the application's own archive as its war file.
 */
public class MyEmbeddedWinstoneLauncher 
{

public static final String WINSTONE_BASE_DIR ="WINSTONE_BASE_DIR" ;
public static final String WINSTONE_APP_HOME ="WINSTONE_APP_HOME" ;

/**
 * Order matters: defaults must be set before createWinstoneInstance reads them, and winstone.jar
 * must be on the classpath before Launcher is first used.
 */
public static void main( String[] args ) throws Exception 
{

MyEmbeddedWinstoneLauncher myEmbeddedWinstoneLauncher =new MyEmbeddedWinstoneLauncher () ;

Map<String ,String> winstoneArguments =myEmbeddedWinstoneLauncher.getWinstoneArguments ( args ) ;

myEmbeddedWinstoneLauncher.setupEnvironment ( winstoneArguments ) ;
myEmbeddedWinstoneLauncher.createWinstoneInstance ( winstoneArguments ) ;
myEmbeddedWinstoneLauncher.launchWinstoneInstance ( winstoneArguments ) ;

}

/**
 * Only "--key=value" arguments are kept, split at the first '='. For example "--httpPort=8080"
 * gives key "httpPort" and value "8080". When a key repeats, the last value wins.
 */
protected Map<String ,String> getWinstoneArguments ( String[] args ) {

//args: --key=value

Map<String ,String> winstoneArguments =new HashMap<String ,String> () ;

for ( int i=0; i<args.length; i++ ) {
int positionOfEquals =args[i].indexOf ( "=" ) ;

//arguement must contain an '=' and begin with '--'
if ( -1 != positionOfEquals && args[i].startsWith ( "--" ) ) winstoneArguments.put ( args[i].substring ( 2 ,positionOfEquals ) ,args[i].substring ( positionOfEquals + 1 ) ) ;

}

return winstoneArguments ;
}

protected void setupEnvironment ( Map<String ,String> winstoneArguments ) {

addSystemConfigurationDefaultProperty ( WINSTONE_BASE_DIR ,System.getProperty ( "java.io.tmpdir" ) + "/winstone-base-dir" ) ;
addSystemConfigurationDefaultProperty ( WINSTONE_APP_HOME ,System.getProperty ( "user.home" ) + "/winstone-app-home" ) ;

}

protected void createWinstoneInstance ( Map<String ,String> winstoneArguments ) throws IOException {

String winstoneBaseDir =getSystemConfigurationProperty ( WINSTONE_BASE_DIR ) ;
String winstoneAppHome =getSystemConfigurationProperty ( WINSTONE_APP_HOME ) ;

//setup basedir and tmpdir
JarExtractorTool.deleteFile ( new File ( winstoneBaseDir ) ) ;
new File ( winstoneBaseDir ).mkdirs () ;
new File ( winstoneAppHome ).mkdirs () ;

// setup files
File applicationArchive 					= JarExtractorTool.getApplicationArchive ( getClass () ) ;
File winstoneFile 						= new File ( winstoneBaseDir + "/winstone.jar" ) ;
JarExtractorTool.extractFileFromJar ( applicationArchive ,"main/winstone.jar" ,winstoneFile ,System.out ) ;
winstoneFile.deleteOnExit () ;
File winstoneFileUsage				 		= new File ( winstoneBaseDir + "/USAGE.txt" ) ;
JarExtractorTool.extractFileFromJar ( applicationArchive ,"USAGE.txt" ,winstoneFileUsage ,System.out ) ;
winstoneFileUsage.deleteOnExit () ;

//add files to classpath
DynamicClasspathModifierAddFile ( winstoneFile ) ;

// These are set after parsing, so they replace any command-line arguments with the same names.
winstoneArguments.put ( "logfile" ,winstoneAppHome + "/winstone.log" ) ;
winstoneArguments.put ( "warfile" ,applicationArchive.getAbsolutePath () ) ;
winstoneArguments.put ( "webroot" ,winstoneBaseDir + "/webroot" ) ;

}

protected void launchWinstoneInstance ( Map<String ,String> winstoneArguments ) throws IOException {

Launcher.initLogger ( winstoneArguments ) ;
new Launcher ( winstoneArguments ) ;

}

/**
 * A system property takes precedence over an environment variable; null if neither is set.
 */
protected static String getSystemConfigurationProperty ( String key ){

String value =null ;

//check each potential environment variable
if ( null != System.getProperty ( key ) ) value =System.getProperty ( key ) ;
else if ( null != System.getenv ( key ) ) value =System.getenv ( key ) ;
else value =null ;

return value ;
}

protected static void addSystemConfigurationDefaultProperty ( String key ,String value ){

String currentValue =null ;

//check each potential environment variable
if ( null != System.getProperty ( key ) ) currentValue =System.getProperty ( key ) ;
else if ( null != System.getenv ( key ) ) currentValue =System.getenv ( key ) ;
else currentValue =null ;

// A -D property or an environment variable always wins over this default.
if ( null == currentValue ) System.setProperty ( key ,value ) ;

}

/**
 * Just add a directory to the ClasspathModifier
 */
public static void DynamicClasspathModifierAddDirectory ( File directory ) throws IOException {

if ( null != directory && directory.isDirectory () ) {
// The directory itself is a class path root, so class files in package subfolders under it load.
DynamicClasspathModifierAddURL ( directory.toURI ().toURL () ) ;
File[] files =directory.listFiles () ;

for ( int i=0; i<files.length; i++ )

if ( files[i].isDirectory () ) DynamicClasspathModifierAddDirectory ( files[i] ) ;
else DynamicClasspathModifierAddFile ( files[i] ) ;

} else throw new IOException ( "Directory Expected" ) ;

}

/**
 * Just Add a File to the ClasspathModifier
 */
public static void DynamicClasspathModifierAddFile ( File file ) throws IOException {

// Only names ending in "jar" are added; class files load through the directory that
// DynamicClasspathModifierAddDirectory adds, and other files are skipped without error.
if ( file.getName ().endsWith ( "jar" ) ) DynamicClasspathModifierAddURL ( file.toURL () ) ;

}

/**
 * Adds a URL to the System Classpath so that it can be loaded by default
 */
public static void DynamicClasspathModifierAddURL ( URL url ) throws IOException {

// A system class loader that is no URLClassLoader fails the cast, and the catch below reports it.
try {

//get the system classloader
URLClassLoader sysloader =(URLClassLoader)ClassLoader.getSystemClassLoader () ;

//check if file already in classpath
URL[] currentClasspaths =sysloader.getURLs () ;
for ( int i=0; i<currentClasspaths.length; i++ ) if ( currentClasspaths[i].equals ( url ) ) return ;

//add path to classpath

Class[] parameters =new Class[] {URL.class} ;
Method method =URLClassLoader.class.getDeclaredMethod ( "addURL" ,parameters ) ;
// addURL is protected on URLClassLoader, so it is reached through reflection.
method.setAccessible ( true ) ;
method.invoke ( sysloader ,new Object[] { url } ) ; 

} catch ( Throwable t ) {
t.printStackTrace () ;
throw new IOException ( "Failed to add url/file to classpath:  " + t.getMessage () ) ;
}

}

}
