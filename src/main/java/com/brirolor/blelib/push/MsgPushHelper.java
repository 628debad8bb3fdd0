package com.brirolor.blelib.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brirolor.blelib.BleDeviceConfig;
import com.brirolor.blelib.BleManager;
import com.brirolor.blelib.bean.NotifyBean;
import com.brirolor.blelib.bledata.NotifyWriteUtils;
import com.brirolor.blelib.enums.DataStatus;
import com.brirolor.blelib.util.JsonUtils;

import callback.PushCallback;
import ble.helper.LhzhLogger;
import prefs.NotifyCache;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Message push helper for dispatching app notifications to Bluetooth devices.
 * <p>
 * This class handles:
 * <ul>
 *   <li>App notification matching based on device settings</li>
 *   <li>Pending message queue management</li>
 *   <li>Notification setting types for different apps</li>
 *   <li>Phone call and SMS notification pushing</li>
 * </ul>
 * <p>
 * The helper supports both new and legacy notification setting formats.
 *
 * @see AppNotifyType
 * @see PushPacketBuilder
 */
public class MsgPushHelper implements PushCallback {
    /** Broadcast action when message push completes */
    public static final String ACTION_MSG_PUSH_COMPLETE = "com.whs.ylsh.msg_push_complete";
    /** Singleton instance */
    private static MsgPushHelper instance;
    /** Queue of pending notification packets */
    private List<byte[]> pendingMessages = new ArrayList();
    /** Handler for posting to main thread */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Pattern for a parenthesized "(n:m)" marker in notification text */
    private final Pattern timePattern = Pattern.compile("[(][0-9]{0,3}:[0-9]*[)]");
    /**
     * Private constructor for singleton pattern.
     */
    private MsgPushHelper() {
    }

    /**
     * Get the notification setting type using the new format.
     * Requires both the show flag and the notify flag of the app.
     *
     * @param notifyBean The notification configuration.
     * @param notifyType The app notification type.
     * @return The setting type code, or -1 if not configured.
     */
    private int getNewSettingType(NotifyBean notifyBean, AppNotifyType notifyType) {
        // Both the show flag and the notify flag must equal 1. Any other value, including an unset
        // default, counts as off and leads to -1. The returned codes are the message type byte
        // placed first in the push packet, so they must not be renumbered.
        switch (notifyType) {
            case SMS:
                if (notifyBean.getShowSmsNotify() == 1 && notifyBean.getSmsNotify() == 1) {
                    return 1;
                }
                break;
            case QQ:
                LhzhLogger.error("MsgPushHelper - onAppMsgReceive getShowQqNotify: " + notifyBean.getShowQqNotify() + "  getQqNotify: " + notifyBean.getQqNotify());
                if (notifyBean.getShowQqNotify() == 1 && notifyBean.getQqNotify() == 1) {
                    return 2;
                }
                break;
            case WECHAT:
                if (notifyBean.getShowWechatNotify() == 1 && notifyBean.getWechatNotify() == 1) {
                    return 3;
                }
                break;
            case WHATSAPP:
                if (notifyBean.getShowWhatsappNotify() == 1 && notifyBean.getWhatsappNotify() == 1) {
                    return 8;
                }
                break;
            case FACEBOOK:
                if (notifyBean.getShowFacebookNotify() == 1 && notifyBean.getFacebookNotify() == 1) {
                    return 4;
                }
                break;
            // In this format Messenger has its own code, 19. The legacy format maps it onto the
            // Facebook code, 4.
            case Messenger:
                if (notifyBean.getShowMessengerNotify() == 1 && notifyBean.getMessengerNotify() == 1) {
                    return 19;
                }
                break;
            case TWITTER:
                if (notifyBean.getShowTwitterNotify() == 1 && notifyBean.getTwitterNotify() == 1) {
                    return 5;
                }
                break;
            case LINE:
                if (notifyBean.getShowLineNotify() == 1 && notifyBean.getLineNotify() == 1) {
                    return 7;
                }
                break;
            case SKPE:
                if (notifyBean.getShowSkypeNotify() == 1 && notifyBean.getSkypeNotify() == 1) {
                    return 6;
                }
                break;
            case KaKaoTalk:
                if (notifyBean.getShowKakaoTalkNotify() == 1 && notifyBean.getKakaoTalkNotify() == 1) {
                    return 9;
                }
                break;
            case Instagram:
                if (notifyBean.getShowInstagramNotify() == 1 && notifyBean.getInstagramNotify() == 1) {
                    return 10;
                }
                break;
            case Viber:
                if (notifyBean.getShowViberNotify() == 1 && notifyBean.getViberNotify() == 1) {
                    return 11;
                }
                break;
            case Zalo:
                if (notifyBean.getShowZaloNotify() == 1 && notifyBean.getZaloNotify() == 1) {
                    return 12;
                }
                break;
            case DingDind:
                if (notifyBean.getShowDingdingNotify() == 1 && notifyBean.getDingdingNotify() == 1) {
                    return 14;
                }
                break;
            case SINA_WEIBO:
                if (notifyBean.getShowWeiboNotify() == 1 && notifyBean.getWeiboNotify() == 1) {
                    return 15;
                }
                break;
            case Alipay:
                if (notifyBean.getShowZfbNotify() == 1 && notifyBean.getZfbNotify() == 1) {
                    return 16;
                }
                break;
            case Teams:
                if (notifyBean.getShowTeamsNotify() == 1 && notifyBean.getTeamsNotify() == 1) {
                    return 17;
                }
                break;
            case Snapchat:
                if (notifyBean.getShowSnapchatNotify() == 1 && notifyBean.getSnapchatNotify() == 1) {
                    return 18;
                }
                break;
            case LinkedIn:
                if (notifyBean.getShowLinkedInNotify() == 1 && notifyBean.getLinkedInNotify() == 1) {
                    return 20;
                }
                break;
            case Telegram:
                if (notifyBean.getShowTelegramNotify() == 1 && notifyBean.getTelegramNotify() == 1) {
                    return 21;
                }
                break;
            case VK:
                if (notifyBean.getShowVkNotify() == 1 && notifyBean.getVkNotify() == 1) {
                    return 22;
                }
                break;
            case Outlook:
                if (notifyBean.getShowOutlookNotify() == 1 && notifyBean.getOutlookNotify() == 1) {
                    return 23;
                }
                break;
            // Types not listed here, such as Other and QIANNIU, all share code 13 and are gated by
            // the "other" flags.
            default:
                if (notifyBean.getShowOtherNotify() == 1 && notifyBean.getOtherNotify() == 1) {
                    return 13;
                }
                break;
        }
        // -1 means "do not push", and dispatchAppMessage treats it that way.
        return -1;
    }

