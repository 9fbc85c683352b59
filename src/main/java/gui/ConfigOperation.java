/*
 * Keeps key/value settings in one static Properties object backed by config.properties in the
 * working directory. init and get load the file into it, while update and delete change the map
 * and then rewrite the whole file. Since p is static, all instances share the same data. I/O
 * errors are printed and not rethrown.
 */
package gui;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class ConfigOperation {

	/**
	 * Shared by every instance, so a change made through one instance is seen by all of them.
	 */
	public final static Properties p = new Properties();
	public final static String path = "config.properties";
	/**
	 * 读取配置文件
	 */
	public void init() {
		try (FileInputStream inputStream = new FileInputStream(path)) {
			p.load(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据key读取value
	 * @param key
	 * @return
	 */
	public String get(String key) {
		try (FileInputStream s = new FileInputStream(path)) {
			// load merges file entries into the existing map without clearing it, so a key removed
			// from the file by hand stays in memory.
			p.load(s);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the key is in neither the file nor memory.
		return p.getProperty(key);
	}
	
	/**
	 * 更新properties文件的键值对 如果该主键已经存在，更新该主键的值；如果该主键不存在，则插件一对键值
	 */
	public void update(String key, String value) {
		p.setProperty(key, value);
		FileOutputStream oFile = null;
		try {
			oFile = new FileOutputStream(path);
			// store writes the full in-memory map, replacing the file's previous contents.
			p.store(oFile, "");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oFile != null) {
					oFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除
	 */
	public void delete(String key) {
		// Removing a missing key still rewrites the file.
		p.remove(key);
		FileOutputStream oFile = null;
		try {
			oFile = new FileOutputStream(path);
			p.store(oFile, "");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oFile != null) {
					oFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 列出这个属性文件中的所有键值对
	 */
	@SuppressWarnings("unchecked")
	public void list() {
		// Prints only what is in memory, so init or get must run first for the file's entries to
		// appear; main calls init first.
		Enumeration<?> en = p.propertyNames();
		while (en.hasMoreElements()) {
			String strKey = (String)en.nextElement();
			String strValue = p.getProperty(strKey);
			System.out.println(strKey + "=" + strValue);
		}
	}

	// 测试
	
	 public static void main(String[] args) { 
		 ConfigOperation config =  new ConfigOperation(); config.init();
		 config.list(); 
	}
}
