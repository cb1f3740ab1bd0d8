/*
 * Builds and sends analytics events for the SDK's login, account, phone-binding, password-reset,
 * real-name, welfare, message and UI flows. Each public static method names one fixed event and
 * attaches parameters taken from its arguments or from singletons read at the moment of the call:
 * AccountManager, SessionManager, SdkCore and HostEnvironmentProvider. It then calls send. Most
 * methods begin with EventReporter.newEvent; the user-authorize, user-changed and real-name
 * control/compliance methods use EventBuilder.create instead. The class holds no state of its own,
 * so the methods can be called in any order. The private helpers parseLoginType and svipStatus
 * turn a login type string into a number and produce the is_svip value.
 */
package com.meta.android.mpg.mix.analytics2;

import android.text.TextUtils;

import com.meta.android.mpg.mix.account.AccountManager;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.host.HostEnvironmentProvider;
import com.meta.android.mpg.mix.session.SessionManager;
import com.meta.android.mpg.mix.util2.StringUtils;

import java.util.Map;

/**
 * 联运打点上报
 */

public final class IntermodalEvents {

    /**
     * Passes the three strings through unchanged under sms_type, result and reason, with no check
     * for null or empty values. The caller chooses the vocabulary, for example a result of success
     * or fail.
     */
    public static void reportSendSmsCodeResult(String smsType, String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_send_sms_code_result")
                .addParam("sms_type", smsType)
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    /**
     * Maps the boolean to an int before sending: true becomes 1 and false becomes 0. Compare
     * reportNewEffectiveUser, which sends whatever int the caller gives it.
     */
    public static void reportNewUser(boolean isNewUser) {
        EventReporter.newEvent("event_intermodal_sdk_new_user")
                .addParam("new_user", isNewUser ? 1 : 0)
                .send();
    }

    /**
     * Device bind state at login finish, sent as 1 or 0 like the new-user flag.
     */
    public static void reportDeviceBindState(boolean bound) {
        EventReporter.newEvent("event_intermodal_sdk_device_bind_state")
                .addParam("bound", bound ? 1 : 0)
                .send();
    }

    public static void reportAddExclusiveServiceQqClick() {
        EventReporter.newEvent("event_intermodal_sdk_add_exclusive_service_qq_button_click")
                .send();
    }

    /**
     * Puts the numeric login type through parseLoginType. The phone is read from AccountManager at
     * call time, not passed in, so the event carries whatever number the account manager holds
     * when this runs.
     */
    public static void reportLoginSuccess(String loginType) {
        EventReporter.newEvent("event_intermodal_sdk_login_success")
                .addParam("login_type", parseLoginType(loginType))
                .addParam("phone", AccountManager.getInstance().getUserPhone())
                .send();
    }

    public static void reportFloatingMenuClick(String menuName) {
        EventReporter.newEvent("event_intermodal_sdk_floating_menu_click")
                .addParam("menu_name", menuName)
                .send();
    }

    public static void reportSendSmsCode(String smsType) {
        EventReporter.newEvent("event_intermodal_sdk_send_sms_code")
                .addParam("sms_type", smsType)
                .send();
    }

    public static void reportCaptchaDialogShow() {
        EventReporter.newEvent("event_intermodal_sdk_captcha_dialog_show")
                .send();
    }

    /**
     * Shares the login_type conversion with the other login events. For example, "2" is sent as 2,
     * and a non-numeric value such as "wx" is sent as 1.
     */
    public static void reportLoginOnlyResult(String loginType, String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_login_only_result")
                .addParam("login_type", parseLoginType(loginType))
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportWelfareReceivePageShow() {
        EventReporter.newEvent("event_intermodal_sdk_welfare_receive_page_show")
                .send();
    }

    /**
     * Adds the caller's properties only when the map is non-null and non-empty. A null or empty
     * map still sends the event, just without any extra parameters.
     */
    public static void reportRealNameAuthentication(Map<String, Object> properties) {
        EventBuilder builder = EventReporter.newEvent("event_intermodal_sdk_real_name_authentication");
        if (properties != null && !properties.isEmpty()) {
            builder.addParams(properties);
        }
        builder.send();
    }

    /**
     * errCode goes out as an int. errMsg is an Object passed straight to addParam, so its type in
     * the payload depends on what the caller supplies.
     */
    public static void reportLoginFail(String loginType, int errCode, Object errMsg) {
        EventReporter.newEvent("event_intermodal_sdk_login_fail")
                .addParam("login_type", parseLoginType(loginType))
                .addParam("err_code", errCode)
                .addParam("err_msg", errMsg)
                .send();
    }

    /**
     * The welfare id is sent under coupon_id when isCoupon is true and under prop_id otherwise.
     * result becomes success or fail. reason is added only when TextUtils.isEmpty says it is
     * neither null nor empty. For example, ("w7", false, true, "") sends prop_id=w7 and
     * result=success, with no reason key.
     */
    public static void reportWelfarePageReceiveButtonClick(String welfareId, boolean isCoupon, boolean success, String reason) {
        EventBuilder builder = EventReporter.newEvent("event_intermodal_sdk_welfare_page_receive_button_click");
        builder.addParam(isCoupon ? "coupon_id" : "prop_id", welfareId);
        builder.addParam("result", success ? "success" : "fail");
        if (!TextUtils.isEmpty(reason)) {
            builder.addParam("reason", reason);
        }
        builder.send();
    }

    public static void reportModifyBindSmsVerify() {
        EventReporter.newEvent("event_intermodal_sdk_modify_bind_sms_verify")
                .send();
    }

    public static void reportFeedBackShow(String from) {
        EventReporter.newEvent("event_intermodal_sdk_feed_back_show")
                .addParam("from", from)
                .send();
    }

    public static void reportRealNameDialogClick(String area) {
        EventReporter.newEvent("event_intermodal_sdk_real_name_dialog_click")
                .addParam("area", area)
                .send();
    }

    public static void reportRealNameLimitDialogShow(String dialogType) {
        EventReporter.newEvent("event_intermodal_sdk_real_name_limit_dialog_show")
                .addParam("dialog_type", dialogType)
                .send();
    }

    public static void reportLoginOnly(String loginType) {
        EventReporter.newEvent("event_intermodal_sdk_login_only")
                .addParam("login_type", parseLoginType(loginType))
                .send();
    }

    public static void reportRegisterAccountResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_register_account_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportForgetPasswordSmsVerify() {
        EventReporter.newEvent("event_intermodal_forget_password_sms_verify")
                .send();
    }

    public static void reportFloatingBallShow() {
        EventReporter.newEvent("event_intermodal_sdk_floating_ball_show")
                .send();
    }

    public static void reportForgetPasswordCheckBind() {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_check_bind")
                .send();
    }

    public static void reportLecoinPageShow() {
        EventReporter.newEvent("event_intermodal_sdk_lecoin_page_show")
                .send();
    }

    public static void reportLoginPanelClick(String area) {
        EventReporter.newEvent("event_intermodal_sdk_login_panel_click")
                .addParam("area", area)
                .send();
    }

    /**
     * is_modify is sent as the string "1" or "0" here and in reportBindPhoneResult.
     * reportForgetPasswordShow and reportBindPhoneShow send the same key as a raw boolean.
     */
    public static void reportBindPhone(boolean isModifyBind) {
        EventReporter.newEvent("event_intermodal_sdk_bind_phone")
                .addParam("is_modify", isModifyBind ? "1" : "0")
                .send();
    }

    /**
     * All four values are sent as given. The boolean alone is converted, to the string "1" or "0",
     * in the same way as reportBindPhone.
     */
    public static void reportBindPhoneResult(boolean isModifyBind, String result, String reason,String from) {
        EventReporter.newEvent("event_intermodal_sdk_bind_phone_result")
                .addParam("is_modify", isModifyBind ? "1" : "0")
                .addParam("result", result)
                .addParam("reason", reason)
                .addParam("from", from)
                .send();
    }

    /**
     * is_svip is computed inline from AccountManager.isAdult: yes when it returns true, no
     * otherwise. This is the same mapping svipStatus performs for the other SVIP events.
     */
    public static void reportSvipPageShow() {
        String isSvip = AccountManager.getInstance().isAdult() ? "yes" : "no";
        EventReporter.newEvent("event_intermodal_sdk_svip_page_show")
                .addParam("is_svip", isSvip)
                .send();
    }

    public static void reportForgetPasswordCheckBindResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_check_bind_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportGetRandomAccountResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_get_random_account_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    /**
     * The install tip text is sent under the key panel, not under a key named after the argument.
     */
    public static void reportOutsideInstallLoginDialogShow(String installTip) {
        EventReporter.newEvent("event_intermodal_sdk_outside_install_login_dialog_show")
                .addParam("panel", installTip)
                .send();
    }

    public static void reportModifyBindSmsVerifyResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_modify_bind_sms_verify_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportRealNameCheck() {
        EventReporter.newEvent("event_intermodal_sdk_real_name_check")
                .send();
    }

    public static void reportRegisterAccount() {
        EventReporter.newEvent("event_intermodal_sdk_register_account")
                .send();
    }

    public static void reportMessageRefreshClick() {
        EventReporter.newEvent("event_intermodal_sdk_message_refresh_click")
                .send();
    }

    /**
     * The message id is forwarded unchanged. reportMessagePanelClick uses the same message_id key
     * but a different event name, which keeps the list and the panel apart.
     */
    public static void reportMessageItemClick(String messageId) {
        EventReporter.newEvent("event_intermodal_sdk_message_item_click")
                .addParam("message_id", messageId)
                .send();
    }

    /**
     * Takes is_svip from svipStatus, which reads the account state at the moment of the click.
     */
    public static void reportSvipReceiveClick() {
        EventReporter.newEvent("event_intermodal_sdk_svip_receive_button_click")
                .addParam("is_svip", svipStatus())
                .send();
    }

    public static void reportMessageListShow() {
        EventReporter.newEvent("event_intermodal_sdk_message_list_show")
                .send();
    }

    /**
     * actionType is sent as the int received. Any meaning of its values lies with the callers.
     */
    public static void reportWelfareActionClick(int actionType) {
        EventReporter.newEvent("event_intermodal_sdk_welfare_action_click")
                .addParam("action_type", actionType)
                .send();
    }

    /**
     * The event name ends in _history_login_login, and the result event below uses the same stem,
     * so the two can be paired by prefix.
     */
    public static void reportHistoryLoginShow() {
        EventReporter.newEvent("event_intermodal_sdk_history_login_login")
                .send();
    }

    public static void reportHistoryLoginResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_history_login_login_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    /**
     * is_modify is added as a boolean here, where reportBindPhone uses a "1"/"0" string. The two
     * events therefore carry different value types under the same key.
     */
    public static void reportForgetPasswordShow(boolean isModifyBind) {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_show")
                .addParam("is_modify", isModifyBind)
                .send();
    }

    public static void reportUserAgreementResult(String result) {
        EventReporter.newEvent("event_intermodal_sdk_user_agreement_result")
                .addParam("result", result)
                .send();
    }

    /**
     * Like reportForgetPasswordShow, this sends is_modify as a boolean. from is forwarded as
     * given.
     */
    public static void reportBindPhoneShow(boolean isModifyBind,String from) {
        EventReporter.newEvent("event_intermodal_sdk_bind_phone_show")
                .addParam("is_modify", isModifyBind)
                .addParam("from", from)
                .send();
    }

    public static void reportSvipRemindPageShow() {
        EventReporter.newEvent("event_intermodal_sdk_svip_remind_page_show")
                .addParam("is_svip", svipStatus())
                .send();
    }

    public static void reportGetRandomAccount() {
        EventReporter.newEvent("event_intermodal_sdk_get_random_account")
                .send();
    }

    /**
     * The page title is stored under menu_title.
     */
    public static void reportBoxWebShow(String title) {
        EventReporter.newEvent("event_intermodal_sdk_box_web_show")
                .addParam("menu_title", title)
                .send();
    }

    public static void reportForgetPasswordResetPasswordResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_reset_password_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportRealNameLimitDialogResult(String btn) {
        EventReporter.newEvent("event_intermodal_sdk_real_name_limit_dialog_result")
                .addParam("btn", btn)
                .send();
    }

    public static void reportTokenInvalid() {
        EventReporter.newEvent("event_intermodal_sdk_token_invalid")
                .send();
    }

    public static void reportBoxShow() {
        EventReporter.newEvent("event_intermodal_sdk_box_show")
                .send();
    }

    public static void reportUserCenterNotBindDialogShow() {
        EventReporter.newEvent("event_intermodal_sdk_user_center_not_bind_dialog_show")
                .send();
    }

    public static void reportForgetPasswordResetPassword() {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_reset_password")
                .send();
    }

    public static void reportMessagePanelShow() {
        EventReporter.newEvent("event_intermodal_sdk_message_panel_show")
                .send();
    }

    public static void reportCustomerServiceCenterShow() {
        EventReporter.newEvent("event_intermodal_sdk_customer_service_center_show")
                .send();
    }

    public static void reportUserCenterShow() {
        EventReporter.newEvent("event_intermodal_sdk_user_center_show")
                .send();
    }

    public static void reportUserCenterClick(String area) {
        EventReporter.newEvent("event_intermodal_sdk_user_center_click")
                .addParam("area", area)
                .send();
    }

    public static void reportHistoryLoginClick(String area) {
        EventReporter.newEvent("event_intermodal_sdk_history_login_click")
                .addParam("area", area)
                .send();
    }

    public static void reportMyWelfareClick(String welfareType) {
        EventReporter.newEvent("event_intermodal_sdk_my_welfare_click")
                .addParam("welfare_type", welfareType)
                .send();
    }

    public static void reportForgetPasswordSmsVerifyResult(String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_forget_password_sms_verify_result")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    /**
     * Only login_type, run through parseLoginType, and phone go into the event.
     */
    public static void reportLogin(String loginType, String phone, String code) {
        EventReporter.newEvent("event_intermodal_sdk_login")
                .addParam("login_type", parseLoginType(loginType))
                .addParam("phone", phone)
                .send();
    }

    public static void reportUserAuthorizeResult(String result) {
        // The event is created with EventBuilder.create rather than EventReporter.newEvent, like the
        // other events in the user-authorize, user-changed and real-name control/compliance
        // groups.
        EventBuilder.create("event_intermodal_sdk_user_authorize_result")
                .addParam("result", result)
                .send();
    }

    /**
     * The environment value is chosen from HostEnvironmentProvider.isInsideCache, which is read on
     * every call. It is the sandbox-environment label when true and the external-install label
     * otherwise.
     */
    public static void reportUserAuthorize() {
        EventBuilder.create("event_intermodal_sdk_user_authorize")
                .addParam("environment", HostEnvironmentProvider.get().isInsideCache() ? "沙盒环境" : "外部安装")
                .send();
    }

    public static void reportUserAgreementShow() {
        EventReporter.newEvent("event_intermodal_sdk_user_agreement_show")
                .send();
    }

    public static void reportLoginFinished() {
        EventReporter.newEvent("event_intermodal_sdk_login_finished")
                .send();
    }

    /**
     * gameName is read from SdkCore's init config on every call.
     */
    public static void reportCommunityTabClick() {
        // A null game name is sent as an empty string.
        EventReporter.newEvent("event_intermodal_sdk_click_community_tab")
                .addParam("gamename", StringUtils.nullToEmpty(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    /**
     * Uses the same game-name lookup and null-to-empty handling as reportCommunityTabClick, under
     * a separate show event.
     */
    public static void reportCommunityTabShow() {
        EventReporter.newEvent("event_intermodal_sdk_show_community_tab")
                .addParam("gamename", StringUtils.nullToEmpty(SdkCore.getInstance().getInitConfig().gameName))
                .send();
    }

    /**
     * The int from is turned into a string by concatenating it with an empty string, so 3 is sent
     * as "3".
     */
    public static void reportSwitchAccountResult(int from, String result, String reason) {
        EventReporter.newEvent("event_intermodal_sdk_switch_account_result")
                .addParam("from", from + "")
                .addParam("result", result)
                .addParam("reason", reason)
                .send();
    }

    public static void reportRecordError(String reason) {
        EventReporter.newEvent("event_intermodal_sdk_record_error")
                .addParam("reason", reason)
                .send();
    }

    public static void reportRealNameControl() {
        EventBuilder.create("event_intermodal_sdk_real_name_control").send();
    }

    /**
     * Sends the caller's int under new_user as it is, with no 1/0 mapping. A value such as 2 would
     * be sent as 2.
     */
    public static void reportNewEffectiveUser(int isNewUser) {
        EventReporter.newEvent("event_intermodal_sdk_new_effective_user")
                .addParam("new_user", isNewUser)
                .send();
    }

    /**
     * The two names are sent under the keys old_uuid and new_uuid.
     */
    public static void reportUserChanged(String oldUserName, String newUserName) {
        EventBuilder.create("event_intermodal_sdk_user_changed")
                .addParam("old_uuid", oldUserName)
                .addParam("new_uuid", newUserName)
                .send();
    }

    public static void reportMessagePanelClick(String messageId) {
        EventReporter.newEvent("event_intermodal_sdk_message_panel_click")
                .addParam("message_id", messageId)
                .send();
    }

    /**
     * A negative play time returns early and sends nothing, while zero is still reported. The same
     * value is sent under both activity_play_time and play_time; for example, 120 gives two
     * parameters, each equal to 120.
     */
    public static void reportUserPlayTime(long playTime) {
        if(playTime <0){
            return;
        }
        EventReporter.newEvent("event_intermodal_sdk_user_play_time")
                .addParam("activity_play_time", playTime)
                .addParam("play_time", playTime)
                .send();
    }

    /**
     * Computes is_svip inline from isAdult, the same way as reportSvipPageShow.
     */
    public static void reportSvipIntroClick() {
        String isSvip = AccountManager.getInstance().isAdult() ? "yes" : "no";
        EventReporter.newEvent("event_intermodal_sdk_svip_intro_click")
                .addParam("is_svip", isSvip)
                .send();
    }

    public static void reportRealNameCompliance() {
        EventBuilder.create("event_intermodal_sdk_real_name_compliance").send();
    }

    /**
     * The process argument is stored under result_type.
     */
    public static void reportRealNameComplianceSuccess(String process) {
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_success")
                .addParam("result_type", process)
                .send();
    }

    /**
     * hit is a readable label, not a boolean: the hit label when isHit is true and the not-hit
     * label otherwise.
     */
    public static void reportRealNameControlSuccess(boolean isHit) {
        EventBuilder.create("event_intermodal_sdk_real_name_control_success")
                .addParam("hit", isHit ? "命中" : "没有命中")
                .send();
    }

    /**
     * Sends the numeric code as an int and the message as given. reportRealNameControlFailed uses
     * the same code/message pair for the control flow.
     */
    public static void reportRealNameComplianceFailed(int code, String message) {
        EventBuilder.create("event_intermodal_sdk_real_name_compliance_failed")
                .addParam("code", code)
                .addParam("message", message)
                .send();
    }

    public static void reportRealNameControlFailed(int code, String message) {
        EventBuilder.create("event_intermodal_sdk_real_name_control_failed")
                .addParam("code", code)
                .addParam("message", message)
                .send();
    }

    /**
     * page_type is added first, then the optional properties if the map is non-null and non-empty.
     * A null map produces an event carrying only page_type.
     */
    public static void reportRealNameDialogShow(String type, Map<String, Object> properties) {
        EventBuilder builder = EventReporter.newEvent("event_intermodal_sdk_real_name_dialog_show")
                .addParam("page_type", type);
        if (properties != null && !properties.isEmpty()) {
            builder.addParams(properties);
        }
        builder.send();
    }

    /**
     * A null msg becomes an empty reason string, so reason is always present, while from is
     * forwarded as given. Extra properties follow only when the map is non-empty.
     */
    public static void reportRealNameAuthenticationFail(String msg, String from, Map<String, Object> properties) {
        EventBuilder builder = EventReporter.newEvent("event_intermodal_sdk_real_name_authentication_fail")
                .addParam("reason", msg == null ? "" : msg)
                .addParam("from", from);
        if (properties != null && !properties.isEmpty()) {
            builder.addParams(properties);
        }
        builder.send();
    }

    /**
     * age is read from SessionManager's real-name info at call time, so it reflects whatever info
     * the session holds when authentication success is reported. Optional properties are then
     * added on the same terms as in the other real-name events.
     */
    public static void reportRealNameAuthenticationSuccess(String from, Map<String, Object> properties) {
        EventBuilder builder = EventReporter.newEvent("event_intermodal_sdk_real_name_authentication_success")
                .addParam("from", from)
                .addParam("age", SessionManager.getInstance().getRealNameInfo().age);
        if (properties != null && !properties.isEmpty()) {
            builder.addParams(properties);
        }
        builder.send();
    }

    public static void reportRealNameAuthWithoutUi() {
        EventReporter.newEvent("event_intermodal_sdk_real_name_authentication_without_ui")
                .send();
    }

    // Falls back to login type 1 when the value is not a number
    private static long parseLoginType(String loginType) {
        // Any exception from Long.parseLong, including one for null input, sets the type to 1 and
        // prints a stack trace. For example, "3" gives 3, "+4" gives 4, and "abc", null or a
        // number beyond the long range each give 1.
        long type;
        try {
            type = Long.parseLong(loginType);
        } catch (Exception e) {
            e.printStackTrace();
            type = 1;
        }
        return type;
    }

    /**
     * Shared by reportSvipReceiveClick and reportSvipRemindPageShow: yes when AccountManager
     * reports the user as adult, no otherwise.
     */
    private static String svipStatus() {
        return AccountManager.getInstance().isAdult() ? "yes" : "no";
    }

}
