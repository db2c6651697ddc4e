/*
 * Carries one coupon between activities as a Parcelable: its texts, its barcode number and the
 * product image as encoded bytes. The Parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them, and CREATOR is what Android calls to rebuild the object on the
 * receiving side.
 */
package com.tnkfactory.ad.cpp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The coupon that BarcodeActivity draws, handed over as the "EXTRA_0000001" extra.
 */
public class BarcodeDTO implements Parcelable {

    public String description;
    public String barcodeNumber;
    public byte[] productImage;
    public String productName;
    public String useMethod;
    public String expiryDate;

    public BarcodeDTO() {
    }

    /**
     * Reads are positional, so this order must match writeToParcel field for field. If two string
     * reads were swapped, the values would land in the wrong fields without any error.
     */
    protected BarcodeDTO(Parcel in) {
        description = in.readString();
        barcodeNumber = in.readString();
        productImage = in.createByteArray();
        productName = in.readString();
        useMethod = in.readString();
        expiryDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(barcodeNumber);
        dest.writeByteArray(productImage);
        dest.writeString(productName);
        dest.writeString(useMethod);
        dest.writeString(expiryDate);
    }

    @Override
    public int describeContents() {
        // Zero because the object carries no file descriptors.
        return 0;
    }

    public static final Creator<BarcodeDTO> CREATOR = new Creator<BarcodeDTO>() {
        @Override
        public BarcodeDTO createFromParcel(Parcel in) {
            return new BarcodeDTO(in);
        }

        @Override
        public BarcodeDTO[] newArray(int size) {
            return new BarcodeDTO[size];
        }
    };
}
