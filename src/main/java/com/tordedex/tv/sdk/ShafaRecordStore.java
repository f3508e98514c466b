/*
 * Keeps numbered byte records as files in a private app directory named "rms_" plus the store
 * name, taken from TVSDKClient.rmsActivity. Each record is a file "r" followed by its id, and a
 * "config" file holds the last-modified time, the record count and one size per record.
 * openRecordStore creates or loads that metadata into recordNum and the size list, and the record
 * methods change files and in-memory metadata together. closeRecordStore writes the metadata back,
 * so count and size changes persist only after it is called. Record ids count from 1, and id n's
 * size sits at index n - 1.
 */
package com.tordedex.tv.sdk;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

class ShafaRecordStore {

	/**
	 * Byte length of each record, in id order; getSize sums it and config stores it after the
	 * count.
	 */
	private Vector<Integer> size = new Vector<Integer>();
	private int recordNum = 0;
	private String recordName = "";
	private long lastModifiedTime = 0;
	private File mFile = null;
	/**
	 * -1 for a newly created store and 0 for an opened one; getNextRecordID builds on it.
	 */
	private int curId;
	private ShafaRecordStore() {
	}

	public String getName() {
		return recordName;
	}

	public static void deleteRecordStore(String recordName) {
		Activity app=TVSDKClient.rmsActivity;
		// getDir creates the directory if it is absent; the files inside are removed before the
		// directory itself.
		File Dir = app.getDir("rms_" + recordName,Activity.MODE_PRIVATE);
		if (Dir.exists()) {
			String[] l = Dir.list();
			for (int i = 0; i < l.length; i++) {
				File f = new File(Dir, l[i]);
				f.delete();
			}
			Dir.delete();
		}
	}

	public int getNextRecordID() {
		// With no records the result is curId + 1 (0 for a new store); otherwise it wraps by the
		// count, e.g. curId 0 with 3 records gives 1.
		return recordNum == 0 ? curId + 1 : (curId + 1) % recordNum;
	}

	public int getNumRecords() {
		return recordNum;
	}

