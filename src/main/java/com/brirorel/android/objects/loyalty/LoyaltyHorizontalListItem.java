/*
 * Pairs an int image value with a text label for one loyalty points entry in a horizontal list.
 * Both are set by the constructor and can be replaced later through setters.
 */
package com.brirorel.android.objects.loyalty;

public class LoyaltyHorizontalListItem {



    private int mImagePoints;
    private String mTextPoints;

    public LoyaltyHorizontalListItem(int imagePoints, String textPoints) {
        this.mImagePoints = imagePoints;
        this.mTextPoints = textPoints;
    }

    public int getImagePoints() {
        return mImagePoints;
    }

    public void setImagePoints(int imagePoints) {
        this.mImagePoints = imagePoints;
    }

    public String getTextPoints() {
        return mTextPoints;
    }

    public void setTextPoints(String textPoints) {
        this.mTextPoints = textPoints;
    }


}
