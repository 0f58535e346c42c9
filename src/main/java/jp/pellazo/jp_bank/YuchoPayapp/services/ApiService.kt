/*
 * Wraps the app's backend calls as RxJava Singles: each request method builds a request model from
 * its arguments and hands it to BankPayService.send with the response type it expects, sometimes
 * with extra flags such as isCltToken, ignore or force. Authentication state is shared through
 * Keychain. Login-type calls store the login id and the returned access_token as the user token on
 * success, and authenticate and login also clear the client token. cltToken2 stores a fresh client
 * token, and several flows chain their isCltToken sends after it. Some payment and limit calls
 * first run DalsaLioProfiler.profileDevice, attach its session id to the request and, when
 * profiling succeeded, hold the response back by a fixed number of seconds.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

import android.os.Build;
import android.provider.Settings;

import io.reactivex.Single;

import app.context.rootContext;
import app.util.getDeviceToken;
import app.util.hasCltToken;
import app.util.setCltToken;
import app.util.setLoginId;
import app.util.setPin;
import app.util.setUsrToken;
import app.util.getUsrToken;

import java.util.concurrent.TimeUnit;

import jp.iridge.popinfo.sdk.Popinfo;
import jp.pellazo.jp_bank.YuchoPayapp.constants.BankPay;
import jp.pellazo.jp_bank.YuchoPayapp.constants.Constants;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.AuthenticationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.CallPhoneAuthRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.FidoAuthInitializationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.SettingOverUseRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.UpdateUsageLimitFidoRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account.MadotabUserInformationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account.MadotabUserQrReadRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account.OfficeRegistrationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.jpps.account.PostOfficeRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.oauth2.token.CltTokenRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.other.CrashLogsRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.phoneAuthCode.PhoneAuthCodeRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.phoneAuthCode.PhoneAuthType;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.popinfo.PutPopinfoIdRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.BarcodePayRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.BarcodeRegisterRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.QrCodeDetailRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.QrCodePayPutRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.QrCodePayRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.QrCodePayTranRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.qrcodes.QrCodeRegisterRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts.ReceiptDetailRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts.ReceiptsListConditions;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.receipts.ReceiptsListReqests;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.reset.CheckRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.reset.ConfirmRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.reset.ForgotRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.shop.ShopCategoryRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.shop.ShopDetailRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.shop.ShopLicenseRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.shop.ShopListNextRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.shop.ShopListRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.sms.PhoneAuthCodeCheckRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.sms.PhoneAuthCodePublishRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.sms.PhoneAuthCodeResetPinRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.system.SystemAnnounceRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.system.SystemOnetimeCodeRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.systemConfig.ContactRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration.EmailCheckRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration.EmailConfirmIndividualIdRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.registration.EmailRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.BankBalanceRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.ByMailModelChangeCodeIssueRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.ChangeDeviceCodeRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.CheckReauthRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.DeviceRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.GetUserInformationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.LoginIdPhoneAuthRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.PhoneNumberRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.PointsBalanceRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.PushTokenRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.UpdateLoginIdRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.UpdateUserInformationRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.UsePointsRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.UseSateRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.UserLeavedRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.authentication.LogoutRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.authentication.PinRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.directBanks.PrecedenceRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.email.ConfirmCodeForUpdateEmailAddressRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.email.UpdateEmailAddressRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.inboxes.DetailNoticeRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.inboxes.InboxesRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.myNumberPoint.MyNumberUserIdRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointCampaignRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointGrantConditions;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointGrantRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointUseConditions;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.points.PointUseRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.security.pin.SecurityRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.DirectBankRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.NotificationSettingRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.UpdateDirectBankRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.UpdateNotificationSetting;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.UpdateOverDraftSettingRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.UpdateStoreNotificationSetting;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.settings.UsageLimitRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.dalsaLio.UpdateDalsaLioInfoRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.request.users.self.top.TopRequest;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.AuthenticationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.VoidResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.FidoAuthInitializationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.SettingOverUseResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserInformationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.MadotabUserQrReadResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.jpps.account.PostOfficeResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.oauth2.token.CltTokenResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.phoneAuthCode.PhoneAuthCodeResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodePayResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.BarcodeRegisterResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeDetailResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayPutResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodePayTranResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.qrcodes.QrCodeRegisterResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptDetailResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.receipts.ReceiptsListResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopCategoryResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopDetailResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopLicenseResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.shop.ShopListResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.sms.PhoneAuthCodePublishResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemAnnounceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.system.SystemOnetimeCodeResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.registration.EmailConfirmIndividualIdResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.BankBalanceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ByMailModelChangeCodeIssueResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.ChangeDeviceCodeResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.CheckReauthResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.LoginIdPhoneAuthResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PhoneNumberResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.PointsBalanceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UsePointsResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UseStateResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.UserInformationResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.directBanks.PrecedenceResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.DetailNoticeResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.inboxes.InboxesResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.myNumberPoint.MyNumberUserIdResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointCampaignResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointGrantResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.points.PointUseResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.DirectBankResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.NotificationSettingResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.PushTokenResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.settings.UsageLimitResponse;
import jp.pellazo.jp_bank.YuchoPayapp.models.responses.users.self.top.TopResponse;
import jp.pellazo.jp_bank.YuchoPayapp.utils.Keychain;
import jp.pellazo.jp_bank.YuchoPayapp.utils.DalsaLioProfiler;

/**
 * Holds no fields of its own; every token, login id and PIN it reads or writes goes through a new
 * Keychain instance, and device values are read from the platform on each access.
 */
