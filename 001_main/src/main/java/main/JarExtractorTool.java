package main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Static helpers that copy entries out of a jar onto the filesystem, used to unpack files bundled
 * with the running application.
 */
public class JarExtractorTool {

/**
 This function extracts a folder, and its subfolders, from a jar file.
 @throws IOException
 */
public static void extractFolderFromJar ( File jar ,String folderInsideJar ,String filter ,File folderOutsideJar ,PrintStream out ) throws IOException {

extractFolderFromJar ( jar ,folderInsideJar ,filter ,folderOutsideJar ,out ,false ,false ) ;
}

/**
 This function extracts a folder, and its subfolders, from a jar file.
 @throws IOException
 */
public static void extractFolderFromJar ( File jar ,String folderInsideJar ,String filter ,File folderOutsideJar ,PrintStream out, boolean overwriteFolders, boolean overwriteFiles ) throws IOException {

/*flow:
 *extract archive entries (options:  file, folder, all)
 *check if extracted item path (folderInsideJar) is contained in each archive entry, extract contained files/folders
 *  archive entry path shortened to (folderInsideJar) + ...
 *write files/folders to folderOutsideJar
 */

JarEntry[] archiveEntries = getArchiveEntries ( jar ,filter ,true ,true ) ;
// Sorted by name, a directory entry comes before the entries inside it, so an overwritten directory
// is recreated before, not after, its files are extracted.
Arrays.sort ( archiveEntries ,new Comparator<JarEntry> () { public int compare ( JarEntry a ,JarEntry b ) { return a.getName ().compareTo ( b.getName () ) ; } } ) ;

// Each entry has its own try, so an entry that fails is printed and the loop goes on to the next
// one.
for ( int i=0; i<archiveEntries.length; i++ ) {

try {
String archiveFilePath = archiveEntries[i].getName () ;

// An archive need not hold a directory entry for each folder, so the file branch creates its
// parent directory itself.
if ( archiveFilePath.startsWith ( folderInsideJar ) ) {

// The +1 skips the separator after the prefix: with folderInsideJar "a/b", entry "a/b/c/d.txt"
// becomes "c/d.txt", and the directory entry "a/b/" becomes "", which maps to folderOutsideJar
// itself.
String archiveBaseFilePath = archiveFilePath.substring ( folderInsideJar.length () +1 ) ;
File externalFile =new File ( folderOutsideJar + "/" + archiveBaseFilePath ) ;
File externalFileParentDirectory =externalFile.getParentFile () ;

if ( archiveEntries[i].isDirectory () ) {

// An existing directory is kept as it is unless overwriteFolders is set; then its whole tree is
// deleted and an empty directory is made again.
if ( ! externalFile.exists () ) {
externalFile.mkdirs () ;
if ( null != out )  out.println ( ">> Directory created:  '" + externalFile.getAbsolutePath () + "'" ) ;
} else if ( externalFile.exists () && overwriteFolders ) {
deleteFile ( externalFile ) ;
if ( null != out ) if ( externalFile.exists () ) out.println ( ">> Directory deletion failed:  '" + externalFile.getAbsolutePath () + "'" ) ; else out.println ( ">> Directory deleted:  '" + externalFile.getAbsolutePath () + "'" ) ;
externalFile.mkdirs () ;
if ( null != out ) out.println ( ">> Directory created:  '" + externalFileParentDirectory.getAbsolutePath () + "'" ) ;
}

} else {

if ( ! externalFileParentDirectory.exists () ) {
externalFileParentDirectory.mkdirs () ;
if ( null != out ) out.println ( ">> Directory created:  '" + externalFileParentDirectory.getAbsolutePath () + "'" ) ;
}

// An existing file is kept unless overwriteFiles is set, so edits on disk survive later runs.
if ( ! externalFile.exists () ) {

extractFileFromJar ( jar ,archiveFilePath ,externalFile ,out ) ;

} else if ( externalFile.exists () && overwriteFiles ) {

deleteFile ( externalFile ) ;
if ( null != out ) out.println ( ">> File deleted:  '" + externalFile.getAbsolutePath () + "'" ) ;

extractFileFromJar ( jar ,archiveFilePath ,externalFile ,out ) ;

}

}

}

} catch (Exception extractException) {
extractException.printStackTrace() ;
}

}

}

/**
 This function extracts a file from a jar file.
 @params		jar: The jar with the file
 internalFilePath: The file, inside the jar, to be extracted
 externalFile: The external file to be written
 out: Optional text output log stream
 @returns		the written external file
 @throws IOException
 */
public static File extractFileFromJar ( File jar ,String internalFilePath ,File externalFile ,PrintStream out ) throws IOException {

// The jar is opened again for each extracted file.
JarFile jarFile =new JarFile ( jar ) ;
ZipEntry internalFileEntry =jarFile.getJarEntry ( internalFilePath ) ;
InputStream fileInputStream =null ;
OutputStream fileOutputStream =null ;

try {

fileInputStream =jarFile.getInputStream ( internalFileEntry ) ;
fileOutputStream =new FileOutputStream ( externalFile ) ;

copyInputStreamToOutputStream ( fileInputStream ,fileOutputStream ) ;

} finally {
// Both streams and the jar are closed even when the copy fails; errors from close are ignored.
try {fileInputStream.close () ;} catch (Exception e) {}
try {fileOutputStream.close () ;} catch (Exception e) {}
try {jarFile.close () ;} catch (Exception e) {}
}

if ( null != out ) out.println ( ">> Extracted '" + jar.getName () + ":/" + internalFilePath + "' to '" + externalFile.getAbsolutePath () + "'" ) ;

return externalFile ;
}

/**
 This function copies the bytes in an InputStream to an OutputStream.
 @params	input: The input stream (bytes to be copied)
 output: The output stream (where bytes will be written)
 @returns	the number of bytes coppied
 @throws IOException
 */
public static int copyInputStreamToOutputStream ( InputStream input ,OutputStream output ) throws IOException {

// Reads go through a 4096-byte buffer; read may return fewer bytes than that, so only the first n
// are written.
byte[] buffer =new byte[ 1024*4 ] ;
int n =0 ;
int byteCount =0 ;

while ( -1 != ( n =input.read ( buffer ) ) ) {
output.write ( buffer ,0 ,n ) ;
byteCount+=n ;
}

return byteCount ;
}

/**
 * Deletes depth first, children before their directory, since File.delete does not remove a
 * directory that still has contents. Failures are not reported; callers check exists() afterwards.
 */
public static void deleteFile ( File file ) throws IOException {

if ( file.isDirectory () ) {

File[] fileList =file.listFiles () ;

if ( null != fileList ) for ( int i=0; i<fileList.length; i++ ) deleteFile ( fileList[i] ) ;

}

file.delete () ;

}

/**
 * filter is a regular expression that must match the whole entry name, not just part of it; null
 * keeps every entry of the selected kinds.
 */
public static JarEntry[] getArchiveEntries ( File jarFile ,String filter ,boolean matchFiles ,boolean matchDirectories ) throws IOException {

JarFile archive =new JarFile ( jarFile ) ;
ArrayList<JarEntry> archiveEntries =new ArrayList<JarEntry> () ;

try {
Enumeration<JarEntry> entries =archive.entries () ;

while ( entries.hasMoreElements () ) {

JarEntry entry =entries.nextElement () ;

if ( ( matchFiles && ! entry.isDirectory () ) || ( matchDirectories && entry.isDirectory () ) ) {
if ( null == filter || entry.getName ().matches ( filter ) ) archiveEntries.add ( entry ) ;
}

}

} finally {
archive.close () ;
}

return archiveEntries.toArray ( new JarEntry[ 0 ] ) ;
}

/**
 * Returns the location the class was loaded from: the jar when run from a jar, or the class
 * directory otherwise. On a URISyntaxException the trace is printed and null is returned.
 */
public static File getApplicationArchive ( Class embeddedClass ) {

File archive =null ;

try {
archive =new File ( embeddedClass.getProtectionDomain().getCodeSource().getLocation().toURI() ) ;
} catch ( URISyntaxException e ) {
e.printStackTrace ( ) ;
}

return archive ;
}

}
