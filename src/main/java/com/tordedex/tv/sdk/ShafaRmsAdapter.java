/*
 * Stores key and value pairs, one per numbered record, in a ShafaRecordStore named
 * "ShafaSdkOrders", shared through getInstance. Each record is the key written with writeUTF,
 * followed by the value: a UTF string, an int, or an int length and that many bytes. Every read or
 * write opens the store, does its work and closes it again, so the metadata is written back after
 * each call. Readers skip the stored key without comparing it and return the value at the given
 * record id. matches is the only method that checks a key, comparing against the last key passed
 * in.
 */
package com.tordedex.tv.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

class ShafaRmsAdapter {
	private ShafaRecordStore db;
	/**
	 * Last key passed to a put or get call; matches compares against it.
	 */
	private String searchKey = null;
	private boolean stateOpen = false;
	private String dbName;
	private static ShafaRmsAdapter rms=new  ShafaRmsAdapter("ShafaSdkOrders");
	public ShafaRmsAdapter( String dbName) {
		 this.dbName=dbName;
	}
	
	public static ShafaRmsAdapter getInstance(){
		return rms;
	}
	
	/**
	 * Opens only when not already open, pairing with closeDb so each public call opens and closes
	 * the store once.
	 */
	private void openDb(){
		if (dbName != null && stateOpen != true) {
			openDB();
		}
	}
	private void closeDb(){
		if (stateOpen == true) {
			closeDB();
		}
	}

	/**
	 * Any exception is swallowed, leaving stateOpen false and db as it was, possibly null; callers
	 * then throw NullPointerException on a null db.
	 */
	public void openDB() {
		try {
			db = ShafaRecordStore.openRecordStore(
					dbName, true);
			stateOpen = true;
		} catch (Exception e) {
		}
	}

	public void closeDB() {
		try {
			db.closeRecordStore();
			stateOpen = false;
		} catch (Exception e) {
		}
	}

	public int getNumRecords() {
		openDb();
		// -1 is returned if the store could not be read.
		int i = -1;
		try {
			i = db.getNumRecords();
		} catch (Exception e) {
		}
		closeDb();
		return i;
	}
	public int getUsedSize() {
		int i = -1;
		openDb();
		try {
			i = db.getSize();
		} catch (Exception e) {
		}
		closeDb();
		return i;
	}
	public int getSizeAvailable() {
		openDb();
		int i = -1;
		closeDb();
		return i;
	}
	public String getDbName() {
		String name = null;
		try {
			name = db.getName();
		} catch (Exception e) {
		}
		return name;
	}

	public static String[] getAllDbNames() {
		return ShafaRecordStore.listRecordStores();
	}

	public static void deleteDB(String dbName) {
		try {
			ShafaRecordStore.deleteRecordStore(dbName);
		} catch (Exception e) {
		}
	}


