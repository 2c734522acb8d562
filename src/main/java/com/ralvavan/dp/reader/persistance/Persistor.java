/*
 * Keeps a set of named string-to-string maps in a JSON file called ".readerpersistence" inside a
 * folder path. initialize() sets the folder and loads the file, and save() writes all the maps
 * back in one go. In between, addEntry and getEntry work only on the in-memory maps. The typed
 * getEntry turns stored strings into Integer, Float, Double or Boolean through a static table of
 * converters, picked by the runtime class of the default value. A shared instance can be obtained
 * through getInstance(), and releaseInstance() saves it before dropping it.
 */
package com.ralvavan.dp.reader.persistance;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class Persistor
{
	private static Persistor _instance;

	/**
	 * The converters are chosen by the exact boxed class. For any class not listed here,
	 * getStringConverter returns null.
	 */
	private static HashMap<Class<?>, StringConverter<?>> _converterMap = new HashMap<Class<?>, StringConverter<?>>()
	{
		{
			put(Integer.class, new StringConverter<Integer>()
			{
				@Override
				public Integer convert(String stringToConvert, Integer fallbackValue)
				{
					Integer result;

					try
					{
						// For example, "12" gives 12. Text such as "abc" throws, and the fallback
						// value is returned instead.
						result = Integer.parseInt(stringToConvert);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						result = fallbackValue;
					}

					return result;
				}
			});

			put(Float.class, new StringConverter<Float>()
			{
				@Override
				public Float convert(String stringToConvert, Float fallbackValue)
				{
					Float result;

					try
					{
						result = Float.parseFloat(stringToConvert);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						result = fallbackValue;
					}

					return result;
				}
			});

			put(Double.class, new StringConverter<Double>()
			{
				@Override
				public Double convert(String stringToConvert, Double fallbackValue)
				{
					Double result;

					try
					{
						result = Double.parseDouble(stringToConvert);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						result = fallbackValue;
					}

					return result;
				}
			});

			put(Boolean.class, new StringConverter<Boolean>()
			{
				@Override
				public Boolean convert(String stringToConvert, Boolean fallbackValue)
				{
					Boolean result;

					try
					{
						result = Boolean.parseBoolean(stringToConvert);
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
						result = fallbackValue;
					}

					return result;
				}
			});
		}
	};

	private Map<String, Map<String, String>> _entries = new HashMap<String, Map<String, String>>();

	private String _filePath;

	public interface StringConverter<T>
	{
		public T convert(String stringToConvert, T fallbackValue);
	}

	public Persistor()
	{
	}

	public Persistor(String path)
	{
		this();
		initialize(path);
	}

	/**
	 * This instance is created without a path, so it has no file until initialize() is called on
	 * it.
	 */
	public static Persistor getInstance()
	{
		if (_instance == null)
		{
			_instance = new Persistor();
		}
		return _instance;
	}

	public static void releaseInstance()
	{
		if (_instance != null)
		{
			_instance.save();
		}
		_instance = null;
	}

	public static <T> StringConverter<T> getStringConverter(Class<T> clazz)
	{
		StringConverter<T> result = null;

		if (_converterMap.containsKey(clazz))
		{
			result = (StringConverter<T>)_converterMap.get(clazz);
		}

		return result;
	}

	public void initialize(String path)
	{
		File thisFile = null;
		File otherFile = null;

		// Paths are compared as File objects, and a reload happens only when the new path points
		// somewhere else. If there is no path yet, the first one given is stored and loaded. If
		// the path given is empty or the same, nothing changes.
		if (!TextUtils.isEmpty(_filePath) && !TextUtils.isEmpty(path))
		{
			thisFile = new File(_filePath);
			otherFile = new File(path);

			if (!thisFile.equals(otherFile))
			{
				_filePath = path;
				load();
			}
		}
		else if (_filePath == null)
		{
			_filePath = path;
			load();
		}
	}

	protected void load()
	{
		File file = new File(_filePath + File.separator + ".readerpersistence");

		if (file.exists())
		{
			StringBuilder sb = new StringBuilder();
			String line = null;
			FileInputStream inStream = null;

			try
			{
				inStream = new FileInputStream(file);

				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF8"));
				// The lines are joined without line breaks. JSON does not need them, but it also
				// means text is read line by line rather than as raw bytes.
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
				reader.close();

				Gson gson = new Gson();
				// Gson decodes into a raw HashMap, so the nested maps and their values are
				// whatever types Gson produces for the JSON.
				Map<String, Map<String, String>> entries = gson.fromJson(sb.toString(), HashMap.class);
				
				if (entries != null)
					_entries = entries;
			}
			catch (Exception e)
			{
				// A file that cannot be read or parsed is deleted, and the maps start out empty,
				// so the next save() writes a new file.
				file.delete();
				e.printStackTrace();
				Log.w("EntriesPersistor", "Problem when load JSON in .readerpersistence file.");
				_entries = new HashMap<String, Map<String, String>>();

			}
			finally
			{
				try
				{
					if (inStream != null)
					{
						inStream.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			_entries = new HashMap<String, Map<String, String>>();
		}
	}

	/**
	 * The whole file is rewritten from _entries each time. Without a path, nothing is written.
	 */
	public void save()
	{
		Gson gson = new Gson();
		String json = gson.toJson(_entries);

		if (!TextUtils.isEmpty(_filePath))
		{
			File file = new File(_filePath + File.separator + ".readerpersistence");
			File folder = new File(_filePath + File.separator);
			// A plain file standing where the folder should be is deleted so that mkdirs() can
			// create the folder.
			if (!folder.isDirectory())
				folder.delete();
			folder.mkdirs();

			try
			{
				if (!file.exists())
				{
					file.createNewFile();
				}

				FileOutputStream outStream = new FileOutputStream(file, false);
				OutputStreamWriter writerOut = new OutputStreamWriter(outStream, "UTF8");

				writerOut.write(json);

				outStream.flush();
				writerOut.flush();

				outStream.close();
				writerOut.close();

			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void addEntry(String id, Map<String, String> entry)
	{
		_entries.put(id, entry);
	}

	public Map<String, String> getEntry(String key)
	{
		return _entries.get(key);
	}

	/**
	 * defaultValue must not be null, because its class picks the converter. For example, a default
	 * of 1.0f with a stored "2.5" returns 2.5f. A String default returns the stored text as it is.
	 * A type with no converter, or a missing id or key, returns the default.
	 */
	public <T> T getEntry(String id, String key, T defaultValue)
	{
		T value = defaultValue;

		Map<String, String> entry = getEntry(id);
		if (entry != null)
		{
			Object obj = entry.get(key);

			if (obj != null)
			{
				if (!defaultValue.getClass().equals(String.class))
				{
					StringConverter<T> stringConverter = (StringConverter<T>)getStringConverter(defaultValue.getClass());

					if (stringConverter != null)
					{
						value = stringConverter.convert((String)obj, defaultValue);
					}
				}
				else
				{
					value = (T)obj;
				}
			}
		}

		return value;
	}

	public String getPersistanceFolderPath()
	{
		// mkdir() creates only the last folder, so _filePath must already exist for the folder to
		// be made.
		File persistanceFolder = new File(_filePath + File.separator + ".AFDPPersistance" + File.separator);
		if (!persistanceFolder.exists())
		{
			persistanceFolder.mkdir();
		}
		return persistanceFolder.getAbsolutePath();
	}
}
