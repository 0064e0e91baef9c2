/*
 * Defines the callback every async request in this package registers, along with the shared
 * integer codes. These are page flags, interest flags, photo-share states, a threshold for
 * sequence numbers, server error codes and notification ids. Requests register an implementation
 * with MNotificationCenter under a notification id and a sequence number. FateManager also calls
 * excute directly when native code returns no sequence number. Several constants share values, so
 * a value alone does not always identify one name.
 */
package com.ellenex.ggtalk.model;

public interface INotificationListener
{
    public static final int First_PAGE = 0;
    public static final int NEXT_PAGE = 1;

    public static final int INTEREST = 1;
    public static final int NOT_INTEREST = 2;

    public static final int CHATMSG_SYS_SHARE_PHOTO_STATUS_AGREE = 1;
    public static final int CHATMSG_SYS_SHARE_PHOTO_STATUS_NOT_READ = 2;
    public static final int CHATMSG_SYS_SHARE_PHOTO_STATUS_NOT_AGREE = 3;

    public static final int kNotificationSysMessageThreshold = 65535;

    /**
     * Server error codes: 0 means none, and 1 to 13 and 20 to 22 name specific failures.
     */
    public static final int kServerErrNone = 0;
    public static final int kServerErrUnkown = 1;
    public static final int kServerErrEtServerBusy = 2;
    public static final int kServerErrEtServerPacketErr = 3;
    public static final int kServerErrPermissionDeny = 4;
    public static final int kServerErrReachMax = 5;
    public static final int kServerErrNOData = 6;
    public static final int kServerErrExpire = 7;
    public static final int kServerErrOut = 8;
    public static final int kServerErrAccountExist = 9;
    public static final int kServerErrAccountSuspendForever = 10;
    public static final int kServerErrAccountSuspendTmp = 11;
    public static final int kServerErrDiamondNotEnough = 12;
    public static final int kServerErrGcoinsNotEnough = 13;
    public static final int kServerErrProductNotExist = 20;
    public static final int kServerErrPasswordErr = 21;
    public static final int kServerErrOrderRepeat = 22;

    /**
     * Aliases: kServerErrPacket equals kServerErrEtServerPacketErr (3), kServerErrServerBusy
     * equals kServerErrEtServerBusy (2), and kServerErrEtServerUnkown equals kServerErrUnkown (1).
     */
    public static final int kServerErrPacket = 3;

    public static final int kServerErrServerBusy = 2;

    public static final int kServerErrEtServerUnkown = 1;

    public static final int kServerErrCreateTopicExist = 101;// 创建的Topic已经存在

    /**
     * Negative value, so it cannot collide with any positive server code.
     */
    public static final int kServerErrEtReqTimeOut = -3500;

    public static final int kNotificationDeleteComment = 40005;
    public static final int kNotificationAccountCheckNameRsp = 10000;
    public static final int kNotificationAccountRegisterRsp = 10001;
    public static final int kNotificationAccountLoginRsp = 10002;
    public static final int kNotificationAccountModifyRsp = 10003;
    public static final int kNotificationUserReqProfileRsp = 20001;
    public static final int kNotificationAccountDeviceTokenRsp = 10009;
    public static final int kNotificationAccountPwdStyleRsp = 10021;
    /**
     * 10003 + 2 = 10005.
     */
    public static final int kNotificationUserModifyProfileRsp = kNotificationAccountModifyRsp + 2;
    public static final int kNotificationCurrentUserInfoRsp = 20019; // 获取当前登录用户资料
    public static final int kNotificationUserReqAlbumRsp = 20010;
    public static final int kNotificationUserModifyAlbumRsp = 20011;
    public static final int kNotificationUserReqVisitRsp = 20004;
    public static final int kNotificationSysNewVisitor = 20003;
    public static final int kNotificationSearchGuysRsp = 20005;
    public static final int kNotificationUserRelationReqModifyIdolRsp = 20006;
    public static final int kNotificationUserRelationReqModifyBlacklistRsp = 20007;
    public static final int kNotificationUserReqRelationshipChainRsp = 20008;
    // 没有通知  仅仅设置下个界面的标记
    public static final int TAKE_IN_BACKLIST = 1;
    public static final int TAKE_OUT_BACKLIST = 2;

    public static final int kNotificationRecvdMsg = 25001;
    public static final int kNotificationRecvdSysMsg = 25002; // 接收到的是系统消息
    public static final int kNotificationSendMsgRsp = 30001;
    public static final int kNotificationSysConnectFailed = 30000;

    public static final int kNotificationChatListRsp = 20304;

    public static final int kNotificationSysBaseConfigReq = 10020;
    /**
     * 10020 + 2 = 10022; GiftManager.reqComment registers under this id.
     */
    public static final int kNotificationComment = kNotificationSysBaseConfigReq + 2;

    public static final int kNotificationAndroidPayRequest = 20106;
    public static final int kNotificationAndroidPayFinish = 20107;

    public static final int kNotificationGameReqList = 20016;

    public static final int kNotificationGtinderReqConCubineList = 20301;
    /**
     * 20301 + 1 = 20302.
     */
    public static final int kNotificationGtinderChooseConcubine = kNotificationGtinderReqConCubineList + 1;

    /**
     * Fate and GameManager register score reports under 20108 and both score-list kinds under
     * 20109.
     */
    public static final int kNotificationGameScoreReport = 20108;
    public static final int kNotificationGameScoreList = 20109;

    public static final int kNotificationSendFlowerRsp = 20012;

    public static final int kNotificationReportStatics = 50000;

    public static final int kNotificationInviteReg = 10025;
    /**
     * Same value as kNotificationSendFlowerRsp (20012), so a listener cannot tell these two apart
     * by id alone.
     */
    public static final int kNotificationFlowerComment = kNotificationSendFlowerRsp;
    /**
     * 20012 + 1 = 20013.
     */
    public static final int kNotificationReqReport = kNotificationSendFlowerRsp + 1;
    public static final int kNotificationReleaseShare = 20103;

    public static final int kNotificationModifyTopicInfo = 40019;
    public static final int kNotificationTopicRecomment = 40013;
    public static final int kNotificationTopicCommentTop = 40015;

    public static final int kNotificationQueryTopicList = 40002;
    public static final int kNotificationUserTopicList = 40010;

    public static final int kNotificationCollectTopic = 40007;

    public static final int kNotificationTopicReferList = 40014;
    public static final int kNotificationTopicSetBlack = 40012;

    public static final int kNotificationFindTopic = 40006;
    public static final int kNotificationReportTopic = 40008;

    public static final int kNotificationMyCollectList = 40017;

    public static final int kNotificationGBExchange = 10023;
    public static final int kNotificationGetGift = 10024;

    // 主题讨论
    public static final int kNotificationCreateTopic = 40001;
    public static final int kNotificationQueryCommentList = 40004;
    public static final int kNotificationCreateComment = 40003;
    public static final int kNotificationUserCommentList = 40011;
    public static final int kNotificationMyCommentList = 40016;

    /**
     * Called with the notification id, an error code, a message, the request sequence number, a
     * long sequence value and an optional payload. For example, FateManager passes
     * kNotificationGameReqList, 0, "", 65534, 0 and null.
     */
    public int excute(int notificationId, int errCode, String msg,
            int seqPaket, long seqNo, Object prsrv);
}