	@SuppressWarnings("deprecation")
	public void put(String key, String value, int recordId) {
		openDb();
		searchKey = key;
		if (value == null || db == null) {
			throw new NullPointerException();
		}
		try {
			ByteArrayOutputStream callBout = new ByteArrayOutputStream();
			DataOutputStream callDout = new DataOutputStream(callBout);
			callDout.writeUTF(key);
			callDout.writeUTF(value);
			byte[] rec = callBout.toByteArray();

			// A null or empty record means the id is new, so it is added; otherwise the existing
			// file is overwritten in place.
			if (db.getRecord(recordId) == null
					|| db.getRecord(recordId).length == 0) {
				db.addRecord(rec, 0, rec.length,recordId);
			} else {
				db.getName();
				db.setRecord(recordId, rec, 0, rec.length);
			}
			callDout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}
	@SuppressWarnings("deprecation")
	public void put(String key, byte[] value, int recordId) {
		openDb();
		searchKey = key;
		if (value == null || db == null) {
				throw new NullPointerException();
		}
		
		try {
			ByteArrayOutputStream callBout = new ByteArrayOutputStream();
			DataOutputStream callDout = new DataOutputStream(callBout);
			callDout.writeUTF(key);
			// The length prefix lets getByteArray size its buffer. For example, 3 bytes under key
			// "k" give a 2-byte UTF length, 1 key byte, 4 length bytes and the 3 data bytes, 10 in
			// all.
			callDout.writeInt(value.length);
			callDout.write(value, 0, value.length);
			
			byte[] rec = callBout.toByteArray();
			
			if ( db.getRecord(recordId)==null || db.getRecord(recordId).length == 0) {
				db.addRecord(rec, 0, rec.length,recordId);
			} else {
				db.getName();
				db.setRecord(recordId, rec, 0, rec.length);
			}
			callDout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}
	@SuppressWarnings("deprecation")
	public void put(String key, int value, int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		}
		try {
			ByteArrayOutputStream callBout = new ByteArrayOutputStream();
			DataOutputStream callDout = new DataOutputStream(callBout);
			callDout.writeUTF(key);
			callDout.writeInt(value);
			byte[] rec = callBout.toByteArray();
			if (db.getRecord(recordId) == null
					|| db.getRecord(recordId).length == 0) {
				db.addRecord(rec, 0, rec.length, recordId);
			} else {
				db.getName();
				db.setRecord(recordId, rec, 0, rec.length);
			}
			callDout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}

	public String getString(String key, int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		}
		String findkey = null;
		try {
			if (db.getNumRecords() > 0) {
				byte[] data = db.getRecord(recordId);
				DataInputStream callDin = new DataInputStream(
						new ByteArrayInputStream(data));
				// The stored key is read only to move past it. findkey ends up holding the value,
				// and stays null when there are no records or the record cannot be read.
				key = callDin.readUTF();
				findkey = callDin.readUTF();
				callDin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		return findkey;
	}

	public byte[] getByteArray(String key, int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		}
		byte value[] = null;
		try {
			if (db.getNumRecords() > 0) {
				byte[] data = db.getRecord(recordId);
				DataInputStream callDin = new DataInputStream(
						new ByteArrayInputStream(data));
				key = callDin.readUTF();
				value = new byte[callDin.readInt()];
				int r = 0;
				// Reads loop until the buffer is full or the stream ends, leaving any unread tail
				// as zeros.
				while (r < value.length) {
					int r2 = callDin.read(value, r, value.length - r);
					if (r2 == -1) {
						break;
					}
					r += r2;
				}
				callDin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		return value;
	}

	public byte[] getByteArray(String key, int skip, int length, int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		}
		byte value[] = null;
		try {
			if (db.getNumRecords() > 0) {
				byte[] data = db.getRecord(recordId);
				DataInputStream callDin = new DataInputStream(
						new ByteArrayInputStream(data));
				key = callDin.readUTF();
				// The stored length is skipped, then skip bytes of data, and up to length bytes
				// are read; a shorter record leaves the rest zero.
				callDin.readInt();
				callDin.skip(skip);
				value = new byte[length];
				int r = 0;
				while (r < value.length) {
					int r2 = callDin.read(value, r, value.length - r);
					if (r2 == -1) {
						break;
					}
					r += r2;
				}
				callDin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		return value;
	}

	public int getDefaultInt(String key, int defaultvalue, int recordId) {
		openDb();
		searchKey = key;
		if (db == null) {
			throw new NullPointerException();
		}
		try {
			if (db.getNumRecords() > 0) {
				byte[] data = db.getRecord(recordId);
				DataInputStream callDin = new DataInputStream(
						new ByteArrayInputStream(data));
				key = callDin.readUTF();
				// A missing record gives a null array, which makes the stream constructor throw;
				// the catch then returns defaultvalue unchanged.
				defaultvalue = callDin.readInt();
				callDin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
		return defaultvalue;
	}

	public int getInt(String key, int recordId) {
		return getDefaultInt(key, 0, recordId);
	}

	public void remove(int recordId) {
		openDb();
		if (db == null) {
			throw new NullPointerException();
		}
		try {
			// deleteRecord shifts later records down, so each id above recordId drops by one.
			if (db.getNumRecords() > 0) {
				db.deleteRecord(recordId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();
	}

	public void removeAll() {
		openDb();
		if (db == null) {
			throw new NullPointerException();
		}
		try {
			// Once the files are gone, closeDb finds no config to rewrite, so the store stays
			// deleted until the next open recreates it.
			ShafaRecordStore.deleteRecordStore(dbName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDb();

	}

	public boolean matches(byte[] rec) {
		boolean m = false;
		if (searchKey != null) {
			try {
				DataInputStream callDin = new DataInputStream(
						new ByteArrayInputStream(rec));
				String key = callDin.readUTF();
				// Returns false when no key has been searched or rec cannot be parsed.
				m = searchKey.equals(key);
				callDin.close();
			} catch (Exception e) {
				System.err.println(e);
			}
		}
		return m;
	}
}
