/*
 * Wraps a request's parameter map and gives commands the first value of a parameter plus a check
 * that required ones are present.
 */
package services.core.commands;

import java.util.Map;

/**
 *
 *  Description:  The parameters of one HTTP request, as given to a command.
 *
 */
public class SimpleCommandRequest
{
	private Map<String, String[]> parameterMap;

	public SimpleCommandRequest(Map<String, String[]> parameterMap)
	{
		this.parameterMap = parameterMap;
	}

	public Map<String, String[]> getParameterMap()
	{
		return parameterMap;
	}

	/**
	 *  The first value of the parameter, or null when it is not given.
	 */
	public String getSimpleValue(String parameterName)
	{
		String[] values = parameterMap.get(parameterName);
		// A parameter that is given with no values counts as absent.
		if (null == values || values.length == 0)
		{
			return null;
		}
		return values[0];
	}

	/**
	 *  True when every named parameter has a value that is not blank.
	 */
	public boolean doesRequiredParametersExist(String[] parameterNames)
	{
		for (int i = 0; i < parameterNames.length; i++)
		{
			String value = getSimpleValue(parameterNames[i]);
			// Whitespace-only values count as missing, and the first missing name ends the check.
			if (null == value || value.trim().length() == 0)
			{
				return false;
			}
		}
		return true;
	}
}
