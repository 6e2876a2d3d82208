package com.eltanix.bf_core.data;

import android.content.Context;
import android.util.AtomicFile;

import com.eltanix.bf_core.debug.BFSDebug;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * A named store of Serializable values in a file of the app's private storage. Writes stay in
 * memory until flush(); a store of the same name opened later reads what was flushed.
 */
public class BFSSimpleSecureDataStore
{
	private final AtomicFile m_file;
	private HashMap<String, Object> m_data = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public BFSSimpleSecureDataStore(Context context, String name)
	{
		// getFileStreamPath puts the name in the app's private files directory. AtomicFile keeps
		// the last finished write readable while a new one is in progress.
		m_file = new AtomicFile(context.getFileStreamPath(name));
		try
		{
			ObjectInputStream in = new ObjectInputStream(m_file.openRead());
			try
			{
				m_data = (HashMap<String, Object>) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// Nothing flushed yet: the store starts empty.
		}
		catch (Exception e)
		{
			// A corrupt or unreadable file is logged and the store starts empty. The next flush
			// then replaces that file.
			BFSDebug.e("BFSSimpleSecureDataStore: unable to read " + name + ": " + e);
		}
	}

	public Object readObject(String key)
	{
		return m_data.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void writeObject(String key, Object value)
	{
		if (value == null)
		{
			m_data.remove(key);
		}
		else
		{
			m_data.put(key, value);
		}
	}

	public void flush()
	{
		FileOutputStream out = null;
		try
		{
			out = m_file.startWrite();
			ObjectOutputStream objectOut = new ObjectOutputStream(out);
			objectOut.writeObject(m_data);
			objectOut.flush();
			// finishWrite commits the new contents. Until this point, readers still get the
			// previous flush.
			m_file.finishWrite(out);
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSSimpleSecureDataStore: unable to write " + m_file.getBaseFile() + ": " + e);
			if (out != null)
			{
				// failWrite drops the partial file and keeps the previous flush. The map in memory
				// is unchanged, so a later flush can retry.
				m_file.failWrite(out);
			}
		}
	}

	/**
	 * The file is open only while it is read or flushed, so there is nothing left to release.
	 */
	public void close()
	{
	}
}
