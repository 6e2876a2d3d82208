package com.eltanix.bf_core.filesystem;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the application's assets.
 */
public class BFSAssetFile
{
	/**
	 * @return the whole asset as bytes, or null when there is no such asset.
	 */
	public static byte[] readContentsOfFile(String path)
	{
		try
		{
			// Any IOException gives null, not just a missing asset. A read error partway through
			// also drops the bytes read so far.
			InputStream input = ApplicationContext.getMainAssetManager().open(path);
			try
			{
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, count);
				}
				return output.toByteArray();
			}
			finally
			{
				input.close();
			}
		}
		catch (IOException e)
		{
			BFSDebug.i("BFSAssetFile.readContentsOfFile(): no asset " + path);
			return null;
		}
	}
}
