/*
 * Maps the JSON keys image and path onto two string fields through Gson's @SerializedName. It
 * implements Parcelable so it can pass between Android components. @Expose marks both fields for
 * Gson builders that skip fields without that annotation.
 */
package com.alnenex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveImageBean implements Parcelable {

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("path")
    private String path;

    public String getImage() {
	return image;
    }

    public void setImage(String image) {
	this.image = image;
    }

    public String getPath() {
	return path;
    }

    public void setPath(String path) {
	this.path = path;
    }

    /**
     * Writes image then path, and createFromParcel reads them back in the same order. Changing
     * either order would swap the two values.
     */
    public void writeToParcel(Parcel dest, int flags) {
	dest.writeValue(image);
	dest.writeValue(path);

    }

    public static final Parcelable.Creator<LiveImageBean> CREATOR = new Parcelable.Creator<LiveImageBean>() {
	public LiveImageBean createFromParcel(Parcel in) {

	    LiveImageBean data = new LiveImageBean();
	    // readValue matches writeValue, which stores a type tag with each value, so a null image
	    // or path comes back as null.
	    data.image = (String) in.readValue(String.class.getClassLoader());
	    data.path = (String) in.readValue(String.class.getClassLoader());
	    return data;
	}

	public LiveImageBean[] newArray(int size) {
	    return new LiveImageBean[size];
	}

    };

    public int describeContents() {
	return 0;
    }

}
