/*
 * Stores a java.util.Properties set in a private app file and reads it back, through one lazily
 * created instance. Both methods resolve the same path: a file named "configuration" inside the
 * private directory of that name. Whatever setProperties stores is therefore what getProperties
 * later loads.
 */
package com.valsavik.steven.unizao.global;

import android.content.Context;

import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.application.ApplicationCustomer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration {
	public static final String CONFIGURATION = "configuration";

	public static final int[] PROGRESS_COLORS = {R.color.colorRed, R.color.colorYellow};
	public static final String MESSAGE_USER_ID = "userId";
	public static final String COOKIE = "cookie";
	public static final String SP_NAME = "business_circle";

	private Configuration(){}

	private static Configuration sConfiguration;
	/**
	 * The instance is created on the first call and reused afterwards, and it holds no state of
	 * its own.
	 */
	public static Configuration getInstance(){
		if (sConfiguration == null){
			sConfiguration = new Configuration();
		}
		return sConfiguration;
	}

	public void setProperties(Properties properties){
		Context context = ApplicationCustomer.getInstance();
		File dir = context.getDir(CONFIGURATION, Context.MODE_PRIVATE);
		File file = new File(dir, CONFIGURATION);
		FileOutputStream outputStream = null;
		try{
			// Opening the stream truncates any earlier file, so each call replaces the whole
			// stored set instead of merging keys.
			outputStream = new FileOutputStream(file);
			properties.store(outputStream, null);
			outputStream.flush();
		}catch(IOException e){
			e.printStackTrace();
		}finally {
			if (outputStream != null){
				try{
					outputStream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	public Properties getProperties(){
		Properties properties = new Properties();
		Context context = ApplicationCustomer.getInstance();
		File dir = context.getDir(CONFIGURATION, Context.MODE_PRIVATE);
		FileInputStream inputStream = null;
		try{
			inputStream = new FileInputStream(dir.getPath() + File.separator + CONFIGURATION);
			properties.load(inputStream);
		}catch(IOException e){
			e.printStackTrace();
		}finally {
			if (inputStream != null){
				try{
					inputStream.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		return properties;
	}

}
