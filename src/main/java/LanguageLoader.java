import java.io.ByteArrayOutputStream;
import java.io.InputStream;

//! Reads the strings of the device's language from /lang/xx.txt.
public class LanguageLoader
{
	/**
	 * Gives the first count lines of the UTF-8 file for the first two letters of
	 * microedition.locale, or null where there is no locale, no file or fewer lines.
	 */
	public String[] ReadLangFile(int count)
	{
		String locale = System.getProperty("microedition.locale");
		if(locale == null || locale.length() < 2)
			return null;
		try
		{
			InputStream in = getClass().getResourceAsStream("/lang/" + locale.substring(0, 2) + ".txt");
			if(in == null)
				return null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for(int b = in.read(); b != -1; b = in.read())
				bytes.write(b);
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");

			String[] lines = new String[count];
			int start = 0;
			for(int i = 0; i < count; i++)
			{
				if(start >= text.length())
					return null;
				int end = text.indexOf('\n', start);
				if(end < 0)
					end = text.length();
				lines[i] = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
				start = end + 1;
			}
			return lines;
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
