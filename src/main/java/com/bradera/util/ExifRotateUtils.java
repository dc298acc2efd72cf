/*
 * Reads an image file's EXIF orientation tag as clockwise degrees and builds a Matrix that applies
 * that rotation.
 */
package com.bradera.util;

import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifRotateUtils {
	/**
	 * Returns 0 for a null file, a file that throws IOException, and a normal, undefined or
	 * unlisted orientation. The horizontal and vertical flip values map to 90 and 180 with no
	 * mirroring.
	 */
	public static int getExifRotation(File imgFile){
		 if(imgFile != null){
		      try {
		          ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
		 
		          // We only recognize a subset of orientation tag values.
		          switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
		                  ExifInterface.ORIENTATION_UNDEFINED)) {
		 
		              case ExifInterface.ORIENTATION_ROTATE_90:
		                  return 90;
		 
		              case ExifInterface.ORIENTATION_ROTATE_180:
		                  return 180;
		 
		              case ExifInterface.ORIENTATION_ROTATE_270:
		                  return 270;
		 
		              case ExifInterface.ORIENTATION_NORMAL:
		            	  return 0;
		            	  
		              case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
		            	  return 90;

		              case ExifInterface.ORIENTATION_FLIP_VERTICAL:
		            	  return 180;
		              
		              case ExifInterface.ORIENTATION_UNDEFINED:
		              default:
		            	  return 0;
		          }
		      } catch (IOException e) {
		    	  return 0;
		      }
		 }
		 else 
			return 0;
	}
	
	/**
	 * The rotation is about the origin (0,0), so a caller drawing with it must translate the
	 * result back into view itself.
	 */
	public static Matrix getExifRotationMatrix(File file){
		Matrix matrix = new Matrix();
		int rotation = getExifRotation(file);
		matrix.setRotate(rotation);
		
		return matrix;
	}
	
}
