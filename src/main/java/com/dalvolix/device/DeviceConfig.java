/*
 * Holds three settings (device name, mode and package name) read from the first three UTF-8 lines
 * of a file. The defaults are kept when the file is missing. saveToTempFile writes them back in
 * the same line order, so a file it produces can be passed to the constructor. Mode is always one
 * of "@html", "@ria" or "@none".
 */
package com.dalvolix.device;

import com.dalvolix.util.FileUtil;
import com.dalvolix.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DeviceConfig {
	private String deviceName;
	private String packageName;
	private String mode;

	/**
	 * Lines are read in a fixed order: name, mode, package. Any failure is swallowed, and every
	 * setting not yet applied keeps its default.
	 */
	public DeviceConfig(File file) {
		this.deviceName = "LupiDevice";
		this.mode = "@none";
		this.packageName = "com.dalvolix.lupigaga";
		if (file != null && file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(file), "UTF-8"));
				setDeviceName(reader.readLine());
				setMode(reader.readLine());
				setPackageName(reader.readLine());
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException closeError) {
					}
				}
			} catch (Throwable th) {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				throw th;
			}
		}
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getMode() {
		return this.mode;
	}

	public void setMode(String mode) {
		// Matching ignores case, so "@HTML" is stored as "@html". Any other value, including an
		// empty line, becomes "@none". A null argument throws NullPointerException.
		if (mode.equalsIgnoreCase("@html")) {
			this.mode = "@html";
		} else if (mode.equalsIgnoreCase("@ria")) {
			this.mode = "@ria";
		} else {
			this.mode = "@none";
		}
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		// A null or whitespace-only value falls back to the default package.
		if (packageName == null || packageName.trim().equals("")) {
			this.packageName = "com.dalvolix.lupigaga";
		} else {
			this.packageName = packageName;
		}
	}

	public File saveToTempFile() {
		File file;
		Writer writer = null;
		try {
			file = FileUtil.createTempFile();
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(this.deviceName + "\n");
			writer.write(this.mode + "\n");
			writer.write(this.packageName + "\n");
			writer.close();
		} catch (Exception e) {
			IoUtils.closeQuietly(writer);
			// On any failure the caller gets null rather than an exception.
			file = null;
		}
		return file;
	}
}
