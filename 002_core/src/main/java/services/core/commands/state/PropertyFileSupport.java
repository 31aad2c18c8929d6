/*
 * Loads a properties file and returns the properties whose names match a regex, one name=value
 * line each, sorted by name.
 */
package services.core.commands.state;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 *
 *  Description:  Reads a properties file and lists its properties as name=value lines.
 *
 */
public class PropertyFileSupport
{
	/**
	 * The platform separator, so lines end in \n on Unix and \r\n on Windows.
	 */
	private String lineSeparator = System.getProperty("line.separator");

	/**
	 *  The properties of the file whose names match the regex propertyFilter, sorted by name.
	 */
	public String getPropertiesAsString(String propertyFilePath, String propertyFilter) throws IOException
	{
		Properties properties = new Properties();
		// A missing file throws FileNotFoundException here, before anything is read.
		InputStream inputStream = new FileInputStream(propertyFilePath);
		try
		{
			properties.load(inputStream);
		}
		finally
		{
			inputStream.close();
		}

		StringBuffer result = new StringBuffer();
		// The TreeMap sorts by name, so db.url comes before db.user.
		Map<Object, Object> sortedProperties = new TreeMap<Object, Object>(properties);
		Iterator<Map.Entry<Object, Object>> iterator = sortedProperties.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Object, Object> property = iterator.next();
			String propertyName = (String) property.getKey();
			// matches needs the whole name to match: db\..* takes db.url but not name.
			if (propertyName.matches(propertyFilter))
			{
				result.append(propertyName + "=" + property.getValue() + lineSeparator);
			}
		}
		return result.toString();
	}
}
