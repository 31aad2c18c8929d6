/*
 * Keeps request parameters in memory per sessionId and returns or clears them on later requests.
 * Every request must carry sessionId. A fetch parameter returns the stored parameters whose names
 * fully match it as regex, action=clear drops the session, and any other request merges its
 * parameters into the session's map and stamps it with a timestamp. All instances share one static
 * store, and the static synchronized helpers take the class lock, so reads, removals and merges do
 * not overlap.
 */
package services.core.commands.state;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import services.core.commands.SimpleCommand;
import services.core.commands.SimpleCommandRequest;
import services.core.commands.SimpleCommandResponse;

public class HttpParameterStorageCommand extends SimpleCommand 
{
	/**
	 * Static, so the data lives as long as the class is loaded and is seen by every instance. The
	 * outer map is synchronized, but the inner HashMaps are only touched inside the class-locked
	 * helpers.
	 */
	private static Map<String, Map<String, String[]>> parameterMapStorage = Collections.synchronizedMap(new HashMap<String, Map<String, String[]>>());

	public static final String SPECIAL_PARAMETER_SESSION_ID = "sessionId";
	public static final String SPECIAL_PARAMETER_FETCH = "fetch";
    public static final String SPECIAL_PARAMETER_FETCH_VALUE_ALL = ".*";
    
    public static final String SPECIAL_PARAMETER_ACTION = "action";
	public static final String SPECIAL_PARAMETER_ACTION_VALUE_CLEAR = "clear";
	public static final String SPECIAL_PARAMETER_ACTION_VALUE_STORE = "store";
	
    public static final String SPECIAL_PARAMETER_TIMESTAMP = "timestamp";
    
    private String lineSeparator = System.getProperty("line.separator");

    /**
     *  Do the actual work to store and fetch stored parameters all in-memory for this dispatcher command. 
     *  The key thing to note from this command, is that a sessionId parameter must be used.
     */
	@Override
	public SimpleCommandResponse execute(SimpleCommandRequest commandRequest)
    {	
		// First, obtain all of the parameters, request, service name and parameters for using in below service methods.
		Map<String, String[]> parameterMap = commandRequest.getParameterMap();
		
		// Only the first value of each special parameter counts, and a key with an empty array
		// reads as absent.
		String parameterSessionId = HttpParameterStorageCommand.getParameterValue(parameterMap, SPECIAL_PARAMETER_SESSION_ID);
		
		String parameterFetchValue = HttpParameterStorageCommand.getParameterValue(parameterMap, SPECIAL_PARAMETER_FETCH);
		String parameterActionValue = HttpParameterStorageCommand.getParameterValue(parameterMap, SPECIAL_PARAMETER_ACTION);
		
		// Special parameters, for this service include the following:
		if (null == parameterSessionId)
		{
			return SimpleCommandResponse.createMissingParameterResponse(new String[] {SPECIAL_PARAMETER_SESSION_ID});
		}	
		else if (null != parameterFetchValue) // Find all of the parameters for the sessionId and regex parameter.
        {
  		  	// Works on the copy, so the loop below cannot collide with a concurrent store.
  		  	Map<String, String[]> parameterMapForSessionId = getParameterMap(parameterSessionId);
  		  	Map<String, String[]> matchingParameters = new HashMap<String, String[]>();

			// Since it is ok if the Map does not exist (really no need to return an empty map), return an empty response.
			if(null == parameterMapForSessionId)
			{
				// A session with nothing stored yields an empty success rather than an error.
				return SimpleCommandResponse.createSuccessfulResponse("", "");
			}
			else
			{
				Iterator iterator = parameterMapForSessionId.entrySet().iterator();
				while (iterator.hasNext())
				{
				  Map.Entry<String, String[]> parameterMapForSessionIdEntry =  (Map.Entry) iterator.next(); 
				  String parameterKey = parameterMapForSessionIdEntry.getKey();
				  String[] parameterValues = parameterMapForSessionIdEntry.getValue();
				  
				  // If its not the regex property or action property (which are special not to be saved and render), then check the match.
				  if(parameterKey.matches(parameterFetchValue) && !SPECIAL_PARAMETER_ACTION.equals(parameterKey) && !SPECIAL_PARAMETER_FETCH.equals(parameterKey))
				  {
					  // If matches add the parameter and values to a new map
					  matchingParameters.put(parameterKey, parameterValues);
				  }
			   	}
				// Write out the new map.
				return SimpleCommandResponse.createSuccessfulResponse("", dumpParameterMapToString(matchingParameters));
			}
        }
		else if(SPECIAL_PARAMETER_ACTION_VALUE_CLEAR.equals(parameterActionValue))// Remove the parameters found for the sessionId.
		{
			// Drops the whole stored map for the session, not single keys.
			removeParameterMap(parameterSessionId);
			return SimpleCommandResponse.createSuccessfulResponse("", "");
		}
		
		// By default (if no special parameters provided), perform a store operation and return empty response (just the success code).
		updateParameterMap(parameterMap);	
		return SimpleCommandResponse.createSuccessfulResponse("", "");
    }

