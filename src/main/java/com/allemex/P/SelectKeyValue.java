/*
 * A pair of strings that can be written into a Parcel, for example to pass it in an Intent.
 * Equality and hash code use only the key, so a hash-based collection treats two pairs with the
 * same key as duplicates even when their values differ.
 */
package com.allemex.P;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectKeyValue implements Parcelable{
	public String keyString;
	public String valueString;
	
	public SelectKeyValue(String key, String value){
		this.keyString = key;
		this.valueString = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyString);
		dest.writeString(valueString);
	}
	
	public static final Parcelable.Creator<SelectKeyValue> CREATOR
    = new Parcelable.Creator<SelectKeyValue>() { 
        public SelectKeyValue[] newArray(int size) { 
            return new SelectKeyValue[size]; 
        } 
        
        public SelectKeyValue createFromParcel(Parcel in) { 
            return new SelectKeyValue(in); 
	        } 
	   };
	
	/**
	 * Reads the strings in the same order writeToParcel writes them, key first and then value;
	 * changing that order in one place but not the other would swap the fields.
	 */
	public SelectKeyValue(Parcel in) { 
		this.keyString = in.readString();
		this.valueString = in.readString();
	}
	
	// equality depends on the key only, so the hash does too
	@Override  
    public int hashCode() {  
        final int prime = 31;  
        int result = 1;  
        // A null key counts as 0, so its hash is 31.
        result = prime * result + ((keyString == null) ? 0 : keyString.hashCode());  
        return result;  
    }
	
	@Override  
	public boolean equals(Object obj) {  
	    if (this == obj)  
	        return true;  
	    if (obj == null)  
	        return false;  
	    // Because the classes are compared exactly, an instance of a subclass is never equal to a
	    // SelectKeyValue.
	    if (getClass() != obj.getClass())  
	        return false;  
	    final SelectKeyValue other = (SelectKeyValue) obj;  
	    if (keyString == null) {  
	        if (other.keyString != null)  
	            return false;  
	    } else if (!keyString.equals(other.keyString))  
	        return false;  
	    return true;  
	}
}
