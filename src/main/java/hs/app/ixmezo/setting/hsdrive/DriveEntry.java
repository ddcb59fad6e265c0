/*
 * Holds a Drive file's name and id and implements Parcelable, so an entry can be put in an Intent
 * or Bundle and rebuilt through CREATOR.
 */
package hs.app.ixmezo.setting.hsdrive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveEntry implements Parcelable {
    private String fileName;
    private String fileId;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileId() {
        return fileId;
    }



    public DriveEntry() {}

    /**
     * Reads the fields in the same order writeToParcel writes them, name first then id. Changing
     * either order would swap the values.
     */
    protected DriveEntry(Parcel in) {
        fileName = in.readString();
        fileId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(fileId);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only two strings and no file descriptors.
        return 0;
    }

    public static final Creator<DriveEntry> CREATOR = new Creator<DriveEntry>() {
        @Override
        public DriveEntry createFromParcel(Parcel in) {
            return new DriveEntry(in);
        }

        @Override
        public DriveEntry[] newArray(int size) {
            return new DriveEntry[size];
        }
    };

}