    /**
     * Get the singleton instance of MsgPushHelper.
     * Creation is synchronized on Void.class.
     *
     * @return The singleton instance.
     */
    public static MsgPushHelper getInstance() {
        // The outer and inner blocks lock the same monitor, so the null check and the creation
        // always run together under one lock.
        synchronized (Void.class) {
            if (instance == null) {
                synchronized (Void.class) {
                    instance = new MsgPushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Get the notification setting type using the legacy format.
     * The legacy format only checks the notify flag of the app.
     *
     * @param notifyBean The notification configuration.
     * @param notifyType The app notification type.
     * @return The setting type code, or -1 if not configured.
     */
    private int getLegacySettingType(NotifyBean notifyBean, AppNotifyType notifyType) {
        // Only the notify flag is read. Types added after this format, such as Telegram or
        // Outlook, fall to default and are never pushed here.
        switch (notifyType) {
            case SMS:
                if (notifyBean.getSmsNotify() == 1) {
                    return 1;
                }
                break;
            case QQ:
                if (notifyBean.getQqNotify() == 1) {
                    return 2;
                }
                break;
            case WECHAT:
                if (notifyBean.getWechatNotify() == 1) {
                    return 3;
                }
                break;
            case WHATSAPP:
                if (notifyBean.getWhatsappNotify() == 1) {
                    return 8;
                }
                break;
            case FACEBOOK:
            case Messenger:
                if (notifyBean.getFacebookNotify() == 1) {
                    return 4;
                }
                break;
            case TWITTER:
                if (notifyBean.getTwitterNotify() == 1) {
                    return 5;
                }
                break;
            case LINE:
                if (notifyBean.getLineNotify() == 1) {
                    return 7;
                }
                break;
            case SKPE:
                if (notifyBean.getSkypeNotify() == 1) {
                    return 6;
                }
                break;
            case KaKaoTalk:
                if (notifyBean.getKakaoTalkNotify() == 1) {
                    return 9;
                }
                break;
            case Instagram:
                if (notifyBean.getInstagramNotify() == 1) {
                    return 10;
                }
                break;
            case Viber:
                if (notifyBean.getViberNotify() == 1){
                    return 11;
                }
                break;
            case Zalo:
                if (notifyBean.getZaloNotify() == 1){
                    return 12;
                }
                break;

            // Unlike the new format, unknown or Other types are not mapped to a catch-all code.
            default:
                break;
        }
        return -1;
    }

    /**
     * Dispatch an app notification to the device.
     * <p>
     * This method:
     * <ul>
     *   <li>Looks up the notification setting for the app type</li>
     *   <li>If connected and idle, sends the notification packet immediately</li>
     *   <li>If connected but the writer is busy, queues it for flushPendingMessages</li>
     *   <li>If disconnected, clears the pending queue</li>
     *   <li>Supports both new and legacy notification setting formats</li>
     * </ul>
     *
     * @param context The Android context.
     * @param packageName The package name of the app.
     * @param notifyType The detected app notification type.
     * @param title The notification title.
     * @param text The notification text.
     */
    @Override
    public void dispatchAppMessage(Context context, String packageName, AppNotifyType notifyType, String title, String text) {
        // The settings are read fresh on every notification. A missing cache falls back to a
        // default NotifyBean, so with no saved settings most types resolve to -1.
        NotifyBean notifyBean = NotifyCache.getNotify(BleManager.getInstance().getContext());
        if (notifyBean == null) {
            notifyBean = new NotifyBean();
        }
        // A null type is ignored without logging.
        if (notifyType != null) {
            LhzhLogger.debug("MsgPushHelper - onAppMsgReceive " + BleDeviceConfig.isNewMsgPushSetting + "\n" + JsonUtils.toJson(notifyBean));
            int matchedSettingType = -1;
            if (BleDeviceConfig.isNewMsgPushSetting) {
                matchedSettingType = getNewSettingType(notifyBean, notifyType);
            } else {
                matchedSettingType = getLegacySettingType(notifyBean, notifyType);
            }
            LhzhLogger.debug("MsgPushHelper - onAppMsgReceive " + notifyType + "/" + title + "/" + text + "   type: " + matchedSettingType);
            // Viber (11) is pushed only under the new format or when isSupportViber is set, and
            // only if the text has no "(n:m)" marker. Text such as "(2:15)" blocks the push. Zalo
            // (12) needs the new format or isSupportZalo. The matcher is applied to text, so a
            // null text with code 11 reaching this test would throw.
            if (matchedSettingType != -1 && (matchedSettingType != 11 || ((BleDeviceConfig.isNewMsgPushSetting || BleDeviceConfig.isSupportViber) && !this.timePattern.matcher(text).find())) && (matchedSettingType != 12 || BleDeviceConfig.isNewMsgPushSetting || BleDeviceConfig.isSupportZalo)) {
                LhzhLogger.error("MsgPushHelper - onAppMsgReceive is match type: " + matchedSettingType + "  content: " + text);
                // When disconnected, nothing is sent and any queued packets are discarded, so
                // stale messages are not replayed after a reconnect.
                if (!BleManager.getInstance().isConnect()) {
                    if (this.pendingMessages != null && this.pendingMessages.size() > 0) {
                        this.pendingMessages.clear();
                        return;
                    }
                    return;
                }
                if (NotifyWriteUtils.getInstance().getStatus() != DataStatus.IDLE) {
                    // The queue holds at most five packets. When it is full, the oldest is dropped
                    // before the new one is added.
                    if (this.pendingMessages.size() > 4) {
                        this.pendingMessages.remove(0);
                    }
                    // The payload is "title:text". With title "Bob" and text "hi" it becomes
                    // "Bob:hi", before the 196-byte truncation in the builder.
                    this.pendingMessages.add(PushPacketBuilder.buildMessagePushPacket(matchedSettingType, title + ":" + text));
                } else if (NotifyWriteUtils.getInstance().getStatus() == DataStatus.IDLE) {
                    NotifyWriteUtils.getInstance().sendData(PushPacketBuilder.buildMessagePushPacket(matchedSettingType, title + ":" + text));
                }
            }
        }
    }

    /**
     * Dispatch an incoming phone call event to the device.
     * <p>
     * Handles two scenarios:
     * <ul>
     *   <li>Result 1 - sends if the device supports classic Bluetooth or call push is enabled</li>
     *   <li>Other results - sends if call push is enabled</li>
     * </ul>
     *
     * @param handUpNumber Call info, logged only.
     * @param phoneNumber The caller's phone number.
     * @param state The call result state.
     */
    @Override
    public void dispatchPhoneIncoming(String handUpNumber, String phoneNumber, int state) {
        LhzhLogger.error("MsgPushHelper - onAppMsgReceive onPhoneInComing===>" + handUpNumber + "  state == " + state);
        // Result 1 is gated on the connection and on classic support or the isPushCall flag. Other
        // results are gated only on isPushCall and skip the connection check.
        if (state == 1) {
            if (!BleManager.getInstance().isConnect()) {
                // As with app messages, a disconnect clears the pending queue, and the call event
                // itself is not sent.
                if (this.pendingMessages != null && this.pendingMessages.size() > 0) {
                    this.pendingMessages.clear();
                    return;
                }
                return;
            }
            if (BleDeviceConfig.IS_SUPPORT_CLASSIC || BleDeviceConfig.isPushCall) {
                // The state byte is state itself, so the device receives the same value
                // the caller passed in.
                NotifyWriteUtils.getInstance().sendData(PushPacketBuilder.buildIncomingCallPacket(state, phoneNumber));
                return;
            }
            return;
        }
        if (BleDeviceConfig.isPushCall) {
            NotifyWriteUtils.getInstance().sendData(PushPacketBuilder.buildIncomingCallPacket(state, phoneNumber));
        }
    }

    /**
     * Dispatch an incoming SMS to the device.
     * <p>
     * Sends the SMS notification immediately if SMS notifications are
     * enabled and the device is connected.
     *
     * @param sender The sender's phone number.
     * @param time Not used here.
     * @param content The SMS content.
     */
    @Override
    public void dispatchSms(String sender, String time, String content) {
        // Only the legacy SMS flag is checked here. The show flag used by the new format is not
        // consulted, and the writer status is not checked.
        NotifyBean notifyBean = NotifyCache.getNotify(BleManager.getInstance().getContext());
        if (notifyBean == null) {
            notifyBean = new NotifyBean();
        }
        if (notifyBean.getSmsNotify() == 1 && BleManager.getInstance().isConnect()) {
            // Code 1 is the SMS message type, matching the SMS case in both setting lookups. Only
            // the content is sent, without the sender.
            NotifyWriteUtils.getInstance().sendData(PushPacketBuilder.buildMessagePushPacket(1, content));
        }
    }

    /** Runnable task for sending queued messages */
    private final Runnable sendQueueTask = new Runnable() {
        /**
         * Run the sending task.
         * Sends the message at the front of the queue and reschedules while more remain.
         */
        @Override
        public void run() {
            // The task stops without rescheduling if the device is not connected or the writer is
            // busy. Queued packets then stay until the next flush.
            if (
                BleManager.getInstance().isConnect()
                        && NotifyWriteUtils.getInstance().getStatus() == DataStatus.IDLE
                        && pendingMessages != null
                        && pendingMessages.size() != 0
            ) {
                // Packets are sent in arrival order, and the head is removed only after sendData
                // has been called for it.
                NotifyWriteUtils.getInstance().sendData(pendingMessages.get(0));
                pendingMessages.remove(0);
                if (pendingMessages.size() > 0) {
                    // Each remaining packet is sent 100 ms after the previous one, one packet per
                    // run.
                    handler.postDelayed(this, 100L);
                }
            }
        }
    };

    /**
     * Flush the pending message queue.
     * Schedules a task to send all queued messages.
     */
    public void flushPendingMessages() {
        // An empty queue schedules nothing. Only a non-empty queue gets a post.
        if (this.pendingMessages != null && this.pendingMessages.size() == 0) {
            return;
        }
        // The pending run is removed first so that repeated flushes do not start two send loops at
        // the same time.
        handler.removeCallbacks(this.sendQueueTask);
        handler.post(this.sendQueueTask);
    }


}
