package com.tellaza.ecohatchery.databasemanager;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class FileManager {
	/**
	 * Function to create a directory if the directory does not exist
	 * 
	 * @return
	 */
	public boolean createDirectory(String filePath){
		// Locks on this instance, so only calls through the same FileManager wait for each other.
		synchronized (this) {
			boolean isSucess = true;

			File dirConn;
			try {

				/* Lets create the Directory */
				dirConn = new File(filePath);

				// Returns true when the directory already exists, and also when an exception is
				// caught and logged.
				if (!dirConn.exists()) {
					// Create Directory
					dirConn.mkdir();

					// Create the directory structure; it counts as made when mkdir above made it
					isSucess = dirConn.isDirectory() || dirConn.mkdirs();

					// Check for permessions
					dirConn.canRead();
					dirConn.canWrite();
				}

			} catch (Exception ex) {
				Log.e("Directory Creation Exception ", ":" + ex);
			}

			return isSucess;
		}
	}

	/**
	 * Function to create a file in a specified path
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public boolean createFile(String filePath, String fileName) {
		synchronized (this) {
			boolean isSuccess = false;
			try {
				// Path and name are joined as they are, so filePath must end with a separator.
				File test = new File(filePath + fileName);
				/*
				 * If the File already exists exit the function with return
				 * status as True
				 */
				if (test.exists()) {
					Log.e("File Already Exists ", " : " + filePath + fileName);
				} else {
					/* The File does not Exist so lets create a new File */
					isSuccess = test.createNewFile();
					
					// Check for permessions
					test.canWrite();
					test.canRead();

				}
				// True whenever no exception is thrown, even if the file already existed or
				// createNewFile returned false.
				isSuccess = true;
			} catch (FileNotFoundException e) {
				Log.e("FileNotFoundException in FileManager.createFile", ":"+ e.getMessage());
			} catch (Exception ex) {
				Log.e("Exception In File Creation :" + filePath + fileName,":" + ex);
				isSuccess = false;
			}

			return isSuccess;
		}
	}

}
