package fr.pelnodex.pubreader.data.entity;

import org.readium.sdk.android.SpineItem;

/**
 * One row of the page thumbnails: the left and right page of a spread (either may be missing) and
 * their 1-based spine positions, which name the thumbnail files.
 */
public class ThumbnailEntity {
    /**
     * A missing page is a null SpineItem, and its position then stays 0. Set pages use 1-based
     * positions, so they never have 0.
     */
    private SpineItem leftPage;
    private SpineItem rightPage;
    private int leftPostion;
    private int rightPosition;

    public SpineItem getLeftPage() {
        return leftPage;
    }

    public void setLeftPage(SpineItem leftPage) {
        this.leftPage = leftPage;
    }

    public SpineItem getRightPage() {
        return rightPage;
    }

    public void setRightPage(SpineItem rightPage) {
        this.rightPage = rightPage;
    }

    public int getLeftPostion() {
        return leftPostion;
    }

    public void setLeftPostion(int leftPostion) {
        this.leftPostion = leftPostion;
    }

    public int getRightPosition() {
        return rightPosition;
    }

    public void setRightPosition(int rightPosition) {
        this.rightPosition = rightPosition;
    }
}
