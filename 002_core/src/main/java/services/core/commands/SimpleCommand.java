/*
 * Contract of a dispatcher command: take the request's parameters and return a response carrying a
 * status.
 */
package services.core.commands;

/**
 *
 *  Description:  Base of the commands that the dispatcher servlet runs, one instance per registered name.
 *
 */
public abstract class SimpleCommand
{
	public abstract SimpleCommandResponse execute(SimpleCommandRequest commandRequest);
}
