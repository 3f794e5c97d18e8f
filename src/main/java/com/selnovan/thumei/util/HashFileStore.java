/*
 * Stores byte values in files named by the key's hash code, inside a "password" folder of the app
 * cache directory, and reads them back as bytes or text. init must run first to set that folder.
 * Every read and write resolves its file through fileFor.
 */
package com.selnovan.thumei.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class HashFileStore{
	/**
	 * Null until init runs; a File built with a null parent resolves the name as a bare relative
	 * path.
	 */
	private static File cacheDir;


	public static void init(Context context){
		// get cache dir and ensure it exists
		File cache = new File(context.getCacheDir(), "password");
		if (!cache.exists()) cache.mkdirs();
		cacheDir = cache;
	}

	/**
	 * Replaces any previous content of the key's file.
	 */
	public static void writeBytes(String key, byte[] value){
		File file = fileFor(key);

		FileOutputStream out = null;
		try{
			out = new FileOutputStream(file);
			out.write(value);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (out != null){
				try{
					out.flush();
					out.close();

				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Line terminators are dropped as lines are joined. A missing file or a read error gives null,
	 * and an empty file gives "".
	 */
	public static String readText(String key){
		File file = fileFor(key);
		String text = null;
		if (file.exists()){
			BufferedReader br = null;
			try{
				br = new BufferedReader(new FileReader(file));
				text = "";
				String line;
				while ((line = br.readLine()) != null){
					text += line;
				}

			}catch(IOException e){
				e.printStackTrace();
				text = null;
			}finally{
				if (br != null){
					try{
						br.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
		return text;
	}

	/**
	 * A missing file or any exception gives null; otherwise the result is an array the size of the
	 * file.
	 */
	public static byte[] readBytes(String key){
		byte[] value = null;
		RandomAccessFile raf = null;
		try{
			File file = fileFor(key);
			if (!file.exists()){ return value; }

			raf = new RandomAccessFile(file, "r");

			value = new byte[(int) raf.length()];
			raf.read(value);

		}catch(Exception e){
			e.printStackTrace();
			value = null;
		}finally{
			if (raf != null){
				try{
					raf.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	private static File fileFor(String key){
		// Keys with equal hashCode share a file: "Aa" and "BB" both hash to 2112, so writing one
		// overwrites the other. Negative hashes give names such as "-5".
		return new File(cacheDir, "" + key.hashCode());
	}
}