object ApiService {

    /**
     * Returns this same singleton, for callers that want to pass the service around as a value.
     */
    val self: ApiService
        get() = this

    /**
     * Looked up in the platform's secure settings on every access, not cached. It goes into device
     * registration, PIN checks, token, login, phone-auth and email-check requests.
     */
    val deviceId: String
        get() = Settings.Secure.getString(rootContext.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * The platform's model string. It is sent next to deviceId in device registration, cltToken2
     * and both login requests.
     */
    val deviceModel: String
        get() = Build.MODEL

    /**
     * Pairs the auth number with the code the user entered. Success or failure is all that comes
     * back, typed as VoidResponse.
     */
    fun checkPhoneAuthCode(authNo: String, authCode: String): Single<VoidResponse> {
        val request = PhoneAuthCodeCheckRequest(authNo, authCode)
        return BankPayService.send<VoidResponse>(request)
    }

    fun getSystemOnetimeCode(): Single<SystemOnetimeCodeResponse> {
        val request = SystemOnetimeCodeRequest()
        return BankPayService.send<SystemOnetimeCodeResponse>(request)
    }

    fun getSystemAnnounce(): Single<SystemAnnounceResponse> {
        val request = SystemAnnounceRequest()
        return BankPayService.send<SystemAnnounceResponse>(request)
    }

    fun getInboxes(noticeType: List<String>, page: Int): Single<InboxesResponse> {
        // The middle request field is fixed at 30 for every call. Callers choose only the page and
        // the notice types; for example, getInboxes(types, 2) sends page 2 with that same 30.
        val request = InboxesRequest(page, 30, noticeType)
        return BankPayService.send<InboxesResponse>(request)
    }

    fun getDetailNotice(noticeId: String): Single<DetailNoticeResponse> {
        val request = DetailNoticeRequest(noticeId)
        return BankPayService.send<DetailNoticeResponse>(request)
    }

    fun getUserInformation(): Single<UserInformationResponse> {
        val request = GetUserInformationRequest()
        return BankPayService.send<UserInformationResponse>(request)
    }

    fun checkConfirmCode(loginId: String, confirmCode: String): Single<VoidResponse> {
        // checkConfirmCode, confirmPasswordReset and forgotPassword all take their access type
        // from BankPay.Param, so the three steps of the reset flow send the same value.
        val request = CheckRequest(BankPay.Param.accessType.rawValue, loginId, confirmCode)
        return BankPayService.send<VoidResponse>(request)
    }

    /**
     * Takes the same login id and confirm code that checkConfirmCode checked, plus the new
     * password, and builds its request with those fields in that order.
     */
    fun confirmPasswordReset(loginId: String, confirmCode: String, password: String): Single<VoidResponse> {
        val request = ConfirmRequest(BankPay.Param.accessType.rawValue, loginId, confirmCode, password)
        return BankPayService.send<VoidResponse>(request)
    }

    fun confirmEmailUpdate(changedEmail: String, confirmCode: String): Single<VoidResponse> {
        val request = ConfirmCodeForUpdateEmailAddressRequest(changedEmail, confirmCode)
        return BankPayService.send<VoidResponse>(request)
    }

    fun forgotPassword(email: String): Single<VoidResponse> {
        val request = ForgotRequest(BankPay.Param.accessType.rawValue, email)
        return BankPayService.send<VoidResponse>(request)
    }

    fun registerDevice(): Single<VoidResponse> {
        // Registers this device with the same deviceId and deviceModel values that the token and
        // login requests carry.
        val request = DeviceRequest(deviceId, deviceModel)
        return BankPayService.send<VoidResponse>(request)
    }

    fun getBankBalance(): Single<BankBalanceResponse> {
        val request = BankBalanceRequest()
        return BankPayService.send<BankBalanceResponse>(request)
    }

    fun getPrecedence(): Single<PrecedenceResponse> {
        val request = PrecedenceRequest()
        return BankPayService.send<PrecedenceResponse>(request)
    }

    fun getPhoneNumber(): Single<PhoneNumberResponse> {
        val request = PhoneNumberRequest()
        return BankPayService.send<PhoneNumberResponse>(request)
    }

    fun registerOffice(dealer_no: String): Single<VoidResponse> {
        val request = OfficeRegistrationRequest(dealer_no)
        return BankPayService.send<VoidResponse>(request)
    }

    fun getPointsBalance(): Single<PointsBalanceResponse> {
        val request = PointsBalanceRequest()
        return BankPayService.send<PointsBalanceResponse>(request)
    }

    fun searchPostOffices(searchText: String, target_date: Int, business_flag: Boolean): Single<PostOfficeResponse> {
        val request = PostOfficeRequest(searchText, target_date, business_flag)
        // Sent with isCltToken = true. Unlike requestPhoneAuthCode, this method fetches no client
        // token itself, so it relies on whatever cltToken2 last stored.
        return BankPayService.send<PostOfficeResponse>(request, isCltToken = true)
    }

    /**
     * On success, writes the login id and PIN from the caller's request, and the response's
     * access_token as the user token, into Keychain; on error nothing is written. The
     * toObservable/doOnNext/singleOrError chain runs that side effect on the one success value and
     * passes the response through unchanged.
     */
    fun getMadotabUserInformation(request: MadotabUserInformationRequest): Single<MadotabUserInformationResponse> {
        return BankPayService.send<MadotabUserInformationResponse>(request, isCltToken = true)
                .toObservable()
                .doOnNext { response ->
                    val keychain = Keychain()
                    // Unlike login and authenticate, this path leaves any stored client token in
                    // place.
                    keychain.setLoginId(request.loginId)
                    keychain.setUsrToken(response.access_token)
                    keychain.setPin(request.pin)
                }
                .singleOrError()
    }

    fun requestUsePoints(usePoints: Int): Single<UsePointsResponse> {
        // Only the point amount is sent; no conditions object is attached, unlike grantPoints and
        // usePoints.
        val request = UsePointsRequest(usePoints)
        return BankPayService.send<UsePointsResponse>(request)
    }

    fun getPointCampaign(): Single<PointCampaignResponse> {
        val request = PointCampaignRequest()
        return BankPayService.send<PointCampaignResponse>(request)
    }

    fun verifyPin(pin: String): Single<VoidResponse> {
        // The PIN travels with this device's id, so the check is tied to the device as well as the
        // PIN.
        val request = PinRequest(pin, deviceId)
        return BankPayService.send<VoidResponse>(request)
    }

    fun updateEmailAddress(email: String): Single<VoidResponse> {
        val request = UpdateEmailAddressRequest(email)
        return BankPayService.send<VoidResponse>(request)
    }

    fun grantPoints(grantValue: Int, conditions: PointGrantConditions): Single<PointGrantResponse> {
        // The grant amount and its conditions are sent as given; this method adds no defaults or
        // validation.
        val request = PointGrantRequest(grantValue, conditions)
        return BankPayService.send<PointGrantResponse>(request)
    }

    fun usePoints(useValue: Int, conditions: PointUseConditions): Single<PointUseResponse> {
        val request = PointUseRequest(useValue, conditions)
        return BankPayService.send<PointUseResponse>(request)
    }

    /**
     * Fetches a client token and, on success only, stores its access_token via setCltToken,
     * replacing any earlier one. Flows that need it chain their own isCltToken send after this
     * Single with flatMap.
     */
    fun cltToken2(): Single<CltTokenResponse> {
        // Built from the client grant type in BankPay.Param, the client credentials, and this
        // device's id and model.
        val request = CltTokenRequest(BankPay.Param.cltGrantType.rawValue, "<CLIENT_ID>", "<CLIENT_SECRET>", deviceId, deviceModel)
        return BankPayService.send<CltTokenResponse>(request)
                .toObservable()
                .doOnNext { response -> Keychain().setCltToken(response.access_token) }
                .singleOrError()
    }

    fun sendContact(inquiryContent: String): Single<VoidResponse> {
        val request = ContactRequest(inquiryContent)
        return BankPayService.send<VoidResponse>(request)
    }

    fun requestPhoneAuthCode(phone: String, phoneAuthType: PhoneAuthType, firstNameKana: String, lastNameKana: String, birthday: String): Single<PhoneAuthCodeResponse> {
        val request = PhoneAuthCodeRequest(phone, phoneAuthType, firstNameKana, lastNameKana, birthday, deviceId)
        // A new client token is fetched on every call, even if one is already stored. If that
        // fetch fails, flatMap never runs and the phone-auth request is not sent, but doFinally
        // still runs.
        return cltToken2().flatMap { BankPayService.send<PhoneAuthCodeResponse>(request, isCltToken = true) }
                .doFinally {
                    // Once a user token is held, the client token is no longer needed
                    if (!Keychain().getUsrToken().isNullOrBlank()) {
                        // doFinally fires after success, error or disposal alike, and only then
                        // reads the user token. Before any login, getUsrToken is blank, so the
                        // client token just fetched stays in Keychain for later isCltToken calls.
                        Keychain().setCltToken(null)
                    }
                }
    }

    fun getQrCodeDetail(qrCode: String): Single<QrCodeDetailResponse> {
        val request = QrCodeDetailRequest(qrCode)
        return BankPayService.send<QrCodeDetailResponse>(request)
    }

    fun resetPhoneAuthPin(authNo: String, authCode: String, changePin: String): Single<VoidResponse> {
        val request = PhoneAuthCodeResetPinRequest(authNo, authCode, changePin)
        return BankPayService.send<VoidResponse>(request)
    }

    fun publishPhoneAuthCode(phone: String): Single<PhoneAuthCodePublishResponse> {
        // The auth type is always SMS here; callers cannot choose another.
        val request = PhoneAuthCodePublishRequest(phone, PhoneAuthCodePublishRequest.PhoneAuthType.SMS.stringValue)
        return BankPayService.send<PhoneAuthCodePublishResponse>(request)
    }

    fun putQrCodePay(qrTranCode: String, qty: Int, pin: String?): Single<QrCodePayPutResponse> {
        // pin may be null and is passed through as is, together with the quantity.
        val request = QrCodePayPutRequest(qrTranCode, qty, pin)
        return BankPayService.send<QrCodePayPutResponse>(request)
    }

    fun requestByMailModelChangeCodeIssue(loginId: String, password: String): Single<ByMailModelChangeCodeIssueResponse> {
        val request = ByMailModelChangeCodeIssueRequest(loginId, password)
        // Reuses a stored client token when Keychain has one, and calls cltToken2 only otherwise.
        // requestPhoneAuthCode, by contrast, always fetches a new one.
        return if (Keychain().hasCltToken()) {
            BankPayService.send<ByMailModelChangeCodeIssueResponse>(request, isCltToken = true)
        } else {
            cltToken2().flatMap { BankPayService.send<ByMailModelChangeCodeIssueResponse>(request, isCltToken = true) }
        }
    }

    /**
     * Profiles the device first and sends the payment only after profileDevice emits; if profiling
     * itself errors, no payment request goes out. The profiling session id is attached to the
     * request whether profiling succeeded or not.
     */
    fun sendQrCodePay(qrTranCode: String, pin: String?, qty: String?, usePoint: String?): Single<QrCodePayResponse> {
        return DalsaLioProfiler.profileDevice()
                .flatMap { profileResult ->
                    val waitTimeSeconds = when (profileResult.isSuccess) {
                        true -> Constants.TMX_WAIT_TIME
                        false -> 0L
                    }
                    val request = QrCodePayRequest(qrTranCode, pin, qty, usePoint, profileResult.sessionId)
                    // The request is sent right away; delay holds back only the success value
                    // after the response arrives. In RxJava 2, Single.delay passes errors on
                    // without waiting, and delivers on the computation scheduler unless the caller
                    // observes elsewhere.
                    BankPayService.send<QrCodePayResponse>(request).delay(waitTimeSeconds, TimeUnit.SECONDS)
                }

    }

    fun sendQrCodePayTran(qrTranCode: String, pin: String?): Single<QrCodePayTranResponse> {
        // Sends the transaction code and optional PIN directly, with no device profiling or wait,
        // unlike sendQrCodePay.
        val request = QrCodePayTranRequest(qrTranCode, pin)
        return BankPayService.send<QrCodePayTranResponse>(request)
    }

    fun sendQrCodeRegister(pin: String?): Single<QrCodeRegisterResponse> {
        // Same profile-then-send pattern as sendQrCodePay; only the PIN and the profiling session
        // id go into the request.
        return DalsaLioProfiler.profileDevice()
                .flatMap { profileResult ->
                    val waitTimeSeconds = when (profileResult.isSuccess) {
                        // A successful profile waits TMX_WAIT_TIME_SHORT seconds here instead of
                        // TMX_WAIT_TIME; a failed one waits 0.
                        true -> Constants.TMX_WAIT_TIME_SHORT
                        false -> 0L
                    }
                    val request = QrCodeRegisterRequest(pin, profileResult.sessionId)
                    BankPayService.send<QrCodeRegisterResponse>(request).delay(waitTimeSeconds, TimeUnit.SECONDS)
                }

    }

    fun updatePushToken(pushToken: String): Single<PushTokenResponse> {
        // Sent with ignore = true, and the second field is an empty string on every call.
        // authenticate and login call this without waiting for its result, right after storing the
        // new user token.
        val request = PushTokenRequest(pushToken, "")
        return BankPayService.send<PushTokenResponse>(request, ignore = true)
    }

    fun getShopCategory(): Single<ShopCategoryResponse> {
        val request = ShopCategoryRequest()
        return BankPayService.send<ShopCategoryResponse>(request)
    }

    fun getShopDetail(shop_id: String): Single<ShopDetailResponse> {
        val request = ShopDetailRequest(shop_id)
        return BankPayService.send<ShopDetailResponse>(request)
    }

    fun getShopLicense(shop_id: String): Single<ShopLicenseResponse> {
        val request = ShopLicenseRequest(shop_id)
        return BankPayService.send<ShopLicenseResponse>(request)
    }

    /**
     * Location and distance are nullable and forwarded as is, while the free word, category,
     * business-time flag, date and page are always sent.
     */
    fun getShopList(latitude: Float?, longitude: Float?, distance: Int?, free_word: String, category: String, flag_business_time: String, target_date: Int, page: Int): Single<ShopListResponse> {
        val request = ShopListRequest(latitude, longitude, distance, free_word, category, flag_business_time, target_date, page)
        return BankPayService.send<ShopListResponse>(request)
    }

    fun getShopListNext(scroll_id: String): Single<ShopListResponse> {
        // Continues a shop list from the scroll_id of an earlier result and returns the same
        // ShopListResponse type as getShopList.
        val request = ShopListNextRequest(scroll_id)
        return BankPayService.send<ShopListResponse>(request)
    }

    fun getTop(): Single<TopResponse> {
        val request = TopRequest()
        return BankPayService.send<TopResponse>(request)
    }

    fun updateNotificationSetting(settingValue: Boolean): Single<VoidResponse> {
        val request = UpdateNotificationSetting(settingValue)
        return BankPayService.send<VoidResponse>(request)
    }

    fun updateStoreNotificationSetting(storeId: String, settingValue: Boolean): Single<VoidResponse> {
        val request = UpdateStoreNotificationSetting(storeId, settingValue)
        return BankPayService.send<VoidResponse>(request)
    }

    /**
     * Both flags default to false and are forwarded unchanged to send.
     */
    fun getDirectBank(ignore: Boolean = false, force: Boolean = false): Single<DirectBankResponse> {
        val request = DirectBankRequest()
        return BankPayService.send<DirectBankResponse>(request, ignore = ignore, force = force)
    }

    /**
     * Sends the same request as getDirectBank, but without a force flag. On success it also clears
     * the stored client token, so a later requestByMailModelChangeCodeIssue finds none and fetches
     * a new one.
     */
    fun getDirectBankIgnoringCache(ignore: Boolean = false): Single<DirectBankResponse> {
        val request = DirectBankRequest()
        return BankPayService.send<DirectBankResponse>(request, ignore = ignore)
                .toObservable()
                .doOnNext { response -> Keychain().setCltToken(null) }
                .singleOrError()
    }

    fun updateDirectBank(id: String?, lwbAllLimit: Boolean): Single<VoidResponse> {
        // id may be null; lwbAllLimit is always sent.
        val request = UpdateDirectBankRequest(id, lwbAllLimit)
        return BankPayService.send<VoidResponse>(request)
    }

    /**
     * Only phone and birthday are non-null; the names, gender and email may be null and are
     * forwarded as they are.
     */
    fun updateUserInformation(lastName: String?, firstName: String?, lastNameKana: String?, firstNameKana: String?, gender: String?, phone: String, birthday: String, email: String?): Single<VoidResponse> {
        val request = UpdateUserInformationRequest(lastName, firstName, lastNameKana, firstNameKana, gender, phone, birthday, email)
        return BankPayService.send<VoidResponse>(request)
    }

    fun checkReauth(): Single<CheckReauthResponse> {
        val request = CheckReauthRequest()
        return BankPayService.send<CheckReauthResponse>(request)
    }

    fun getUseState(): Single<UseStateResponse> {
        val request = UseSateRequest()
        return BankPayService.send<UseStateResponse>(request)
    }

    fun payBarcode(barCode: String, pin: String, qty: String?): Single<BarcodePayResponse> {
        // Sends the barcode with a PIN that must be non-null here, unlike the nullable PINs of the
        // QR payment calls.
        val request = BarcodePayRequest(barCode, pin, qty)
        return BankPayService.send<BarcodePayResponse>(request)
    }

    fun updateDalsaLioInfo(policyType: UpdateDalsaLioInfoRequest.PolicyType, sessionId: String): Single<VoidResponse> {
        // Forwards a profiling session id that the caller already holds, instead of running
        // DalsaLioProfiler itself.
        val request = UpdateDalsaLioInfoRequest(policyType, sessionId)
        return BankPayService.send<VoidResponse>(request)
    }

    fun getUsageLimit(): Single<UsageLimitResponse> {
        val request = UsageLimitRequest()
        return BankPayService.send<UsageLimitResponse>(request)
    }

    fun updateOverDraftSetting(id: String?, overDraftSetting: Boolean): Single<VoidResponse> {
        // The request constructor takes the setting before the id, the reverse of this method's
        // parameter order, so keep the two in step when either changes.
        val request = UpdateOverDraftSettingRequest(overDraftSetting, id)
        return BankPayService.send<VoidResponse>(request)
    }

    fun updateUsageLimitFido(receptionNumber: Long?, dailyLimitAmount: Long?, monthlyLimitAmount: Long?): Single<VoidResponse> {
        // Profiles the device, then sends the reception number and both limits with the session
        // id. The response is held back TMX_WAIT_TIME seconds when profiling succeeded and not at
        // all otherwise.
        return DalsaLioProfiler.profileDevice()
                .flatMap { profileResult ->
                    val waitTimeSeconds = when (profileResult.isSuccess) {
                        true -> Constants.TMX_WAIT_TIME
                        false -> 0L
                    }
                    val request = UpdateUsageLimitFidoRequest(receptionNumber, dailyLimitAmount, monthlyLimitAmount, profileResult.sessionId)
                    BankPayService.send<VoidResponse>(request).delay(waitTimeSeconds, TimeUnit.SECONDS)
                }

    }

    fun getFidoAuthInitialization(reserveSequenceId: Long): Single<FidoAuthInitializationResponse> {
        // Passes the reserve sequence id straight through; no profiling or keychain work happens
        // here.
        val request = FidoAuthInitializationRequest(reserveSequenceId)
        return BankPayService.send<FidoAuthInitializationResponse>(request)
    }

    fun settingOverUse(verificationCode: String?, dailyLimitAmount: Long?, monthlyLimitAmount: Long?, pin: String?): Single<SettingOverUseResponse> {
        // Builds SettingOverUseRequest without a profiling session id and sends it at once, with
        // no wait.
        val request = SettingOverUseRequest(verificationCode, dailyLimitAmount, monthlyLimitAmount, pin)
        return BankPayService.send<SettingOverUseResponse>(request)
    }

    fun settingOverUseWithProfiling(verificationCode: String?, dailyLimitAmount: Long?, monthlyLimitAmount: Long?, pin: String?): Single<SettingOverUseResponse> {
        // Same request as settingOverUse, plus the profiling session id and a TMX_WAIT_TIME-second
        // hold on success when profiling succeeded.
        return DalsaLioProfiler.profileDevice()
                .flatMap { profileResult ->
                    val waitTimeSeconds = when (profileResult.isSuccess) {
                        true -> Constants.TMX_WAIT_TIME
                        false -> 0L
                    }
                    val request = SettingOverUseRequest(verificationCode, dailyLimitAmount, monthlyLimitAmount, pin, profileResult.sessionId)
                    BankPayService.send<SettingOverUseResponse>(request).delay(waitTimeSeconds, TimeUnit.SECONDS)
                }

    }

    fun callPhoneAuth(): Single<VoidResponse> {
        // The request always carries the fixed value "1"; callers have no argument to change it.
        val request = CallPhoneAuthRequest("1")
        return BankPayService.send<VoidResponse>(request)
    }

    /**
     * Logs in with the user grant type, scope, client credentials, device id and model, and the
     * change-device code. On success it stores the login id and user token, clears the client
     * token, then registers any stored device token for push.
     */
    fun authenticate(changeDeviceCode: String, loginId: String, password: String): Single<AuthenticationResponse> {
        val request = AuthenticationRequest(BankPay.Param.usrGrantType.rawValue, loginId, password, BankPay.Param.scope.rawValue, "<CLIENT_ID>", "<CLIENT_SECRET>", deviceId, deviceModel, changeDeviceCode)
        return BankPayService.send<AuthenticationResponse>(request)
                .toObservable()
                .doOnNext { response ->
                    val keychain = Keychain()
                    keychain.setLoginId(loginId)
                    keychain.setUsrToken(response.access_token)
                    // Clearing the client token once a user token is held matches the doFinally
                    // checks in requestPhoneAuthCode and loginIdPhoneAuth.
                    keychain.setCltToken(null)
                }
                .doOnNext { response ->
                    Keychain().getDeviceToken()?.let {
                        // Fire-and-forget: the empty handlers drop the result and any error, so a
                        // failed push-token update can never fail the login, and the Disposable is
                        // not kept.
                        updatePushToken(it).subscribe({}, {})
                        // The same device token is also passed to the Popinfo SDK with the app's
                        // root context.
                        Popinfo.setToken(rootContext, it)
                    }
                }
                .singleOrError()
    }

    /**
     * Same steps as authenticate; the only difference is that the change-device code field is an
     * empty string.
     */
    fun login(loginId: String, password: String): Single<AuthenticationResponse> {
        val request = AuthenticationRequest(BankPay.Param.usrGrantType.rawValue, loginId, password, BankPay.Param.scope.rawValue, "<CLIENT_ID>", "<CLIENT_SECRET>", deviceId, deviceModel, "")
        return BankPayService.send<AuthenticationResponse>(request)
                .toObservable()
                .doOnNext { response ->
                    val keychain = Keychain()
                    keychain.setLoginId(loginId)
                    keychain.setUsrToken(response.access_token)
                    keychain.setCltToken(null)
                }
                .doOnNext { response ->
                    Keychain().getDeviceToken()?.let {
                        updatePushToken(it).subscribe({}, {})
                        Popinfo.setToken(rootContext, it)
                    }
                }
                .singleOrError()
    }

    /**
     * Always fetches a fresh client token, then sends the login id, code and password with
     * isCltToken = true. If the token fetch fails, this request is never sent.
     */
    fun loginIdPhoneAuth(loginId: String?, auth_code: String, password: String?): Single<LoginIdPhoneAuthResponse> {
        val request = LoginIdPhoneAuthRequest(loginId, auth_code, password)
        return cltToken2()
                .flatMap { BankPayService.send<LoginIdPhoneAuthResponse>(request, isCltToken = true) }
                .doFinally {
                    // Once a user token is held, the client token is no longer needed
                    if (!Keychain().getUsrToken().isNullOrBlank()) {
                        // Runs on success, error or disposal, and clears the client token only if
                        // a user token is stored by then.
                        Keychain().setCltToken(null)
                    }
                }
    }

    fun getMyNumberUserId(ignore: Boolean = false): Single<MyNumberUserIdResponse> {
        val request = MyNumberUserIdRequest()
        // ignore is forwarded as given, and disableBackoffJob is always true for this call.
        return BankPayService.send<MyNumberUserIdResponse>(request, ignore = ignore, disableBackoffJob = true)
    }

    fun getReceiptsList(target_date: Int, paidAtBegin: String, paidAtEnd: String): Single<ReceiptsListResponse> {
        // The paid-at start and end are wrapped in ReceiptsListConditions, while target_date sits
        // beside that object in the outer request.
        val request = ReceiptsListReqests(ReceiptsListConditions(paidAtBegin, paidAtEnd), target_date)
        return BankPayService.send<ReceiptsListResponse>(request)
    }

    fun getReceiptDetail(receiptId: String): Single<ReceiptDetailResponse> {
        val request = ReceiptDetailRequest(receiptId)
        return BankPayService.send<ReceiptDetailResponse>(request)
    }

    fun getNotificationSetting(): Single<NotificationSettingResponse> {
        val request = NotificationSettingRequest()
        return BankPayService.send<NotificationSettingResponse>(request)
    }

    fun sendCrashLogs(accessType: String, accessToken: String, maker: String, model: String, message: String): Single<VoidResponse> {
        // Takes the access type and token as arguments instead of reading them from Keychain, and
        // is sent with no extra flags.
        val request = CrashLogsRequest(accessType, accessToken, maker, model, message)
        return BankPayService.send<VoidResponse>(request)
    }

    fun registerBarcode(barCode: String): Single<BarcodeRegisterResponse> {
        val request = BarcodeRegisterRequest(barCode)
        return BankPayService.send<BarcodeRegisterResponse>(request)
    }

    fun sendUserLeaved(leavedDetailCode: String, leavedDetail: String): Single<VoidResponse> {
        val request = UserLeavedRequest(leavedDetailCode, leavedDetail)
        return BankPayService.send<VoidResponse>(request)
    }

    fun getChangeDeviceCode(): Single<ChangeDeviceCodeResponse> {
        val request = ChangeDeviceCodeRequest()
        return BankPayService.send<ChangeDeviceCodeResponse>(request)
    }

    fun updateLoginId(pin: String, changeLoginId: String): Single<VoidResponse> {
        // The request takes the new login id before the PIN, the reverse of this method's
        // parameter order.
        val request = UpdateLoginIdRequest(changeLoginId, pin)
        return BankPayService.send<VoidResponse>(request)
    }

    fun updateSecurityPin(currentPin: String, newPin: String?, newPinCorrect: String?): Single<VoidResponse> {
        // The current PIN is required; the new PIN and its confirmation may be null and are
        // forwarded unchanged.
        val request = SecurityRequest(currentPin, newPin, newPinCorrect)
        return BankPayService.send<VoidResponse>(request)
    }

    fun putPopinfoId(): Single<VoidResponse> {
        val request = PutPopinfoIdRequest()
        // Sent with the silenty400Error flag set, and that flag name is spelled as send declares
        // it.
        return BankPayService.send<VoidResponse>(request, silenty400Error = true)
    }

    fun requestEmail(loginId: String, email: String): Single<VoidResponse> {
        val request = EmailRequest("", loginId, email)
        // A fresh client token is fetched and stored before this request goes out; if that fetch
        // fails, the email request is not sent. The first request field is an empty string.
        return cltToken2().flatMap { BankPayService.send<VoidResponse>(request) }
    }

    fun checkEmail(loginId: String, confirmCode: String): Single<VoidResponse> {
        val request = EmailCheckRequest(loginId, confirmCode, deviceId)
        // Fetches no client token itself. It sends the code with this device's id and isCltToken =
        // true.
        return BankPayService.send<VoidResponse>(request, isCltToken = true)
    }

    /**
     * Only on success does it remove the user token and start cltToken2, so that a client token is
     * stored again. If the logout request fails, the user token stays in Keychain.
     */
    fun logout(): Single<VoidResponse> {
        val request = LogoutRequest()
        return BankPayService.send<VoidResponse>(request)
                .toObservable()
                .doOnNext { _ ->
                    Keychain().setUsrToken(null)
                    // The subscription is not kept and both handlers are empty, so a failed token
                    // fetch goes unnoticed and may still be running when the caller sees logout
                    // succeed.
                    cltToken2().subscribe({ _ -> }, { _ -> })
                }
                .singleOrError()
    }

    /**
     * Same keychain effect as getMadotabUserInformation: on success, the request's login id and
     * PIN and the response's access_token as the user token are stored, and the client token is
     * left untouched.
     */
    fun confirmIndividualId(request: EmailConfirmIndividualIdRequest): Single<EmailConfirmIndividualIdResponse> {
        return BankPayService.send<EmailConfirmIndividualIdResponse>(request, isCltToken = true)
                .toObservable()
                .doOnNext { response ->
                    val keychain = Keychain()
                    keychain.setLoginId(request.loginId)
                    keychain.setUsrToken(response.access_token)
                    keychain.setPin(request.pin)
                }
                .singleOrError()
    }

    fun getMadotabUserQrRead(qrCode: String): Single<MadotabUserQrReadResponse> {
        val request = MadotabUserQrReadRequest(qrCode)
        // Sends the scanned code with isCltToken = true. Unlike getMadotabUserInformation, it
        // writes nothing to Keychain.
        return BankPayService.send<MadotabUserQrReadResponse>(request, isCltToken = true)
    }

}
