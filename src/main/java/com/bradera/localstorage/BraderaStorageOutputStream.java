package com.bradera.localstorage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes one item as fixed-size chunks of MAX_CHUNK_SIZE bytes. The trimmed tail and the total
 * size are only stored by flush().
 */
public class BraderaStorageOutputStream extends OutputStream {
	private static final String TAG = "BraderaStorageOutputStream";
	private String mDataKey 			=	null;
	private int    mIndex 			=	0;
	private ChunkStorage mChunkStorage		=	null;
	private int		mDataId					=	-1;
	private int		mByteIndex				=	0;
	private byte[]  mTempBuffer			=	new byte[ChunkStorage.MAX_CHUNK_SIZE];
	public BraderaStorageOutputStream(ChunkStorage chunkStorage, String datakey,boolean overwrite) throws IOException{
		this.mChunkStorage	=	chunkStorage;
		this.mDataKey = datakey;
		mChunkStorage.setBeginTransaction();
		int aDataId = mChunkStorage.getDataId(this.mDataKey);
		// An existing key is an error unless overwrite is set. With overwrite, its chunks and data
		// row are removed first.
		if( aDataId != -1 ){
			if( overwrite == false ){
				throw new IOException("datakey is exists");
			}else{
				mChunkStorage.deleteData(mDataKey);
			}
		}
		// Inserts a data row with size 0. flush() sets the real size.
		this.mDataId = (int)this.mChunkStorage.generateDataId(this.mDataKey);
	}
	
	@Override
	public void write(int oneByte) throws IOException {
		int byteidx	 = mByteIndex%ChunkStorage.MAX_CHUNK_SIZE;
		mTempBuffer[byteidx] = (byte)oneByte;
		// When the last slot of a chunk is filled, the full chunk is stored. For example, byte
		// 5119 stores chunk 0 and byte 10239 stores chunk 1.
		if( byteidx == ChunkStorage.MAX_CHUNK_SIZE-1 ){
			mIndex = mByteIndex/ChunkStorage.MAX_CHUNK_SIZE;
			// A flush() before the chunk filled stored its head under this index; storeChunk replaces it.
			mChunkStorage.storeChunk( mDataId, mIndex, mTempBuffer);
			mTempBuffer = new byte[ChunkStorage.MAX_CHUNK_SIZE];
		}
		mByteIndex++;
	}

	public void flush() throws IOException {
		int byteidx	 = mByteIndex%ChunkStorage.MAX_CHUNK_SIZE;
		// Stores the partial tail as a trimmed chunk. For example, 12000 bytes gives chunk 2 of
		// 1760 bytes.
		if( byteidx != 0 ){
			mIndex = mByteIndex/ChunkStorage.MAX_CHUNK_SIZE;
			byte[] buffertemp	= new byte[byteidx];
			buffertemp	= Arrays.copyOf(mTempBuffer, byteidx);
			// An earlier flush() may have stored a shorter tail under this index; storeChunk replaces it.
			mChunkStorage.storeChunk( mDataId, mIndex, buffertemp);
			// mTempBuffer keeps the tail, so bytes written after this flush() complete the same chunk.
		}
		// The size is recorded before the commit, so it lands in the same transaction as the
		// chunks.
		mChunkStorage.updateDataSize(mDataId, mByteIndex);
		mChunkStorage.setEndTransaction();
		super.flush();
	}
	
	/**
	 * Stores a whole buffer under mIndex. It leaves mByteIndex and the buffer used by write()
	 * untouched.
	 */
	public void writeChunk(byte[] buffer) throws IOException{
		mChunkStorage.storeChunk( mDataId, mIndex, buffer);
		mIndex++;
	}
}