	public void closeRecordStore() {
		File file = new File(mFile, "config");
		try {
			// Only an existing config is rewritten, so after deleteRecordStore removes it nothing
			// is recreated here.
			if (file.exists()) {
				FileOutputStream mydataoutputstrem = new FileOutputStream(file);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				DataOutputStream configout = new DataOutputStream(b);

				configout.writeLong(lastModifiedTime);
				configout.writeInt(recordNum);
				for (int j = 0; j < size.size(); j++) {
					configout.writeInt(size.elementAt(j).intValue());
				}
				mydataoutputstrem.write(b.toByteArray());
				mydataoutputstrem.close();
				b.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Files above the deleted id move down one, so ids stay contiguous: deleting 2 of 4 renames r3
	 * to r2 and r4 to r3. The deleted record's size, at index recordId - 1, goes with it.
	 */
	public void deleteRecord(int recordId) {
		File f = new File(mFile, "r" + Integer.toString(recordId));
		f.delete();
		for (int i = recordId + 1; i <= recordNum; i++) {
			File fold = new File(mFile, "r" + Integer.toString(i - 1));
			f = new File(mFile, "r" + Integer.toString(i));
			f.renameTo(fold);
		}
		size.remove(recordId - 1);
		lastModifiedTime = System.currentTimeMillis();
		recordNum--;
	}

	public int addRecord(byte[] data, int offset, int numBytes, int recordId) {
		// Throws IndexOutOfBoundsException when offset or numBytes is negative or greater than
		// data.length.
		if ((offset < 0) || (offset > data.length) || (numBytes < 0)
				|| (numBytes > data.length))
			throw new IndexOutOfBoundsException();
		// The count rises only once the record is written; the return value is the new count, not
		// recordId.
		File f = new File(mFile, "r" + Integer.toString(recordId));
		try {
			f.createNewFile();
			FileOutputStream mydataoutputstrem = new FileOutputStream(f);
			mydataoutputstrem.write(data, offset, numBytes);
			mydataoutputstrem.close();
			// The size is appended to the end of the list, so it lines up with recordId - 1 only
			// when ids are added in the order 1, 2, 3.
			size.add(new Integer(numBytes));
			recordNum++;
			lastModifiedTime = System.currentTimeMillis();

		} catch (IOException e) {
			// On a write failure the count and sizes stay as they were, and the old count is
			// returned.
			Log.e("addRecord", e.toString());
		}
		return recordNum;
	}

	public byte[] getRecord(int recordId) {
		byte[] myBytes = null;
		File f = new File(mFile, "r" + Integer.toString(recordId));
		if (f.exists()) {
			FileInputStream mydataFileInputstrem;
			try {
				mydataFileInputstrem = new FileInputStream(f);
				// The whole file is read in one call sized by available(); a missing file gives
				// null, which the adapter treats as no record.
				myBytes = new byte[mydataFileInputstrem.available()];
				mydataFileInputstrem.read(myBytes);
				mydataFileInputstrem.close();
			} catch (FileNotFoundException e) {
				Log.e("getRecord", e.toString());
			} catch (IOException e) {
				Log.e("getRecord", e.toString());
			}
		}
		return myBytes;
	}

	public int getRecord(int recordId, byte[] buffer, int offset) {
		int num = 0;
		// Ids outside 1..recordNum return 0 bytes read; otherwise a single read fills at most
		// buffer.length - offset bytes.
		if (recordId < 1 || recordId > recordNum) {
			return num;
		}

		File f = new File(mFile, "r" + Integer.toString(recordId));
		if (f.exists()) {
			FileInputStream mydataFileInputstrem;
			try {
				mydataFileInputstrem = new FileInputStream(f);
				num = mydataFileInputstrem.read(buffer, offset, (buffer.length - offset));
				mydataFileInputstrem.close();
			} catch (FileNotFoundException e) {
				Log.e("getRecord", e.toString());
			} catch (IOException e) {
				Log.e("getRecord", e.toString());
			}
		}
		return num;
	}

	public int getRecordSize(int recordId) {
		int n = size.size();
		if ((recordId < 1) || (recordId > n)) {
			return 0;
		} else {
			return size.elementAt(recordId - 1).intValue();
		}
	}

	public int getSize() {
		int totalsize = 0;
		if (size == null)
			throw (new NullPointerException());
		int n = size.size();
		for (int i = 0; i < n; i++) {
			totalsize += size.elementAt(i).intValue();
		}
		return totalsize;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) {
		if ((offset < 0) || (offset > newData.length) || (numBytes < 0)
				|| (numBytes > newData.length))
			throw new IndexOutOfBoundsException();

		File f = new File(mFile, "r" + Integer.toString(recordId));
		try {
			if (f.exists()) {
				FileOutputStream mydataoutputstrem = new FileOutputStream(f);
				mydataoutputstrem.write(newData, offset, numBytes);
				mydataoutputstrem.close();
			} else {
				// A missing record file is reported through the catch below, so nothing is written
				// and the size and time stay as they were.
				throw (new FileNotFoundException());
			}
			System.out.println("numBytes:" + numBytes + "|" + recordId);
			// The file is written for any existing id, but the size list only for ids it holds.
			if (recordId > 0 && recordId <= size.size()) {
				size.set(recordId - 1, new Integer(numBytes));
			}
			lastModifiedTime = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static ShafaRecordStore openRecordStore(String recordName,
			boolean createIfNecessary) {

		ShafaRecordStore Rs = new ShafaRecordStore();
		Activity app=TVSDKClient.rmsActivity;
		Rs.mFile = app.getDir("rms_" + recordName,Activity.MODE_PRIVATE);
		// An empty directory means there is no store yet. It is either created with a config
		// holding the time, a count of 0 and one extra zero int, or the directory is removed and
		// NullPointerException thrown.
		if (Rs.mFile.list().length == 0) {
			// 没有record
			if (createIfNecessary) {
				// 要创建record
				File f = new File(Rs.mFile, "config");
				Rs.recordName = recordName;
				Rs.recordNum = 0;
				Rs.curId = -1;
				Rs.lastModifiedTime = System.currentTimeMillis();
				try {
					f.createNewFile();
					FileOutputStream mydataoutputstrem = new FileOutputStream(f);
					ByteArrayOutputStream b = new ByteArrayOutputStream();
					DataOutputStream configout = new DataOutputStream(b);

					configout.writeLong(Rs.lastModifiedTime);
					configout.writeInt(Rs.recordNum);
					configout.writeInt(0);
					mydataoutputstrem.write(b.toByteArray());
					mydataoutputstrem.close();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Rs.mFile.delete();
				Log.w("openRecordStore", ("the RecordStore named" + recordName + "doesn't exist"));
				throw new NullPointerException();
			}
		} else {
			Rs.recordName = recordName;
			Rs.curId = 0;

			// Without a config file, an opened store keeps recordNum 0 and an empty size list.
			File f = new File(Rs.mFile, "config");
			if (f.exists()) {
				FileInputStream mydataFileInputstrem;
				try {
					mydataFileInputstrem = new FileInputStream(f);

					byte configBytes[] = new byte[mydataFileInputstrem.available()];
					mydataFileInputstrem.read(configBytes);

					ByteArrayInputStream bin = new ByteArrayInputStream(configBytes);
					DataInputStream configin = new DataInputStream(bin);

					Rs.lastModifiedTime = configin.readLong();
					Rs.recordNum = configin.readInt();
					// One size int is read per record; a config shorter than that ends in a logged
					// IOException that keeps the sizes read so far.
					for (int j = 0; j < Rs.recordNum; j++) {
						int size = configin.readInt();
						Rs.size.addElement(new Integer(size));
					}
					bin.close();

					mydataFileInputstrem.close();
				} catch (FileNotFoundException e) {
					Log.e("OpenRecordStore", e.toString());
				} catch (IOException e) {
					Log.e("OpenRecordStore", e.toString());
				}
			}
		}
		return Rs;
	}

	public static String[] listRecordStores() {
		return null;
	}

}
