package com.solnevik.icloser.bean;

/** The VIP retain offer as last shown today: when, how often, and the places left it showed. */
public class VipRetainPacketBean {
    /**
     * These are kept together: the time of the last showing, the showings that day, and the places
     * left.
     */
    private long showTime;
    private int showTimes;
    private int retainNumber;

    /**
     * There is no no-argument constructor, so every instance is built with all three values.
     */
    public VipRetainPacketBean(long showTime, int showTimes, int retainNumber) {
        this.showTime = showTime;
        this.showTimes = showTimes;
        this.retainNumber = retainNumber;
    }

    public long getShowTime() { return showTime; }
    public void setShowTime(long showTime) { this.showTime = showTime; }
    public int getShowTimes() { return showTimes; }
    public void setShowTimes(int showTimes) { this.showTimes = showTimes; }
    public int getRetainNumber() { return retainNumber; }
    public void setRetainNumber(int retainNumber) { this.retainNumber = retainNumber; }
}
