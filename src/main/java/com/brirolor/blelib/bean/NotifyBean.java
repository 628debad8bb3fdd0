/*
 * Stores per-app notification settings as two parallel sets of 24 int fields: a plain set and a
 * set prefixed with show. In the plain set the first 13 fields start at 1 and the last 11 start at
 * 0, while every show field starts at 0. Each field has its own getter and setter, which accept
 * any int. toString prints the stored values on one line.
 */
package com.brirolor.blelib.bean;

import java.io.Serializable;

/**
 * Serializable with only int fields, so standard Java serialization can write and restore a whole
 * instance with every value kept.
 */
public class NotifyBean implements Serializable {

    /**
     * The 13 fields from here through zaloNotify start at 1, so a new instance reports 1 for each
     * of them until a setter changes it.
     */
    private int telNotify = 1;
    private int smsNotify = 1;
    private int wechatNotify = 1;
    private int qqNotify = 1;
    private int facebookNotify = 1;
    private int twitterNotify = 1;
    private int skypeNotify = 1;
    private int lineNotify = 1;
    private int whatsappNotify = 1;
    private int kakaoTalkNotify = 1;
    private int instagramNotify = 1;
    private int viberNotify = 1;
    private int zaloNotify = 1;
    /**
     * From otherNotify through outlookNotify the 11 fields start at 0 instead.
     */
    private int otherNotify = 0;
    private int dingdingNotify = 0;
    private int weiboNotify = 0;
    private int zfbNotify = 0;
    private int teamsNotify = 0;
    private int snapchatNotify = 0;
    private int messengerNotify = 0;
    private int linkedInNotify = 0;
    private int telegramNotify = 0;
    private int vkNotify = 0;
    /**
     * Last field of the plain set. Each plain field has a show field below with the same suffix,
     * and the two are stored separately.
     */
    private int outlookNotify = 0;

    /**
     * Every show field starts at 0 whatever its plain partner's default, so on a new instance
     * telNotify is 1 but showTelNotify is 0.
     */
    private int showTelNotify = 0;
    private int showSmsNotify = 0;
    private int showWechatNotify = 0;
    private int showQqNotify = 0;
    private int showFacebookNotify = 0;
    private int showTwitterNotify = 0;
    private int showSkypeNotify = 0;
    private int showLineNotify = 0;
    private int showWhatsappNotify = 0;
    private int showKakaoTalkNotify = 0;
    private int showInstagramNotify = 0;
    private int showViberNotify = 0;
    private int showZaloNotify = 0;
    private int showOtherNotify = 0;
    private int showDingdingNotify = 0;
    private int showWeiboNotify = 0;
    private int showZfbNotify = 0;
    private int showTeamsNotify = 0;
    private int showSnapchatNotify = 0;
    private int showMessengerNotify = 0;
    private int showLinkedInNotify = 0;
    private int showTelegramNotify = 0;
    private int showVkNotify = 0;
    private int showOutlookNotify = 0;

    /**
     * Getters below run in alphabetical order rather than declaration order, with plain and show
     * getters mixed. Each returns the stored int unchanged; dingdingNotify starts at 0.
     */
    public int getDingdingNotify() {
        return dingdingNotify;
    }

    /**
     * A fresh instance returns 1 here, from the field initializer.
     */
    public int getFacebookNotify() {
        return facebookNotify;
    }

    /**
     * Starts at 1, like the other fields declared before otherNotify.
     */
    public int getInstagramNotify() {
        return instagramNotify;
    }

    /**
     * Returns 1 until setKakaoTalkNotify stores something else.
     */
    public int getKakaoTalkNotify() {
        return kakaoTalkNotify;
    }

    /**
     * Initialized to 1.
     */
    public int getLineNotify() {
        return lineNotify;
    }

    /**
     * Returns 0 unless setLinkedInNotify has stored another value.
     */
    public int getLinkedInNotify() {
        return linkedInNotify;
    }

    /**
     * Starts at 0 on a new instance.
     */
    public int getMessengerNotify() {
        return messengerNotify;
    }

    /**
     * Starts at 0, the first field of the zero-default group.
     */
    public int getOtherNotify() {
        return otherNotify;
    }

    /**
     * Starts at 0, and this is the last field of the plain set.
     */
    public int getOutlookNotify() {
        return outlookNotify;
    }

