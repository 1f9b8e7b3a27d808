/*
 * Holds one tag type's fields and lets it be passed through Android Parcels. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The three flags travel as single bytes.
 */
package com.symedex.fubalytics.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TagType implements Parcelable {
    private int id;
    private int tag_group_id;
    private String name;
    private String color;
    private boolean positive;
    private boolean players_home_required;
    private boolean players_opponent_required;
    private String icon_path;

    public TagType() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value, e.g. name would receive color's text.
     */
    public TagType(Parcel parcel) {
        id = parcel.readInt();
        tag_group_id = parcel.readInt();
        name = parcel.readString();
        color = parcel.readString();
        // Only a byte of 1 gives true; 0 and any other value give false.
        positive = parcel.readByte() == 1;
        players_home_required = parcel.readByte() == 1;
        players_opponent_required = parcel.readByte() == 1;
        icon_path = parcel.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTag_group_id() {
        return tag_group_id;
    }

    public void setTag_group_id(int tag_group_id) {
        this.tag_group_id = tag_group_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isPositive() {
        return positive;
    }

    public void setPositive(boolean positive) {
        this.positive = positive;
    }

    public boolean isPlayers_home_required() {
        return players_home_required;
    }

    public void setPlayers_home_required(boolean players_home_required) {
        this.players_home_required = players_home_required;
    }

    public boolean isPlayers_opponent_required() {
        return players_opponent_required;
    }

    public void setPlayers_opponent_required(boolean players_opponent_required) {
        this.players_opponent_required = players_opponent_required;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    /**
     * Yields the name alone, null when unset.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors among the contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(tag_group_id);
        dest.writeString(name);
        dest.writeString(color);
        // Booleans are written as 1 or 0 because the constructor tests each byte for exactly 1.
        dest.writeByte((byte) (positive ? 1 : 0));
        dest.writeByte((byte) (players_home_required ? 1 : 0));
        dest.writeByte((byte) (players_opponent_required ? 1 : 0));
        dest.writeString(icon_path);
    }

    /**
     * Android uses this to rebuild TagType objects and arrays; newArray only allocates, leaving
     * each of the i slots null.
     */
    public static final Creator<TagType> CREATOR = new Creator<TagType>() {
        @Override
        public TagType createFromParcel(Parcel parcel) {
            return new TagType(parcel);
        }

        @Override
        public TagType[] newArray(int i) {
            return new TagType[i];
        }
    };
}
