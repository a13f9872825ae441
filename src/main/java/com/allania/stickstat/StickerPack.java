/*
 * Holds one pack's fields and its sticker list, and passes them between components as a
 * Parcelable. Fields are written and read in one fixed order, so writeToParcel and the Parcel
 * constructor must always change together.
 */
package com.allania.stickstat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack as contents.json lists it. The stickers are filled in separately, so a pack read
 * from the provider's metadata starts with none.
 */
public class StickerPack implements Parcelable {
  public final String identifier;
  public final String name;
  final String publisher;
  final String trayImageFile;
  final String label;
  final boolean premium;
  /**
   * Starts as an empty list, so getStickers never returns null for a newly built pack.
   */
  private List<Sticker> stickers = new ArrayList<>();

  public StickerPack(String identifier, String name, String publisher, String trayImageFile, String label, boolean premium) {
    this.identifier = identifier;
    this.name = name;
    this.publisher = publisher;
    this.trayImageFile = trayImageFile;
    this.label = label;
    this.premium = premium;
  }

  public String getLabel() {
    return this.label;
  }

  public boolean isPremium() {
    return this.premium;
  }

  public List<Sticker> getStickers() {
    return this.stickers;
  }

  public void setStickers(List<Sticker> stickers) {
    // Keeps the given list itself, so later changes to that list show through getStickers.
    this.stickers = stickers;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.identifier);
    dest.writeString(this.name);
    dest.writeString(this.publisher);
    dest.writeString(this.trayImageFile);
    dest.writeString(this.label);
    // The boolean travels as a single byte, 1 or 0, and is read back with readByte.
    dest.writeByte((byte) (this.premium ? 1 : 0));
    dest.writeTypedList(this.stickers);
  }

  protected StickerPack(Parcel in) {
    this.identifier = in.readString();
    this.name = in.readString();
    this.publisher = in.readString();
    this.trayImageFile = in.readString();
    this.label = in.readString();
    this.premium = in.readByte() != 0;
    // Rebuilds the sticker list with Sticker.CREATOR, matching the writeTypedList call in
    // writeToParcel.
    this.stickers = in.createTypedArrayList(Sticker.CREATOR);
  }

  public static final Parcelable.Creator<StickerPack> CREATOR = new Parcelable.Creator<StickerPack>() {
    @Override
    public StickerPack createFromParcel(Parcel source) {
      return new StickerPack(source);
    }

    @Override
    public StickerPack[] newArray(int size) {
      return new StickerPack[size];
    }
  };
}
