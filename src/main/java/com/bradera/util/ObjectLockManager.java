/*
 * Keeps process-wide, reference-counted lock keys, each of which may be bound to an object, in two
 * static maps guarded by the class monitor. acquireLockKey raises a key's count and may replace
 * its object, and releaseLockKey lowers the count and drops the object when it reaches zero. The
 * getter and check methods read the bound object or test whether a key is held. Both maps are
 * created lazily and discarded together when the last count is released, so every reader must
 * handle them being null.
 */
package com.bradera.util;

import java.util.HashMap;

public class ObjectLockManager {
	
	private static final String TAG = "ObjectLockManager";
	
	private static HashMap<String,Object> ObjectLockMap = null;
	private static HashMap<String,Integer> ObjectLockRefCountMap = null;
	
	/**
	 * Only acquireLockKey calls this, and it is synchronized, so the maps are created under the
	 * class lock.
	 */
	private static void checkAndCreateLockMap() {
		if(ObjectLockMap == null)  {
		    ObjectLockMap = new HashMap<String,Object>();
		}
		if(ObjectLockRefCountMap == null) {
		    ObjectLockRefCountMap = new HashMap<String,Integer>();
		}
	}
	
	public synchronized static void acquireLockKey(String lockKey, Object lockObject) {
		if(lockKey != null) {
		    checkAndCreateLockMap();
		    
		    // A non-null object replaces the key's current binding. A null object leaves any
		    // existing binding untouched but still counts as an acquire.
		    if(ObjectLockMap.containsKey(lockKey)) {
		    	if(lockObject != null) {
                    ObjectLockMap.remove(lockKey);   
		    	}
		    } 
		    
		    if(lockObject != null) {
		        ObjectLockMap.put(lockKey,lockObject);
		    }
		    
		    // Counts start at 1. For example, two acquires followed by one release leave a count
		    // of 1, and the key is still locked.
		    if(ObjectLockRefCountMap.containsKey(lockKey)) {
		    	Integer refcount = ObjectLockRefCountMap.get(lockKey);
		    	ObjectLockRefCountMap.remove(lockKey);
		    	refcount = refcount.intValue() + 1;
		    	ObjectLockRefCountMap.put(lockKey, refcount);
		    } else {
		    	ObjectLockRefCountMap.put(lockKey,Integer.valueOf(1));
		    }
		    
		}
	}
	
	public synchronized static void releaseLockKey(String lockKey) {
		if(lockKey != null) {
	    	if(ObjectLockRefCountMap != null) {
	    	    if(ObjectLockRefCountMap.containsKey(lockKey)) {
		    	    Integer refcount = ObjectLockRefCountMap.get(lockKey);
		    	    ObjectLockRefCountMap.remove(lockKey);
		    	    refcount = refcount.intValue() - 1;
		    	    if(refcount > 0) {
		    	        ObjectLockRefCountMap.put(lockKey, refcount);
		    	    } else {
		    	    	// At zero the count entry has already been removed, so the key's bound
		    	    	// object is dropped as well.
		    	    	if(ObjectLockMap.containsKey(lockKey)) {
				    		ObjectLockMap.remove(lockKey);
		    	    	}
		    	    }
	    	    } else {
	    	    	// Releasing a key that has no count still removes any object bound to it.
	    	    	if(ObjectLockMap.containsKey(lockKey)) {
			    		ObjectLockMap.remove(lockKey);
	    	    	}
	    	    }
	    	    
	    	    // Once no key holds a count, both maps are set to null, so the next acquire
	    	    // recreates them and the readers return null or false until then.
	    	    if(ObjectLockRefCountMap.size() == 0) {
		    		ObjectLockMap.clear();
		    		ObjectLockMap = null;
		    		ObjectLockRefCountMap.clear();
		    		ObjectLockRefCountMap = null;
	    	    }
	    	}

		}	    	
	}
	
	
	public synchronized static Object getLockKeyObject(String lockKey) {
	    Object retval = null;
		if(lockKey != null) {
		    if(ObjectLockMap != null) {
	    	    if(ObjectLockMap.containsKey(lockKey)) {
	    		    retval = ObjectLockMap.get(lockKey);
	    	    }	    	
		    }
		}
		return retval;
	}
	
	public synchronized static boolean checkLockKeyLong(String lockKey, long checkObjectVal) {
	    boolean retval = false;
		if(lockKey != null) {
		    if(ObjectLockMap != null) {
	    	    if(ObjectLockMap.containsKey(lockKey)) {
	    	    	// The key must be bound to a Long here or the cast throws. The comparison
	    	    	// unboxes the Long, so it matches by value.
	    	    	Long lockobj = (Long)ObjectLockMap.get(lockKey);
		    	    if((lockobj != null) && (lockobj == checkObjectVal)) {
		    	    	retval = true;
		    	    }
	    	    }	    	
		    }
		}
		return retval;
	}
	
	public synchronized static boolean checkLockKeyString(String lockKey, String checkObjectVal) {
	    boolean retval = false;
		if(lockKey != null) {
		    if(ObjectLockMap != null) {
	    	    if(ObjectLockMap.containsKey(lockKey)) {
	    	    	if(checkObjectVal != null) {
	    	           // A null check value always gives false. The key must be bound to a String,
	    	           // or the cast throws.
	    	           String lockobj = (String)ObjectLockMap.get(lockKey);
	    	           if((lockobj != null) && (lockobj.equals(checkObjectVal))) {
		    	    	retval = true;
	    	    	   }
	    	    	}
	    	    }	    	
		    }
		}
		return retval;
	}
	
	
	public synchronized static boolean isLockKeyLocked(String lockKey) {
	    boolean retval = false;
		if(lockKey != null) {
	    	if(ObjectLockRefCountMap != null) {
	      	    // A key counts as locked when it has a count entry, whether or not an object is
	      	    // bound to it.
	      	    retval = ObjectLockRefCountMap.containsKey(lockKey);
	    	}
		}
		return retval;
	}

}
