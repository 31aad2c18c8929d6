/*
 * Starts the embedded Winstone server under a fixed web context, after copying default instance
 * folders out of the application's own archive into home directories. main parses --key=value
 * arguments into one map, then calls setupEnvironment, createWinstoneInstance and
 * launchWinstoneInstance in that order; the two setup steps add entries to that shared map before
 * the launcher reads it. Each home directory is set only as a default, so an existing system
 * property or environment variable of the same name overrides it.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class WzzBridgeLauncher extends MyEmbeddedWinstoneLauncher
{

/**
 * The local context names the default base and app folders; the web context becomes the URL
 * prefix.
 */
public static final String WEB_SUPPORT_SERVICES_LAUNCHER_LOCAL_CONTEXT ="wzz-bridge" ;
public static final String WEB_SUPPORT_SERVICES_LAUNCHER_WEB_CONTEXT ="wzz-bridge-core" ;

public static void main( String[] args ) throws Exception
{

WzzBridgeLauncher wzzBridgeLauncher =new WzzBridgeLauncher () ;

Map<String ,String> winstoneArguments =wzzBridgeLauncher.getWinstoneArguments ( args ) ;
System.out.println();
System.out.println("----------------------------------------Setup Started----------------------------------------");
System.out.println();
// Must run before createWinstoneInstance, which reads the WINSTONE_BASE_DIR and WINSTONE_APP_HOME
// defaults set here and then deletes and recreates the base directory.
wzzBridgeLauncher.setupEnvironment( winstoneArguments ) ;
wzzBridgeLauncher.createWinstoneInstance ( winstoneArguments ) ;
System.out.println();
System.out.println("----------------------------------------Setup Finished----------------------------------------");
System.out.println();
wzzBridgeLauncher.launchWinstoneInstance ( winstoneArguments ) ;

}

@Override
protected void setupEnvironment ( Map<String ,String> winstoneArguments ) {

File applicationArchive =JarExtractorTool.getApplicationArchive( getClass() );
System.out.println( ">>  Application Archive:  " + applicationArchive.getAbsolutePath() );

// With java.io.tmpdir /tmp and user.home /home/u, the defaults are /tmp/wzz-bridge and
// /home/u/wzz-bridge.
String defaultWinstoneBaseDir =System.getProperty ( "java.io.tmpdir" ) + "/" + WEB_SUPPORT_SERVICES_LAUNCHER_LOCAL_CONTEXT ;
String defaultWinstoneAppDir =System.getProperty ( "user.home" ) + "/" + WEB_SUPPORT_SERVICES_LAUNCHER_LOCAL_CONTEXT ;

addSystemConfigurationDefaultProperty ( WINSTONE_BASE_DIR ,defaultWinstoneBaseDir ) ;
addSystemConfigurationDefaultProperty ( WINSTONE_APP_HOME ,defaultWinstoneAppDir ) ;

// These defaults build on the default app folder, not on a WINSTONE_APP_HOME the user set, so
// overriding WINSTONE_APP_HOME alone does not move them.
addSystemConfigurationDefaultProperty ( "APPLICATION_HOME" ,defaultWinstoneAppDir + "/ApplicationHome" ) ;
addSystemConfigurationDefaultProperty ( "GROOVY_SERVICE_HOME" ,defaultWinstoneAppDir + "/GroovyServiceHome" ) ;
addSystemConfigurationDefaultProperty ( "JAVA_SERVICE_HOME" ,defaultWinstoneAppDir + "/JavaServiceHome" ) ;
addSystemConfigurationDefaultProperty ( "PROPERTY_FILE_HOME" ,defaultWinstoneAppDir + "/PropertyFileHome" ) ;
addSystemConfigurationDefaultProperty ( "RESOURCE_HOME" ,defaultWinstoneAppDir + "/ResourceHome" ) ;

String winstoneBaseDir =new File( getSystemConfigurationProperty ( WINSTONE_BASE_DIR ) ).getAbsolutePath() ;
String winstoneAppDir =new File( getSystemConfigurationProperty ( WINSTONE_APP_HOME ) ).getAbsolutePath() ;

String applicationHome =getSystemConfigurationProperty ( "APPLICATION_HOME" ) ;
String groovyServiceHome =getSystemConfigurationProperty ( "GROOVY_SERVICE_HOME" ) ;
String javaServiceHome =getSystemConfigurationProperty ( "JAVA_SERVICE_HOME" ) ;
String propertyFileHome =getSystemConfigurationProperty ( "PROPERTY_FILE_HOME" ) ;
String resourceHome =getSystemConfigurationProperty ( "RESOURCE_HOME" ) ;

// Winstone receives the prefix /wzz-bridge-core.
winstoneArguments.put ( "prefix" ,"/" + WEB_SUPPORT_SERVICES_LAUNCHER_WEB_CONTEXT ) ;


System.out.println( ">> Web Context:  " + WEB_SUPPORT_SERVICES_LAUNCHER_WEB_CONTEXT ) ;
System.out.println( ">> Winstone Base Directory:  " + winstoneBaseDir ) ;
System.out.println( ">> Winstone Application Directory:  " + winstoneAppDir ) ;
System.out.println( ">> Application Home:  " + applicationHome ) ;
System.out.println( ">> Groovy Service Home:  " + groovyServiceHome ) ;
System.out.println( ">> Java Service Home:  " + javaServiceHome ) ;
System.out.println( ">> Property File Home:  " + propertyFileHome ) ;
System.out.println( ">> Resource Home:  " + resourceHome ) ;
System.out.println();
System.out.println("Setting up application instance...");
System.out.println();

//setup application instance
try {

// The filter ".*?" matches every entry name, so only the folder prefix selects entries; without
// overwrite flags, files that already exist are kept across restarts.
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/ApplicationHome" , ".*?" , new File ( applicationHome ) ,System.out ) ;
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/GroovyServiceHome" , ".*?" , new File ( groovyServiceHome ) ,System.out ) ;
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/JavaServiceHome" , ".*?" , new File ( javaServiceHome ) ,System.out ) ;
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/PropertyFileHome" , ".*?" , new File ( propertyFileHome ) ,System.out ) ;
// The app subfolder is extracted first with both overwrite flags, so it is replaced on each start;
// the next call also covers those entries but skips them because they now exist.
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/ResourceHome/app" , ".*?" , new File ( resourceHome + "/app" ) ,System.out ,true ,true) ;
JarExtractorTool.extractFolderFromJar ( applicationArchive 	,"default-app-instance/ResourceHome" , ".*?" , new File ( resourceHome ) ,System.out ) ;

} catch ( Exception e ) {
e.printStackTrace () ;
}

}

@Override
protected void createWinstoneInstance ( Map<String ,String> winstoneArguments ) throws IOException {
System.out.println();
System.out.println("Setting up winstone instance...");
System.out.println();
// Deletes and recreates the base directory, extracts winstone.jar and USAGE.txt, puts the jar on
// the class path and sets logfile, warfile and webroot.
super.createWinstoneInstance ( winstoneArguments ) ;

}

}
