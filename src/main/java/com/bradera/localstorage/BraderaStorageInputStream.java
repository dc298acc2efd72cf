/*
 * Reads a stored data item back one byte at a time from ChunkStorage. For each position it works
 * out the chunk index and the offset inside that chunk. The constructor opens a storage
 * transaction and resolves the key to a data id, and close() ends that transaction.
 */
package com.bradera.localstorage;

import com.bradera.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BraderaStorageInputStream extends InputStream{
	private static final String TAG = "BraderaStorageInputStream";
	private String mDataKey 			=	null;
	private int    mIndex 			=	0;
	private int	   mByteIndex		=	0;
	private ChunkStorage mChunkStorage		=	null;
	private int		mDataId				=	-1;
	private byte[]  mTempBuffer			=	new byte[ChunkStorage.MAX_CHUNK_SIZE];
	public BraderaStorageInputStream(ChunkStorage chunkStorage, String datakey) throws IOException, DataNotFoundException{
		this.mChunkStorage	=	chunkStorage;
		this.mDataKey				=	datakey;
		mChunkStorage.setBeginTransaction();
		this.mDataId				=	mChunkStorage.getDataId(this.mDataKey);
		if(mDataId == -1)
			throw new DataNotFoundException();
	}

	@Override
	public int read() throws IOException {
		// When the offset is 0, the position has reached a chunk boundary and the next chunk is
		// fetched by its index. For example, position 5121 is chunk 1, offset 1.
		int byteidx	 = mByteIndex%ChunkStorage.MAX_CHUNK_SIZE;
		int aBuffer = -1;
		if(	byteidx == 0 ){
			mIndex = mByteIndex/ChunkStorage.MAX_CHUNK_SIZE;
			mTempBuffer	= mChunkStorage.getChunk(mDataId, mIndex);
			if(mTempBuffer == null	||	mTempBuffer.length == 0 )
				return aBuffer;
		}
		// The last chunk can be shorter than MAX_CHUNK_SIZE. An offset past its length returns -1
		// without advancing the position, so every later read also returns -1.
		if(byteidx >= mTempBuffer.length){
			Log.d(TAG," Buffer = -1 ");
		}else{
			aBuffer = mTempBuffer[byteidx];
			mByteIndex++;
			// Masking turns the signed byte into 0–255, so only end of data returns -1.
			aBuffer &= 0xff;
		}
		return aBuffer;
	}
	
	public void close() throws IOException {
		mChunkStorage.setEndTransaction();
		super.close();
	}
}
