/*
 * Holds a labelled value, possibly with nested line items, and writes it to a Parcel by hand.
 * writeToParcel and the Parcel constructor must keep the same order: label, value, type name,
 * important flag, a 0/1 flag for the child list, then the children. The children are written and
 * read with this same class, so nesting recurses to any depth.
 */
package com.tordevio.sdk.loads.dao;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled value, such as a paycheck, one of its lines or an HOS clock. Its type says how the
 * value reads; a line item may hold line items of its own.
 */
public class LineItem implements Parcelable {
    public enum ValueType {
        MONEY,
        HOURS,
        NUMBER,
        TEXT
    }

    private String label;
    private String value;
    private ValueType type;
    private Boolean important;
    private List<LineItem> lineItems;

    public LineItem() {
    }

    protected LineItem(Parcel in) {
        label = in.readString();
        value = in.readString();
        String typeName = in.readString();
        // A null name gives a null type. valueOf throws IllegalArgumentException for any name
        // outside the four constants.
        type = typeName == null ? null : ValueType.valueOf(typeName);
        // readValue and writeValue keep a null Boolean null, which a primitive could not.
        important = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // The flag keeps a null list null. A 1 gives a fresh list, even when it then receives zero
        // items.
        if (in.readInt() == 1) {
            lineItems = new ArrayList<>();
            in.readTypedList(lineItems, CREATOR);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(type == null ? null : type.name());
        dest.writeValue(important);
        dest.writeInt(lineItems == null ? 0 : 1);
        if (lineItems != null) {
            dest.writeTypedList(lineItems);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        @Override
        public LineItem createFromParcel(Parcel in) {
            return new LineItem(in);
        }

        @Override
        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public ValueType getType() {
        return type;
    }

    public Boolean getImportant() {
        return important;
    }

    public List<LineItem> getLineItems() {
        return lineItems;
    }
}
