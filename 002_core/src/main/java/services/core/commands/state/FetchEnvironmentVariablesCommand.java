/*
 * Lists the process environment as sorted key=value lines, optionally narrowed by a name regex. It
 * reads the environmentVariableFilter parameter, copies System.getenv() into a sorted map, and
 * appends each matching entry followed by the configurable line separator. The finished text
 * becomes a successful response, and any exception becomes a failure response.
 */
package services.core.commands.state;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import services.core.commands.SimpleCommand;
import services.core.commands.SimpleCommandRequest;
import services.core.commands.SimpleCommandResponse;

public class FetchEnvironmentVariablesCommand extends SimpleCommand 
   {	
     public static final String LINE_SEPARATOR_DEFAULT = "\r\n";
     /**
      * Defaults to CRLF rather than the platform separator; setLineSeparator replaces it per
      * instance.
      */
     private String lineSeparator = LINE_SEPARATOR_DEFAULT;
   
     /**
      *  Do the actual work for this command: list the environment variables whose names match 
      *  the optional environmentVariableFilter regex, one key=value pair per line.
      */
    @Override
    public SimpleCommandResponse execute(SimpleCommandRequest commandRequest)
     {
     	//  List any required parameters to prevent running command without any required input.     	 
        String[] requiredParameters = {};
        if (!commandRequest.doesRequiredParametersExist(requiredParameters) )
          {
            return SimpleCommandResponse.createMissingParameterResponse(requiredParameters);
          }     	 
    	
		// The default ".*" matches every name, and a null, empty or whitespace-only parameter
		// keeps it; a supplied filter is used untrimmed.
		String environmentVariableFilter=".*";
		String environmentVariableParameter = commandRequest.getSimpleValue("environmentVariableFilter");
		if(null != environmentVariableParameter && environmentVariableParameter.trim().length()>0)
		{
			environmentVariableFilter = environmentVariableParameter;
		}
		
                  
        try 
          { 
        	// Get environment variable values, sorted by name
        	StringBuffer result = new StringBuffer();
        	// The TreeMap copy orders entries by natural String order of the names, so for example
        	// HOME is listed before PATH.
        	Map<String, String> environmentVariables = new TreeMap(System.getenv());              
      	  	
        	Map.Entry<String, String> environmentVariableEntry = null;
        	Iterator iterator = environmentVariables.entrySet().iterator();
      	  	while (iterator.hasNext())
              {
        		environmentVariableEntry = (Map.Entry) iterator.next(); 
            	String environmentVariableKey = environmentVariableEntry.getKey();
              	String environmentVariableValue = environmentVariableEntry.getValue();
            
              	// String.matches must match the whole key, so filter "JAVA" keeps only JAVA and
              	// not JAVA_HOME. The second test drops names with characters outside [A-Za-z0-9_],
              	// such as dots or hyphens. An invalid filter throws PatternSyntaxException, which
              	// the catch below turns into a failure.
              	if(environmentVariableKey.matches(environmentVariableFilter)
              	&& environmentVariableKey.matches("^\\w+$"))
              	{
              		// Every line, including the last, ends with the separator.
              		result.append(environmentVariableKey + "=" + environmentVariableValue + getLineSeparator());
              	}
              }

            return SimpleCommandResponse.createSuccessfulResponse("", result.toString());
          }
        catch (Exception e)
          {
            e.printStackTrace(); 
            return SimpleCommandResponse.createFailureResponse(e.getMessage());
          }
     }

	public String getLineSeparator() 
	{
		return lineSeparator;
	}

	public void setLineSeparator(String lineSeparator) 
	{
		this.lineSeparator = lineSeparator;
	}

   }
