import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

//! The ten best scores and their names, best first, kept in the record "HighScores".
public class HighScores
{
	private int[] scores = new int[10];
	private String[] names = new String[]{"", "", "", "", "", "", "", "", "", ""};

	//! Reads the stored table, or gives an empty one.
	public static HighScores loadHighScores()
	{
		HighScores table = new HighScores();
		byte[] data = SingleItemDB.load("HighScores");
		if(data != null)
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			try
			{
				for(int i = 0; i < 10; i++)
				{
					table.scores[i] = in.readInt();
					table.names[i] = in.readUTF();
				}
			}
			catch(Exception e) {}
		}
		return table;
	}

	//! A score enters the table only when it beats the tenth.
	public boolean isHighScore(int score)
	{
		return score > scores[9];
	}

	//! Puts the score in its place, drops the eleventh and saves the table.
	public void setHighScore(int score, String name)
	{
		int i = 9;
		for(; i > 0 && score > scores[i - 1]; i--)
		{
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[i] = score;
		names[i] = name;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(stream);
		try
		{
			for(i = 0; i < 10; i++)
			{
				out.writeInt(scores[i]);
				out.writeUTF(names[i]);
			}
			out.close();
		}
		catch(Exception e) {}
		SingleItemDB.save("HighScores", stream.toByteArray());
	}

	public int getScore(int rank)
	{
		return scores[rank];
	}

	public String getName(int rank)
	{
		return names[rank];
	}
}
