import javax.microedition.rms.RecordStore;

//! Keeps one item in a record store of its own name.
public class SingleItemDB
{
	//! Gives the stored item, or null when there is none.
	public static byte[] load(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	//! Replaces the stored item.
	public static void save(String name, byte[] data)
	{
		delete(name);
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void delete(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch(Exception e) {}
	}
}
