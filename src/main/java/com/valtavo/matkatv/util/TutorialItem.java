/*
 * Carries one tutorial slide's texts, colour and image resources between screens as a Parcelable.
 * The public constructor fills only the resource fields. The Parcel constructor and writeToParcel
 * read and write every field, and they must keep the same order for a written item to read back
 * unchanged.
 */
package com.valtavo.matkatv.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One tutorial slide: title and text (literal or as resources), background colour, foreground and
 * background images. -1 stands for "none".
 */
public class TutorialItem implements Parcelable {

    private String titleText;
    private String subTitleText;
    /**
     * -1 marks that no resource was given; reading from a Parcel overwrites these defaults with
     * whatever was written.
     */
    private int titleTextRes = -1;
    private int subTitleTextRes = -1;
    private int backgroundColor;
    private int foregroundImageRes = -1;
    private int backgroundImageRes = -1;
    /**
     * Stays false unless it is read as true from a Parcel.
     */
    private boolean isGif;

    public TutorialItem(@StringRes int titleTextRes, @StringRes int subTitleTextRes, @ColorRes int backgroundColor,
                        @DrawableRes int foregroundImageRes, @DrawableRes int backgroundImageRes) {
        this.titleTextRes = titleTextRes;
        this.subTitleTextRes = subTitleTextRes;
        this.backgroundColor = backgroundColor;
        this.foregroundImageRes = foregroundImageRes;
        this.backgroundImageRes = backgroundImageRes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, five ints,
     * then one byte. Any change to one side must be mirrored in the other, or the fields shift and
     * take each other's values.
     */
    protected TutorialItem(Parcel in) {
        titleText = in.readString();
        subTitleText = in.readString();
        titleTextRes = in.readInt();
        subTitleTextRes = in.readInt();
        backgroundColor = in.readInt();
        foregroundImageRes = in.readInt();
        backgroundImageRes = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isGif = in.readByte() != 0;
    }

    public String getTitleText() {
        return titleText;
    }

    public int getTitleTextRes() {
        return titleTextRes;
    }

    public String getSubTitleText() {
        return subTitleText;
    }

    public int getSubTitleTextRes() {
        return subTitleTextRes;
    }

    /** A colour resource. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundImageRes() {
        return foregroundImageRes;
    }

    public int getBackgroundImageRes() {
        return backgroundImageRes;
    }

    public boolean isGif() {
        return isGif;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleText);
        dest.writeString(subTitleText);
        dest.writeInt(titleTextRes);
        dest.writeInt(subTitleTextRes);
        dest.writeInt(backgroundColor);
        dest.writeInt(foregroundImageRes);
        dest.writeInt(backgroundImageRes);
        dest.writeByte((byte) (isGif ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * CREATOR is the field Android looks up to rebuild TutorialItem objects from a Parcel,
     * including arrays of them through newArray.
     */
    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in);
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
