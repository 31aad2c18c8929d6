/*
 * Outcome of a command, built only through its three factories and never changed afterwards; the
 * dispatcher sends the result on SUCCESS and the message otherwise, so failures and missing
 * parameters carry no result.
 */
package services.core.commands;

import java.util.Arrays;

/**
 *
 *  Description:  The outcome of a command: a success with its result, a failure, or missing parameters.
 *
 */
public class SimpleCommandResponse
{
	public enum Status { SUCCESS, FAILURE, MISSING_PARAMETER }

	private Status status;
	private String message;
	private String result;

	private SimpleCommandResponse(Status status, String message, String result)
	{
		this.status = status;
		this.message = message;
		this.result = result;
	}

	public static SimpleCommandResponse createSuccessfulResponse(String message, String result)
	{
		return new SimpleCommandResponse(Status.SUCCESS, message, result);
	}

	public static SimpleCommandResponse createFailureResponse(String message)
	{
		return new SimpleCommandResponse(Status.FAILURE, message, null);
	}

	public static SimpleCommandResponse createMissingParameterResponse(String[] parameterNames)
	{
		// E.g. {"sessionId"} gives the message Missing required parameter(s): [sessionId].
		return new SimpleCommandResponse(Status.MISSING_PARAMETER, "Missing required parameter(s): " + Arrays.toString(parameterNames), null);
	}

	public Status getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public String getResult()
	{
		return result;
	}
}
