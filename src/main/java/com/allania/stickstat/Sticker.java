/*
 * Parcelable sticker that holds a file name, its emoji list, a size and the local file URI set
 * after download. Only the file name, emojis and size go into a parcel.
 */
package com.allania.stickstat;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Represents a Sticker object in a sticker pack.
 */
public class Sticker implements Parcelable {
  String fileName;
  List emojis;
  long size;
  /**
   * Set by the download listener once the file is stored; it is not parcelled, so a sticker read
   * back from a parcel has a null uri.
   */
  Uri uri;

  public Sticker(String fileName, List emojis) {
    this.fileName = fileName;
    this.emojis = emojis;
  }


  public String getFileName() {
    return this.fileName;
  }

  public Uri getUri() {
    return this.uri;
  }

  public void setUri(Uri uri) {
    this.uri = uri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Write order here must match the read order in Sticker(Parcel): fileName, emojis, then size.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.fileName);
    dest.writeStringList(this.emojis);
    dest.writeLong(this.size);
  }

  protected Sticker(Parcel in) {
    this.fileName = in.readString();
    this.emojis = in.createStringArrayList();
    this.size = in.readLong();
  }

  public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
    @Override
    public Sticker createFromParcel(Parcel source) {
      return new Sticker(source);
    }

    @Override
    public Sticker[] newArray(int size) {
      return new Sticker[size];
    }
  };
}