    /**
     * Helper method for writing a parameter map as key=value lines, multiple values comma separated.
     * 
     * @param parameterMap
     */
    private String dumpParameterMapToString(Map parameterMap)
	{
		StringBuffer parameterMapString = new StringBuffer();

		// Since it is ok if the Map does not exist (really no need to return an empty map), return an empty string
		if(null == parameterMap)
		{
			return parameterMapString.toString();
		}
		else
		{
			Iterator iterator = parameterMap.entrySet().iterator();
			while (iterator.hasNext())
			{
			  Map.Entry<String, String[]> parameterMapEntry = (Map.Entry) iterator.next(); 
			  String parameterKey = parameterMapEntry.getKey();
			  String[] parameterValues = parameterMapEntry.getValue();
			  // Skip any parameters that are just blanks
			  if(null != parameterKey && parameterKey.trim().length() != 0)
			  {
				parameterMapString.append(parameterKey + "=");
				for (int i = 0; i<parameterValues.length; i++)
				{
					if(i!=0)
					{
						parameterMapString.append(",");
					}
					parameterMapString.append(parameterValues[i]);
				}
				parameterMapString.append(lineSeparator);
			  }
			}
		}
		return parameterMapString.toString();	
	}
    
    /**
     * Single get value helper method
     * 
     * @param parameterMap
     * @param parameterKey
     * @return String
     */
    protected static String getParameterValue(Map<String, String[]> parameterMap, String parameterKey)
	{
    	// Returns the first value, or null if the key is missing or has no values.
    	String[] parameterKeyValues = parameterMap.get(parameterKey);
        if (null == parameterKeyValues || parameterKeyValues.length==0)
		{
            return null;  
        } 
		return parameterKeyValues[0];		
	}

    /**
     * Get method
     * 
     * @param parameterSessionId
     * @return Map<String, String[]>
     */
    protected static synchronized Map<String, String[]> getParameterMap(String parameterSessionId)
	{
    	// A copy taken under the lock that updateParameterMap holds, so a fetch never iterates a map that a store changes.
    	Map<String, String[]> parameterMap = parameterMapStorage.get(parameterSessionId);
    	// HashMap's copy constructor copies only the entries, so the value arrays are still shared
    	// with the stored map.
    	return null == parameterMap ? null : new HashMap<String, String[]>(parameterMap);
	}

    /**
     * Remove method
     * 
     * @param parameterSessionId
     * @return Map<String, String[]>
     */
    public static synchronized Map<String, String[]> removeParameterMap(String parameterSessionId)
	{
    	// Returns the removed map, or null if the session had nothing stored.
    	return parameterMapStorage.remove(parameterSessionId);
	}

    /**
     * Store/Add to method
     * 
     * @param parameterMap
     */
    protected static synchronized void updateParameterMap(Map<String, String[]> parameterMap)
	{
    	// execute has already rejected requests without a sessionId, so the key here is non-null
    	// on that path.
    	String parameterSessionId = HttpParameterStorageCommand.getParameterValue(parameterMap, SPECIAL_PARAMETER_SESSION_ID);

      // Merge into the existing map for the sessionId, creating it when stored for the first time.
      Map<String, String[]> storedParameterMap = parameterMapStorage.get(parameterSessionId);
      if(null == storedParameterMap)
      {
    	  storedParameterMap = new HashMap<String, String[]>();
      }
  	  Iterator iterator = parameterMap.entrySet().iterator();
  	  while (iterator.hasNext())
		  {
		  	Map.Entry<String, String[]> parameterMapEntry = (Map.Entry) iterator.next(); 
		  	String parameterKey = parameterMapEntry.getKey();
		  	String[] parameterValues = parameterMapEntry.getValue();
            // A repeated key replaces its earlier values, while keys absent from this request keep
            // their stored values.
            storedParameterMap.put(parameterKey, parameterValues);
  	   	  }

      // For timestamp stamp lastUpdated
      Date currentDate = new Date(System.currentTimeMillis());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
      // Put after the merge loop, so a client-supplied timestamp parameter is always overwritten
      // with the store time.
      storedParameterMap.put(SPECIAL_PARAMETER_TIMESTAMP, new String[] { sdf.format(currentDate)});

      // Putting the map back is needed for a new session, whose map is created above and not yet
      // in storage.
      parameterMapStorage.put(parameterSessionId, storedParameterMap);
	}
    
	public String getLineSeparator() 
	{
		return lineSeparator;
	}

	/**
	 * Changes only how fetched lines end; stored data is unaffected.
	 */
	public void setLineSeparator(String lineSeparator) 
	{
		this.lineSeparator = lineSeparator;
	}
}