    /**
     * Initialized to 1.
     */
    public int getQqNotify() {
        return qqNotify;
    }

    /**
     * Every show getter returns 0 on a fresh instance, because each show field is initialized to 0
     * whatever its plain partner holds.
     */
    public int getShowDingdingNotify() {
        return showDingdingNotify;
    }

    public int getShowFacebookNotify() {
        return showFacebookNotify;
    }

    public int getShowInstagramNotify() {
        return showInstagramNotify;
    }

    public int getShowKakaoTalkNotify() {
        return showKakaoTalkNotify;
    }

    public int getShowLineNotify() {
        return showLineNotify;
    }

    public int getShowLinkedInNotify() {
        return showLinkedInNotify;
    }

    public int getShowMessengerNotify() {
        return showMessengerNotify;
    }

    public int getShowOtherNotify() {
        return showOtherNotify;
    }

    public int getShowOutlookNotify() {
        return showOutlookNotify;
    }

    public int getShowQqNotify() {
        return showQqNotify;
    }

    public int getShowSkypeNotify() {
        return showSkypeNotify;
    }

    public int getShowSmsNotify() {
        return showSmsNotify;
    }

    public int getShowSnapchatNotify() {
        return showSnapchatNotify;
    }

    public int getShowTeamsNotify() {
        return showTeamsNotify;
    }

    public int getShowTelNotify() {
        return showTelNotify;
    }

    public int getShowTelegramNotify() {
        return showTelegramNotify;
    }

    public int getShowTwitterNotify() {
        return showTwitterNotify;
    }

    public int getShowViberNotify() {
        return showViberNotify;
    }

    public int getShowVkNotify() {
        return showVkNotify;
    }

    public int getShowWechatNotify() {
        return showWechatNotify;
    }

    public int getShowWeiboNotify() {
        return showWeiboNotify;
    }

    public int getShowWhatsappNotify() {
        return showWhatsappNotify;
    }

    public int getShowZaloNotify() {
        return showZaloNotify;
    }

    public int getShowZfbNotify() {
        return showZfbNotify;
    }

    /**
     * Starts at 1 on a new instance.
     */
    public int getSkypeNotify() {
        return skypeNotify;
    }

    /**
     * Returns 1 until changed by setSmsNotify.
     */
    public int getSmsNotify() {
        return smsNotify;
    }

    /**
     * Starts at 0.
     */
    public int getSnapchatNotify() {
        return snapchatNotify;
    }

    /**
     * Starts at 0 on a new instance.
     */
    public int getTeamsNotify() {
        return teamsNotify;
    }

    /**
     * Starts at 1, the first field declared in the plain set.
     */
    public int getTelNotify() {
        return telNotify;
    }

    /**
     * Returns 0 unless setTelegramNotify has stored another value.
     */
    public int getTelegramNotify() {
        return telegramNotify;
    }

    /**
     * Initialized to 1.
     */
    public int getTwitterNotify() {
        return twitterNotify;
    }

    /**
     * Starts at 1, the last of the one-default fields before zaloNotify.
     */
    public int getViberNotify() {
        return viberNotify;
    }

    /**
     * Starts at 0.
     */
    public int getVkNotify() {
        return vkNotify;
    }

    /**
     * Returns 1 on a fresh instance.
     */
    public int getWechatNotify() {
        return wechatNotify;
    }

    /**
     * Initialized to 0.
     */
    public int getWeiboNotify() {
        return weiboNotify;
    }

    /**
     * Starts at 1.
     */
    public int getWhatsappNotify() {
        return whatsappNotify;
    }

    /**
     * Starts at 1, the last field of the one-default group.
     */
    public int getZaloNotify() {
        return zaloNotify;
    }

    /**
     * Starts at 0 on a new instance.
     */
    public int getZfbNotify() {
        return zfbNotify;
    }

    /**
     * Setters also run in alphabetical order. Each overwrites one field with any int, with no
     * range check and no effect on its show partner.
     */
    public void setDingdingNotify(int dingdingNotify) {
        this.dingdingNotify = dingdingNotify;
    }

    public void setFacebookNotify(int facebookNotify) {
        this.facebookNotify = facebookNotify;
    }

    public void setInstagramNotify(int instagramNotify) {
        this.instagramNotify = instagramNotify;
    }

    public void setKakaoTalkNotify(int kakaoTalkNotify) {
        this.kakaoTalkNotify = kakaoTalkNotify;
    }

