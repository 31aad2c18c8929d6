/*
 * On init, runs ApplicationFileSupport.init and then builds one command per init-param; on each
 * GET or POST it looks the command up by the path after the servlet mapping and turns its status
 * into HTTP: SUCCESS gives 200 with the result, MISSING_PARAMETER 400 and anything else 500, each
 * with the message, while an unknown name gives 404.
 */
package services.core.commands;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import services.core.internal.ApplicationFileSupport;

/**
 *
 *  Description:  Runs the commands named by its init-params (name = command class) on /services/<name>.
 *
 */
public class SimpleCommandDispatcherServlet extends HttpServlet
{
	/**
	 * Filled only in init and then read by every request thread; each command is one shared
	 * instance, so its execute may run concurrently.
	 */
	private Map<String, SimpleCommand> commands = new HashMap<String, SimpleCommand>();

	@Override
	public void init() throws ServletException
	{
		try
		{
			// The jars of APPLICATION_HOME/lib come first, so that command classes may come from them.
			new ApplicationFileSupport().init();
			Enumeration<?> names = getInitParameterNames();
			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				// A class that is missing or is no SimpleCommand throws here and becomes a
				// ServletException, so the servlet does not start.
				commands.put(name, (SimpleCommand) Class.forName(getInitParameter(name)).newInstance());
			}
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String pathInfo = request.getPathInfo();
		// Path info /httpParameterStorage gives the key httpParameterStorage; no path info, or a
		// name not registered, leads to 404.
		SimpleCommand command = null == pathInfo ? null : commands.get(pathInfo.substring(1));
		String body;
		if (null == command)
		{
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			body = "No such service: " + pathInfo;
		}
		else
		{
			SimpleCommandResponse commandResponse = command.execute(new SimpleCommandRequest((Map<String, String[]>) request.getParameterMap()));
			switch (commandResponse.getStatus())
			{
				case SUCCESS:
					body = commandResponse.getResult();
					break;
				case MISSING_PARAMETER:
					response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					body = commandResponse.getMessage();
					break;
				default:
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					body = commandResponse.getMessage();
			}
		}
		response.setContentType("text/plain; charset=UTF-8");
		// A null result or message is written as an empty body.
		response.getWriter().write(null == body ? "" : body);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// POST parameters reach commands the same way as GET ones.
		doGet(request, response);
	}
}
