/*
 * Extends the system class loader's search path at run time. addDirectory adds a folder as a class
 * root and recurses through it, so every subfolder becomes a root as well. addFile adds files
 * whose names end in "jar", and addURL performs each addition by calling URLClassLoader's
 * protected addURL through reflection, skipping URLs already present. Any failure surfaces as an
 * IOException.
 */
package services.core.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 *
 *  Description:  Adds files and directories to the system classpath by reflection.
 *
 */

public class DynamicClasspathModifier 
{
    public static void addDirectory(File d) throws IOException
    {
        // Null or a plain file is rejected before any URL is added.
        if(null == d || !d.isDirectory()) 
        {
            throw new IOException("Directory Expected");
        }
        // The directory itself is a class path root, so class files in package subfolders under it load.
        addURL(d.toURI().toURL());
        File list[] = d.listFiles();
        for(int i=0; i<list.length; i++)
        {
            if(list[i].isDirectory())
            {
                // Recursion adds each subfolder as its own class root, in addition to walking its
                // files.
                addDirectory(list[i]);
            }
            else
            {
                addFile(list[i]);
            }
        }
    }
 
    public static void addFile(File f) throws IOException
    {
        // Class files load through the directory that addDirectory adds; a file URL is read as a jar.
        if(f.getName().endsWith("jar")) 
        {
            // Files whose names do not end in "jar" are ignored.
            addURL(f.toURL());
        }
    }
 
    public static void addURL(URL url) throws IOException
    {
    	 
        // A system class loader that is no URLClassLoader fails the cast, and the catch below reports it.
        try 
        {
            URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
            URL[] currentClasspaths = classLoader.getURLs();
            // A URL that is already on the path is left alone, so calling init again adds nothing
            // twice.
            for(int i=0; i<currentClasspaths.length; i++)
            {
                if(currentClasspaths[i].equals(url))
                {
                    return; 
                }
            }
 
            // URLClassLoader.addURL is protected, so call it by reflection.
            Class[] parameters = new Class[] { URL.class };
            Method method = URLClassLoader.class.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(classLoader, url);
        }
        catch (Throwable t) 
        {
            t.printStackTrace();
            // Any Throwable, from the cast to the reflective call, is printed and rethrown as an
            // IOException carrying its message.
            throw new IOException("Failed to add url/file to classpath:  " + t.getMessage());
        }
    }
 
}
