/*
 * Mutable holder for an id plus a load time and a load count for each of four ad types: native,
 * banner, full and rewarded. Every value is kept as a String exactly as set, with no parsing,
 * validation or defaults, so each getter returns null until its setter has run. toString prints
 * every field wrapped in quotes.
 */
package com.mopub.common;

public class AdActionData {
    /**
     * Fields are package-private, so other classes in com.mopub.common can read and write them
     * directly and bypass the accessors.
     */
    String id;
    /**
     * Load times and counts are Strings, not numbers; a caller comparing or adding them must parse
     * them first and handle null or non-numeric text.
     */
    String nativeLoadTime;
    String bannerLoadTime;
    String fullLoadTime;
    String rewardedLoadTime;
    String nativeLoadCount;
    String bannerLoadCount;
    String fullLoadCount;
    String rewardedLoadCount;

    /**
     * Leaves every field null; values arrive only through the setters or direct field access.
     */
    public AdActionData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNativeLoadTime() {
        return nativeLoadTime;
    }

    public void setNativeLoadTime(String nativeLoadTime) {
        this.nativeLoadTime = nativeLoadTime;
    }

    public String getBannerLoadTime() {
        return bannerLoadTime;
    }

    public void setBannerLoadTime(String bannerLoadTime) {
        this.bannerLoadTime = bannerLoadTime;
    }

    public String getFullLoadTime() {
        return fullLoadTime;
    }

    public void setFullLoadTime(String fullLoadTime) {
        this.fullLoadTime = fullLoadTime;
    }

    public String getRewardedLoadTime() {
        return rewardedLoadTime;
    }

    public void setRewardedLoadTime(String rewardedLoadTime) {
        this.rewardedLoadTime = rewardedLoadTime;
    }

    public String getNativeLoadCount() {
        return nativeLoadCount;
    }

    public void setNativeLoadCount(String nativeLoadCount) {
        this.nativeLoadCount = nativeLoadCount;
    }

    public String getBannerLoadCount() {
        return bannerLoadCount;
    }

    public void setBannerLoadCount(String bannerLoadCount) {
        this.bannerLoadCount = bannerLoadCount;
    }

    public String getFullLoadCount() {
        return fullLoadCount;
    }

    public void setFullLoadCount(String fullLoadCount) {
        this.fullLoadCount = fullLoadCount;
    }

    public String getRewardedLoadCount() {
        return rewardedLoadCount;
    }

    public void setRewardedLoadCount(String rewardedLoadCount) {
        this.rewardedLoadCount = rewardedLoadCount;
    }

    @Override
    public String toString() {
        // Values are concatenated as they are, so an unset field prints as 'null' between the
        // quotes and cannot be told apart from the literal text null.
        return "AdActionData{" +
                "id='" + id + '\'' +
                ", nativeLoadTime='" + nativeLoadTime + '\'' +
                ", bannerLoadTime='" + bannerLoadTime + '\'' +
                ", fullLoadTime='" + fullLoadTime + '\'' +
                ", rewardedLoadTime='" + rewardedLoadTime + '\'' +
                ", nativeLoadCount='" + nativeLoadCount + '\'' +
                ", bannerLoadCount='" + bannerLoadCount + '\'' +
                ", fullLoadCount='" + fullLoadCount + '\'' +
                ", rewardedLoadCount='" + rewardedLoadCount + '\'' +
                '}';
    }
}