    public void setLineNotify(int lineNotify) {
        this.lineNotify = lineNotify;
    }

    public void setLinkedInNotify(int linkedInNotify) {
        this.linkedInNotify = linkedInNotify;
    }

    public void setMessengerNotify(int messengerNotify) {
        this.messengerNotify = messengerNotify;
    }

    /**
     * otherNotify starts at 0, so getOtherNotify returns 1 only after a call such as
     * setOtherNotify(1).
     */
    public void setOtherNotify(int otherNotify) {
        this.otherNotify = otherNotify;
    }

    public void setOutlookNotify(int outlookNotify) {
        this.outlookNotify = outlookNotify;
    }

    public void setQqNotify(int qqNotify) {
        this.qqNotify = qqNotify;
    }

    /**
     * Setting a show field leaves the plain field with the same suffix unchanged, because the two
     * are separate ints.
     */
    public void setShowDingdingNotify(int showDingdingNotify) {
        this.showDingdingNotify = showDingdingNotify;
    }

    public void setShowFacebookNotify(int showFacebookNotify) {
        this.showFacebookNotify = showFacebookNotify;
    }

    public void setShowInstagramNotify(int showInstagramNotify) {
        this.showInstagramNotify = showInstagramNotify;
    }

    public void setShowKakaoTalkNotify(int showKakaoTalkNotify) {
        this.showKakaoTalkNotify = showKakaoTalkNotify;
    }

    public void setShowLineNotify(int showLineNotify) {
        this.showLineNotify = showLineNotify;
    }

    public void setShowLinkedInNotify(int showLinkedInNotify) {
        this.showLinkedInNotify = showLinkedInNotify;
    }

    public void setShowMessengerNotify(int showMessengerNotify) {
        this.showMessengerNotify = showMessengerNotify;
    }

    /**
     * Passing 1 here makes getShowOtherNotify return 1, while otherNotify keeps whatever it held.
     */
    public void setShowOtherNotify(int showOtherNotify) {
        this.showOtherNotify = showOtherNotify;
    }

    public void setShowOutlookNotify(int showOutlookNotify) {
        this.showOutlookNotify = showOutlookNotify;
    }

    public void setShowQqNotify(int showQqNotify) {
        this.showQqNotify = showQqNotify;
    }

    public void setShowSkypeNotify(int showSkypeNotify) {
        this.showSkypeNotify = showSkypeNotify;
    }

    public void setShowSmsNotify(int showSmsNotify) {
        this.showSmsNotify = showSmsNotify;
    }

    public void setShowSnapchatNotify(int showSnapchatNotify) {
        this.showSnapchatNotify = showSnapchatNotify;
    }

    public void setShowTeamsNotify(int showTeamsNotify) {
        this.showTeamsNotify = showTeamsNotify;
    }

    /**
     * Passing 1 makes getShowTelNotify return 1, while telNotify keeps its own value, 1 by
     * default.
     */
    public void setShowTelNotify(int showTelNotify) {
        this.showTelNotify = showTelNotify;
    }

    public void setShowTelegramNotify(int showTelegramNotify) {
        this.showTelegramNotify = showTelegramNotify;
    }

    public void setShowTwitterNotify(int showTwitterNotify) {
        this.showTwitterNotify = showTwitterNotify;
    }

    public void setShowViberNotify(int showViberNotify) {
        this.showViberNotify = showViberNotify;
    }

    public void setShowVkNotify(int showVkNotify) {
        this.showVkNotify = showVkNotify;
    }

    public void setShowWechatNotify(int showWechatNotify) {
        this.showWechatNotify = showWechatNotify;
    }

    public void setShowWeiboNotify(int showWeiboNotify) {
        this.showWeiboNotify = showWeiboNotify;
    }

    public void setShowWhatsappNotify(int showWhatsappNotify) {
        this.showWhatsappNotify = showWhatsappNotify;
    }

    public void setShowZaloNotify(int showZaloNotify) {
        this.showZaloNotify = showZaloNotify;
    }

    public void setShowZfbNotify(int showZfbNotify) {
        this.showZfbNotify = showZfbNotify;
    }

    /**
     * Any int is stored as given; for example, setSkypeNotify(5) makes getSkypeNotify return 5.
     */
    public void setSkypeNotify(int skypeNotify) {
        this.skypeNotify = skypeNotify;
    }

