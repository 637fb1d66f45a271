package javax.microedition.lcdui;

import java.util.Vector;

//! Test helper: the commands of a screen, pressed as the phone's soft keys press them.
public class SoftKeys
{
	public static Command find(Displayable screen, String label)
	{
		Vector commands = screen.getCommands();
		for(int i = 0; i < commands.size(); i++)
		{
			Command command = (Command)commands.elementAt(i);
			if(command.getLabel().equals(label))
				return command;
		}
		return null;
	}

	public static void press(Displayable screen, String label)
	{
		screen.getCommandListener().commandAction(find(screen, label), screen);
	}
}
