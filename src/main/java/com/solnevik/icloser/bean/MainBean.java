package com.solnevik.icloser.bean;

/**
 * The signed-in user's main data: the user, the partner and the pair.
 */
public class MainBean {
    /**
     * Each field has a public getter and setter, the JavaBean shape that property-based JSON
     * mappers such as fastjson read and write.
     */
    private String userId;
    private String userIdOther;
    private String token;
    /**
     * Primitive fields are 0 or false when never set; only the strings, petMallLatestId and mqtt
     * can be null.
     */
    private int pairId;
    private String code;
    private int matchStatus;
    /**
     * The same codes as LiveDataBean.matchAction, which MainActivity posts this to: 1 none, 2
     * sent, 3 a heart received.
     */
    private int matchAction;
    private String nickNameSelf;
    private String nickNameOther;
    private String talkRemarkOther;
    private String avatarSelf;
    private String avatarOther;
    /**
     * 1 male, 2 female; isSameSex treats 0 as unknown, so two zeros do not count as the same sex.
     */
    private int sexSelf;
    private String birthdaySelf;
    private int sexOther;
    private int gold;
    /**
     * Boxed, so it can be null when no value was set; unboxing it to long then throws.
     */
    private Long petMallLatestId;
    private boolean vipNearExpirePop;
    private boolean memoRed;
    private boolean diaryRed;
    private boolean anniversaryRed;
    private boolean questionRed;
    /**
     * A float, kept as it is set, with no range applied here.
     */
    private float heatPercent;
    private long vipExpireTime;
    private int memberDiscount;
    private String memberDescrible;
    private boolean vipExpirePop;
    private MqttBean mqtt;
    private boolean pairOnlineStatus;

    public boolean getPairOnlineStatus() { return pairOnlineStatus; }
    public void setPairOnlineStatus(boolean pairOnlineStatus) { this.pairOnlineStatus = pairOnlineStatus; }
    public MqttBean getMqtt() { return mqtt; }
    public void setMqtt(MqttBean mqtt) { this.mqtt = mqtt; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserIdOther() { return userIdOther; }
    public void setUserIdOther(String userIdOther) { this.userIdOther = userIdOther; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public int getPairId() { return pairId; }
    public void setPairId(int pairId) { this.pairId = pairId; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getMatchStatus() { return matchStatus; }
    public void setMatchStatus(int matchStatus) { this.matchStatus = matchStatus; }
    /**
     * Only stores the value; posting it to LiveDataBean is left to the caller.
     */
    public int getMatchAction() { return matchAction; }
    public void setMatchAction(int matchAction) { this.matchAction = matchAction; }
    public String getNickNameSelf() { return nickNameSelf; }
    public void setNickNameSelf(String nickNameSelf) { this.nickNameSelf = nickNameSelf; }
    public String getNickNameOther() { return nickNameOther; }
    public void setNickNameOther(String nickNameOther) { this.nickNameOther = nickNameOther; }
    public String getTalkRemarkOther() { return talkRemarkOther; }
    public void setTalkRemarkOther(String talkRemarkOther) { this.talkRemarkOther = talkRemarkOther; }
    public String getAvatarSelf() { return avatarSelf; }
    public void setAvatarSelf(String avatarSelf) { this.avatarSelf = avatarSelf; }
    public String getAvatarOther() { return avatarOther; }
    public void setAvatarOther(String avatarOther) { this.avatarOther = avatarOther; }
    /** Both partners of one sex (1 male, 2 female). */
    public boolean isSameSex() { return sexSelf != 0 && sexSelf == sexOther; }
    public String getBirthdaySelf() { return birthdaySelf; }
    public void setBirthdaySelf(String birthdaySelf) { this.birthdaySelf = birthdaySelf; }
    public int getSexSelf() { return sexSelf; }
    public void setSexSelf(int sexSelf) { this.sexSelf = sexSelf; }
    public int getSexOther() { return sexOther; }
    public void setSexOther(int sexOther) { this.sexOther = sexOther; }
    public int getGold() { return gold; }
    public void setGold(int gold) { this.gold = gold; }
    public long getVipExpireTime() { return vipExpireTime; }
    public void setVipExpireTime(long vipExpireTime) { this.vipExpireTime = vipExpireTime; }
    public int getMemberDiscount() { return memberDiscount; }
    public void setMemberDiscount(int memberDiscount) { this.memberDiscount = memberDiscount; }
    public String getMemberDescrible() { return memberDescrible; }
    public void setMemberDescrible(String memberDescrible) { this.memberDescrible = memberDescrible; }
    public boolean getMemoRed() { return memoRed; }
    public void setMemoRed(boolean memoRed) { this.memoRed = memoRed; }
    public boolean getDiaryRed() { return diaryRed; }
    public void setDiaryRed(boolean diaryRed) { this.diaryRed = diaryRed; }
    public boolean getAnniversaryRed() { return anniversaryRed; }
    public void setAnniversaryRed(boolean anniversaryRed) { this.anniversaryRed = anniversaryRed; }
    public boolean getQuestionRed() { return questionRed; }
    public void setQuestionRed(boolean questionRed) { this.questionRed = questionRed; }
    public float getHeatPercent() { return heatPercent; }
    public void setHeatPercent(float heatPercent) { this.heatPercent = heatPercent; }
    public boolean getVipNearExpirePop() { return vipNearExpirePop; }
    public void setVipNearExpirePop(boolean vipNearExpirePop) { this.vipNearExpirePop = vipNearExpirePop; }
    public boolean getVipExpirePop() { return vipExpirePop; }
    public void setVipExpirePop(boolean vipExpirePop) { this.vipExpirePop = vipExpirePop; }
    public Long getPetMallLatestId() { return petMallLatestId; }
    /**
     * Accepts null; see petMallLatestId for what that means when unboxed.
     */
    public void setPetMallLatestId(Long petMallLatestId) { this.petMallLatestId = petMallLatestId; }
}
