/*
 * Returns the properties of a file, given by path, as text, optionally narrowed by a name regex.
 * The request must carry propertyFilePath, and the optional propertyFilter defaults to ".*". Both
 * are passed to a PropertyFileSupport, which the constructor creates and the setter can replace.
 * Its string output becomes a successful response, and any exception becomes a failure response.
 */
package services.core.commands.state;

import services.core.commands.SimpleCommand;
import services.core.commands.SimpleCommandRequest;
import services.core.commands.SimpleCommandResponse;

public class FetchPropertiesFromFileCommand extends SimpleCommand 
   {	
     PropertyFileSupport propertyFileService = null;

     public FetchPropertiesFromFileCommand()
     {
    	 propertyFileService = new PropertyFileSupport();
     }
     
     /**
      *  Do the actual work for this command: read the properties file given by propertyFilePath 
      *  and return the properties whose names match the optional propertyFilter regex.
      */
    @Override
    public SimpleCommandResponse execute(SimpleCommandRequest commandRequest)
     {
       	//  List any required parameters to prevent running command without any required input.     	 
        String[] requiredParameters = {"propertyFilePath"};
        // A request without propertyFilePath is rejected here, before any file is read.
        if (!commandRequest.doesRequiredParametersExist(requiredParameters) )
          {
            return SimpleCommandResponse.createMissingParameterResponse(requiredParameters);
          } 
		
		String propertyFilePath = commandRequest.getSimpleValue("propertyFilePath");

		String propertyFilter=".*";
		String propertyFilterParameter = commandRequest.getSimpleValue("propertyFilter");
		// A blank or whitespace-only filter is treated as absent, leaving ".*".
		if(null != propertyFilterParameter && propertyFilterParameter.trim().length()>0)
		{
			propertyFilter = propertyFilterParameter;
		}
		
                  
        try 
          {
           // Whatever this call throws, including file errors, is caught below and its message
           // returned as the failure text.
           String result = propertyFileService.getPropertiesAsString(propertyFilePath, propertyFilter);
           return SimpleCommandResponse.createSuccessfulResponse("", result);
          }
        catch (Exception e)
          {
            e.printStackTrace(); 
            return SimpleCommandResponse.createFailureResponse(e.getMessage());
          }
     }


	public PropertyFileSupport getPropertyFileService() {
		return propertyFileService;
	}


	public void setPropertyFileService(PropertyFileSupport propertyFileService) {
		this.propertyFileService = propertyFileService;
	}

   }
