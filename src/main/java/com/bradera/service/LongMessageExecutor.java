/*
 * Splits a long text message into UTF-8 blocks of at most 900 bytes, wraps each block as a JSON
 * string with sequence, block, block_count and message, and reassembles incoming blocks on the
 * receiving side. The sending path needs the two-argument constructor, which encodes the text and
 * counts the blocks; createJSONMessage or createJSONMessageByte then cut the same bytes and also
 * save the full text. The receiving path, concateJSONMessage, stores each block in its own file
 * beside a JSON index file named by the sequence. Once every block has arrived, it joins them in
 * block order into that same file, and all these files share one text directory.
 */
package com.bradera.service;

import android.os.Environment;
import android.util.SparseArray;

import com.bradera.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LongMessageExecutor {

	private static final String TAG = "LongMessageExecutor";
	public static final int LONG_MESSAGE_CHAR_PREVIEW = 210;
	private String mMessage = null;
	private int mTotalBlock = 0;
	private int mBlockNum = 0;
	private long mSequence = 0;
	/**
	 * Upper bound in bytes, not characters, for one block; nextBlockEnd may cut a block a few
	 * bytes shorter to keep a character whole.
	 */
	private int charthreshold = 900;
	/**
	 * Set only by the two-argument constructor; nextBlockEnd and both createJSONMessage variants
	 * read it.
	 */
	byte[] utf8Bytes = null;

	/**
	 * Leaves mMessage and utf8Bytes null, so only the receiving and static methods can be used;
	 * saveSentLongMessageToFile and the createJSONMessage variants need the other constructor.
	 */
	public LongMessageExecutor(){
		
	}
	
	public LongMessageExecutor(String longmessage,long sequence){
		Log.d(TAG,"LongMessageExecutor:"+sequence);
		mMessage = longmessage;
		mSequence = sequence;
		try {
			// A null longmessage throws NullPointerException here, before the null check below is
			// reached.
			utf8Bytes = mMessage.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG,"UNSUPORTED ENCODING: SEE LOG!!!");
			e.printStackTrace();
		}
		if(mMessage != null){
			// Blocks hold at most charthreshold bytes and end on a character boundary: 2000 ASCII
			// bytes give 3 blocks of 900, 900 and 200 bytes. An empty message gives 0 blocks.
			mTotalBlock = 0;
			// Walks the same block boundaries that createJSONMessage later cuts, so mTotalBlock
			// matches the number of JSON strings produced.
			for(int start = 0; start < utf8Bytes.length; start = nextBlockEnd(start)){
				mTotalBlock++;
			}
		}
	}
	
	// end of the block starting at start, moved back so a UTF-8 character is never split
	private int nextBlockEnd(int start){
		int end = start + charthreshold;
		// When the remaining bytes fit in one block, the block runs to the end of the array and no
		// boundary check is needed.
		if(end >= utf8Bytes.length){
			return utf8Bytes.length;
		}
		// Bytes of the form 10xxxxxx are UTF-8 continuation bytes, so the end steps back until it
		// sits on a lead byte. Example: a 3-byte character at 898 to 900 gives end 900, then 899,
		// then 898, so the block holds bytes 0 to 897.
		while(end > start && (utf8Bytes[end] & 0xC0) == 0x80){
			end--;
		}
		return end;
	}
	
	/**
	 * Writes the whole message to the text directory under the sequence as its file name. Write
	 * errors are only printed, so the returned path is the same whether or not the file was
	 * written.
	 */
	public String saveSentLongMessageToFile() {
        FileOutputStream fos;
		
			try {
				fos = new FileOutputStream(getTextDirPath() + mSequence);
				fos.write(mMessage.getBytes("UTF-8"));
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		return getTextDirPath() + mSequence;
	}
	
	/**
	 * Returns one JSON string per block. Each string carries the sequence, a 1-based block number,
	 * the total block count and that block's text decoded back from its bytes.
	 */
	public ArrayList<String> createJSONMessage(){
		ArrayList<String> jsonResult = new ArrayList<String>();
		int charstart = 0;
		int charend = 0;
		// Every call rewrites the full-text file as a side effect before any block is built.
		saveSentLongMessageToFile();
		for(int i=0;i<mTotalBlock;i++){
			// Each block starts where the previous one ended, so the blocks cover the byte array
			// with no gaps or overlaps.
			charstart = charend;
			// The last block always runs to the end of the array. Example: 2000 ASCII bytes give
			// block 3 covering bytes 1800 to 1999.
			if((i+1) == mTotalBlock){
				charend = utf8Bytes.length;
			}else{
				charend = nextBlockEnd(charstart);
			}
			byte[] result = new byte[charend-charstart];
			int k= 0;
			for(int j =charstart;j<charend;j++){
				result[k] = utf8Bytes[j];
				k++;
			}
			
			JSONObject jobejct= new JSONObject();
			try {
				jobejct.put("sequence", mSequence);
				jobejct.put("block",i+1);
				jobejct.put("block_count",mTotalBlock);
				try {
					jobejct.put("message",new String(result,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// Falls back to the platform default charset if UTF-8 is reported unsupported.
					jobejct.put("message",new String(result));
					e.printStackTrace();
				}
				jsonResult.add(jobejct.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return jsonResult;
	}
	
	/**
	 * Same blocks as createJSONMessage, but each JSON text is returned as UTF-8 bytes. Here an
	 * encoding failure leaves that block out instead of falling back.
	 */
	public ArrayList<byte[]> createJSONMessageByte(){
		ArrayList<byte[]> jsonResult = new ArrayList<byte[]>();
		int charstart = 0;
		int charend = 0;
		saveSentLongMessageToFile();
		for(int i=0;i<mTotalBlock;i++){
			charstart = charend;
			if((i+1) == mTotalBlock){
				charend = utf8Bytes.length;
			}else{
				charend = nextBlockEnd(charstart);
			}
			byte[] result = new byte[charend-charstart];
			int k= 0;
			for(int j =charstart;j<charend;j++){
				result[k] = utf8Bytes[j];
				k++;
			}
			
			JSONObject jobejct= new JSONObject();
			try {
				jobejct.put("sequence", mSequence);
				jobejct.put("block",i+1);
				jobejct.put("block_count",mTotalBlock);
				try {
					jobejct.put("message",new String(result,"UTF-8"));
					jsonResult.add(jobejct.toString().getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return jsonResult;
	}
	
	public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop keeps filling from offset until the
        // array is full or read returns -1 at end of file.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
	
	// reads a stored block and removes its file; empty if the block is missing
	private String readMessageBlockFile(String sequence,int block) throws IOException{
		String fileTemp = "";
		
		if((new File(getTextDirPath()+sequence+"."+block)).exists()){
			byte[] readdata = getBytesFromFile(new File(getTextDirPath()+sequence+"."+block));
			fileTemp = new String(readdata,"UTF-8");
			(new File(getTextDirPath()+sequence+"."+block)).delete();
		}
		
		return fileTemp;
	}
	
	/**
	 * Compares canonical paths, so the name is accepted only if it resolves to a direct child of
	 * the text directory. Example: "123" passes, while "../123" or "a/123" resolve elsewhere and
	 * return false.
	 */
	private static boolean isInTextDir(String name) throws IOException{
		File base = new File(getTextDirPath()).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return base.equals(target.getParentFile());
	}
	
	/**
	 * Overwrites any existing file for the same sequence and block.
	 */
	private void saveToMessageBlockFile(String message,String sequence,int block) throws IOException{
		FileOutputStream fos = new FileOutputStream(getTextDirPath()+sequence+"."+block);
		fos.write(message.getBytes("UTF-8"));
		fos.flush();
		fos.close();
	}
	
	/**
	 * Returns the path of the assembled text once all blocks are present. It returns null while
	 * blocks are still missing, for a repeated block, for a sequence outside the text directory,
	 * or after a JSON or file error.
	 */
	public String concateJSONMessage(String jsonMessages){// return file location if message complete
		String messageResult = null;
		String fileTemp = null;
		String messagePath = null;
		JSONObject jsonSource;
		try{
			jsonSource = new JSONObject(jsonMessages);
			String sequence = jsonSource.getString("sequence");
			if(!isInTextDir(sequence)){
				return null;
			}
			// The index file is written as a single line, so reading the first line gets the whole
			// JSON array.
			if((new File(getTextDirPath()+sequence)).exists()){
			//load from file:
				BufferedReader in = new BufferedReader(new FileReader(getTextDirPath()+sequence)); 
				fileTemp = in.readLine();
				in.close();
			}
			JSONObject jsonToSave = new JSONObject();
			JSONArray arrayToSave = new JSONArray();
			
			if(fileTemp != null){//cached files exists on disk;
				JSONArray arraySource = new JSONArray(fileTemp);
				int arraysource_len = arraySource.length();
				for(int i= 0; i< arraysource_len;i++){
					// A block already recorded is ignored entirely: nothing is written and null is
					// returned.
					if(arraySource.getJSONObject(i).getInt("block") == jsonSource.getInt("block")){//message block exists on saved cache
						return null;
					}
					arrayToSave.put(arraySource.getJSONObject(i));
				}
				int block = jsonSource.getInt("block");
				saveToMessageBlockFile(jsonSource.getString("message"),sequence,block);
				// Index entries hold only block and block_count; the text itself stays in the
				// block's own file.
				jsonToSave.put("block_count", jsonSource.getInt("block_count"));
				jsonToSave.put("block", block);
				arrayToSave.put(jsonToSave);
				// Completion is judged by the entry count matching the incoming block_count.
				// Example: with block_count 3 and blocks 1 and 3 stored, the arrival of block 2
				// makes 3 entries and the message is complete.
				if(arrayToSave.length() == jsonSource.getInt("block_count")){//complete already;
					int arraytosave_len = arrayToSave.length();
					// Reads blocks 1 to n in numeric order whatever their arrival order. Each read
					// deletes its block file, and a missing file adds an empty string.
					for(int i=0;i<arraytosave_len;i++){
						if(messageResult == null){
							messageResult = readMessageBlockFile(sequence,i+1);
						}else{
							messageResult = messageResult + readMessageBlockFile(sequence,i+1);
						}
					}
					// Overwrites the index with the joined text, so the same path that held the
					// index now holds the finished message.
					FileOutputStream fos = new FileOutputStream(getTextDirPath()+sequence);
					fos.write(messageResult.getBytes("UTF-8"));
					fos.flush();
					fos.close();
					messagePath = getTextDirPath()+sequence;
				}else{
					File file = new File(getTextDirPath()+sequence);
					BufferedWriter buf = new BufferedWriter(new FileWriter(file,false));
					buf.append(arrayToSave.toString());
					buf.newLine();
					buf.flush();
					buf.close();
				}
			}else{// file not created yet on cache....
				int block = jsonSource.getInt("block");
				saveToMessageBlockFile(jsonSource.getString("message"),sequence,block);
				// getString stores block_count as text here. This is harmless because only the
				// count in the incoming JSON is compared later.
				jsonToSave.put("block_count", jsonSource.getString("block_count"));
				jsonToSave.put("block", block);
				arrayToSave.put(jsonToSave);
				
				File file = new File(getTextDirPath()+sequence);
				
				BufferedWriter buf = new BufferedWriter(new FileWriter(file,false));
				buf.append(arrayToSave.toString());
				buf.newLine();
				buf.flush();
				buf.close();
				// A one-block message is complete on its first arrival, so the index just written
				// is replaced by the text at once.
				if(jsonSource.getInt("block_count") == 1){//complete already;
					messageResult = readMessageBlockFile(sequence,block);
					FileOutputStream fos = new FileOutputStream(getTextDirPath()+sequence);
					fos.write(messageResult.getBytes("UTF-8"));
					fos.flush();
					fos.close();
					messagePath = getTextDirPath()+sequence;
				}
			}
		} catch (JSONException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		
		return messagePath;
	}
	
	/**
	 * A variant of concateJSONMessage that keeps each block's text inside the index entries and
	 * returns the joined text itself, not a path. Like concateJSONMessage, it returns null while
	 * incomplete, on a repeated block or on error.
	 */
	public String concateJSONMessage_(String jsonMessages){
		String messageResult = null;
		String fileTemp = null;
		JSONObject jsonSource;
		try {
			jsonSource = new JSONObject(jsonMessages);
			
			String sequence = jsonSource.getString("sequence");
			if(!isInTextDir(sequence)){
				return null;
			}
			
			if((new File(getTextDirPath()+sequence)).exists()){
			//load from file:
				BufferedReader in = new BufferedReader(new FileReader(getTextDirPath()+sequence)); 
				fileTemp = in.readLine();
				in.close();
			}
			
			JSONObject jsonToSave = new JSONObject();
			JSONArray arrayToSave = new JSONArray();
			
			if(fileTemp != null){//cached files exists on disk;
				JSONArray arraySource = new JSONArray(fileTemp);
				int arraysource_len = arraySource.length();
				for(int i= 0; i< arraysource_len;i++){
					if(arraySource.getJSONObject(i).getInt("block") == jsonSource.getInt("block")){//message block exists on saved cache
						return null;
					}
					arrayToSave.put(arraySource.getJSONObject(i));
				}
				jsonToSave.put("message", jsonSource.getString("message"));
				jsonToSave.put("block_count", jsonSource.getInt("block_count"));
				jsonToSave.put("block", jsonSource.getInt("block"));
				arrayToSave.put(jsonToSave);
				
				if(arrayToSave.length() == jsonSource.getInt("block_count")){//complete already;
					// SparseArray keys the texts by block number, and the loop below reads keys 1
					// to size. This orders the pieces correctly as long as blocks are numbered 1
					// to n.
					SparseArray<String> messageMap = new SparseArray<String>();
					int arraytosave_len = arrayToSave.length();
					for(int i=0;i<arraytosave_len;i++){
						Log.d(TAG,"put = "+arrayToSave.getJSONObject(i).getString("message"));
						messageMap.put(arrayToSave.getJSONObject(i).getInt("block"), arrayToSave.getJSONObject(i).getString("message"));
					}
					int messagemap_size = messageMap.size();
					for(int i=1;i<=messagemap_size;i++){
						Log.d(TAG,"write = "+messageMap.get(i));
						if(messageResult == null){
							messageResult = messageMap.get(i);
						}else{
							messageResult = messageResult + messageMap.get(i);
						}
					}
					
					File file = new File(getTextDirPath()+sequence);
					BufferedWriter buf = new BufferedWriter(new FileWriter(file,false));
					buf.append(messageResult);
					buf.newLine();
					buf.flush();
					buf.close();
					(new File(getTextDirPath()+sequence)).delete();
				}else{
					File file = new File(getTextDirPath()+sequence);
					BufferedWriter buf = new BufferedWriter(new FileWriter(file,false));
					buf.append(arrayToSave.toString());
					buf.newLine();
					buf.flush();
					buf.close();
				}
			}else{// file not created yet on cache....
				jsonToSave.put("message", jsonSource.getString("message"));
				jsonToSave.put("block_count", jsonSource.getString("block_count"));
				// block is stored as a string in this branch; the getInt comparison on the next
				// call still reads it, because org.json converts numeric strings.
				jsonToSave.put("block", jsonSource.getString("block"));
				arrayToSave.put(jsonToSave);
				
				File file = new File(getTextDirPath()+sequence);
				BufferedWriter buf = new BufferedWriter(new FileWriter(file,false));
				buf.append(arrayToSave.toString());
				buf.newLine();
				buf.flush();
				buf.close();
				// For a single block, the text comes straight from the incoming JSON and the index
				// file just written is removed.
				if(jsonSource.getInt("block_count") == 1){//complete already;
					messageResult = jsonSource.getString("message");
					file.delete();
				}
			}
		} catch (JSONException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.d(TAG,e.getMessage());
			e.printStackTrace();
		}
		return messageResult;
	}
	
	/**
	 * Resolved once at class load from the external storage root; every file path in this class is
	 * built on it.
	 */
	public final static String mParentPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.obbenex.paytrenmessenger";
	
	/**
	 * Creates the directory on every call and ignores whether that succeeded. The returned path
	 * ends in a slash so callers can append a file name directly.
	 */
	public static String getTextDirPath(){
		File folder =  new File(mParentPath + "/text/");
		folder.mkdirs();
		return mParentPath + "/text/";
	}
	
	/**
	 * Removes only the full-text file for the sequence, not any leftover block files.
	 */
	public static void deleteLongMessage(long sequence){
		File filetodel = new File(mParentPath + "/text/" + String.valueOf(sequence));
		if(filetodel.exists()) {
			filetodel.delete();
		}
	}
	
	/**
	 * Joins all lines with "\n", so a trailing newline is dropped: "a\nb\n" becomes "a\nb". It
	 * returns null if the file is missing or empty, and reads with the default charset.
	 */
	public static String getLongMessage(long sequence){
		
		BufferedReader in;
		String message = null;
		try {
			in = new BufferedReader(new FileReader(getTextDirPath()+String.valueOf(sequence)));
			String strLine;
			while ((strLine = in.readLine()) != null) {
				if(message == null){
					message = strLine;
				}else{
					message = message + "\n" + strLine;	
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return message;
	}
	
}