    public void setSmsNotify(int smsNotify) {
        this.smsNotify = smsNotify;
    }

    public void setSnapchatNotify(int snapchatNotify) {
        this.snapchatNotify = snapchatNotify;
    }

    public void setTeamsNotify(int teamsNotify) {
        this.teamsNotify = teamsNotify;
    }

    /**
     * Passing 0 makes getTelNotify return 0, while getShowTelNotify keeps its own value.
     */
    public void setTelNotify(int telNotify) {
        this.telNotify = telNotify;
    }

    public void setTelegramNotify(int telegramNotify) {
        this.telegramNotify = telegramNotify;
    }

    public void setTwitterNotify(int twitterNotify) {
        this.twitterNotify = twitterNotify;
    }

    public void setViberNotify(int viberNotify) {
        this.viberNotify = viberNotify;
    }

    public void setVkNotify(int vkNotify) {
        this.vkNotify = vkNotify;
    }

    public void setWechatNotify(int wechatNotify) {
        this.wechatNotify = wechatNotify;
    }

    public void setWeiboNotify(int weiboNotify) {
        this.weiboNotify = weiboNotify;
    }

    public void setWhatsappNotify(int whatsappNotify) {
        this.whatsappNotify = whatsappNotify;
    }

    public void setZaloNotify(int zaloNotify) {
        this.zaloNotify = zaloNotify;
    }

    public void setZfbNotify(int zfbNotify) {
        this.zfbNotify = zfbNotify;
    }

    /**
     * Builds one string by concatenation: the plain fields first, then the show fields, each
     * written as name=value.
     */
    @Override
    public String toString() {
        // For example, a fresh instance's string begins NotifyBean{telNotify=1, smsNotify=1, and
        // its first show entry reads showTelNotify=0.
        return "NotifyBean{" +
                "telNotify=" + telNotify +
                ", smsNotify=" + smsNotify +
                ", wechatNotify=" + wechatNotify +
                ", qqNotify=" + qqNotify +
                ", facebookNotify=" + facebookNotify +
                ", twitterNotify=" + twitterNotify +
                ", skypeNotify=" + skypeNotify +
                ", lineNotify=" + lineNotify +
                ", whatsappNotify=" + whatsappNotify +
                ", kakaoTalkNotify=" + kakaoTalkNotify +
                ", instagramNotify=" + instagramNotify +
                ", viberNotify=" + viberNotify +
                ", zaloNotify=" + zaloNotify +
                ", otherNotify=" + otherNotify +
                ", dingdingNotify=" + dingdingNotify +
                ", weiboNotify=" + weiboNotify +
                ", zfbNotify=" + zfbNotify +
                ", teamsNotify=" + teamsNotify +
                ", snapchatNotify=" + snapchatNotify +
                ", messengerNotify=" + messengerNotify +
                ", linkedInNotify=" + linkedInNotify +
                ", telegramNotify=" + telegramNotify +
                ", vkNotify=" + vkNotify +
                ", showTelNotify=" + showTelNotify +
                ", showSmsNotify=" + showSmsNotify +
                ", showWechatNotify=" + showWechatNotify +
                ", showQqNotify=" + showQqNotify +
                ", showFacebookNotify=" + showFacebookNotify +
                ", showTwitterNotify=" + showTwitterNotify +
                ", showSkypeNotify=" + showSkypeNotify +
                ", showLineNotify=" + showLineNotify +
                ", showWhatsappNotify=" + showWhatsappNotify +
                ", showKakaoTalkNotify=" + showKakaoTalkNotify +
                ", showInstagramNotify=" + showInstagramNotify +
                ", showViberNotify=" + showViberNotify +
                ", showZaloNotify=" + showZaloNotify +
                ", showOtherNotify=" + showOtherNotify +
                ", showDingdingNotify=" + showDingdingNotify +
                ", showWeiboNotify=" + showWeiboNotify +
                ", showZfbNotify=" + showZfbNotify +
                ", showTeamsNotify=" + showTeamsNotify +
                ", showSnapchatNotify=" + showSnapchatNotify +
                ", showMessengerNotify=" + showMessengerNotify +
                ", showLinkedInNotify=" + showLinkedInNotify +
                ", showTelegramNotify=" + showTelegramNotify +
                ", showVkNotify=" + showVkNotify +
                '}';
    }
}
