/*
 * Pairs each screen constant with its Japanese title in rawValue; the constant name is the
 * code-side key. Entries are grouped by feature under the Japanese section comments. The heading
 * その他 is used twice, so its entries are split between the middle and the end of the enum.
 */
package jp.pellazo.jp_bank.YuchoPayapp.constants

enum class PageName(val rawValue: String) {


    // サービス案内
     serviceGuide1("サービス案内1"),
     serviceGuide2("サービス案内2"),

    // ログイン・口座登録
     login("ログイン・アカウント登録"),
     loginChangeDevice("機種変更登録"),
     loginForPartnerAppUser("提携アプリユーザーログイン"),
     mailAdress("メールアドレス登録"),
     confirmationCode("確認コード"),
     selectInputMethod("入力方法選択"),
     userInformation("基本情報入力"),
     madotabQrRead("窓タブコード読取"),
     madotabUserInformation("基本情報入力（窓タブ）"),
     postOfficeList("郵便局一覧"),
     openAccount("口座登録ページ"),

    // QR決済
     zalveTra("コード表示"),
     qrPaymentRead("コード読取"),
     qrPaymentConfirm("決済内容確認"),
     qrPaymentResult("決済完了/エラー"),

    // 決済・ポイント関連
     paymentHistory("決済履歴一覧"),
     earnedPointHistory("付与ポイント履歴一覧"),
     earnedPointHistoryDetail("付与ポイント履歴詳細"),
     usedPointHistory("利用ポイント履歴一覧"),
     usedPointHistoryDetail("利用ポイント履歴詳細"),
     pointReturnRate("ポイント還元率"),
     paymentDetail("ご利用控え"),
     paymentStatus("決済利用状況"),
     shopMap("近くのお店を検索"),
     shopNarrowing("絞込み検索"),
     shopSearch("使えるお店を検索"),
     shopResult("お店の検索結果"),
     shopDetail("お店の詳細"),
     shopLicense("特定商取引法に基づく表記"),

    // キャッシュアウト
     cashout("お引き出し金額選択"),
     cashoutDetail("キャッシュアウト履歴詳細"),
     cashoutHistory("キャッシュアウト履歴一覧"),

    // お知らせ
     information("お知らせ一覧"),
     informationDetail("お知らせ詳細"),

    // 設定
     configuration("設定"),
     mynaPaymentServiceId("マイナポイント_決済サービスID表示"),
     changeProfile("プロフィール変更"),
     changeEmailAdress("メールアドレスの変更"),
     changeLoginID("ログインIDの変更"),
     changeLoginPassword("ログインパスワード変更"),
     changePin("取引暗証番号の変更"),
     paymentAccountSetting("お支払口座の設定"),
     changeDeviceSetting("機種変更設定"),
     usageLimitSetting("利用上限金額設定"),
     /**
      * The usage limit sub-steps take the parent title 利用上限金額設定, then an underscore and the step
      * name. New steps in this flow should keep that parent_step pattern so their titles stay
      * grouped with the parent.
      */
     usageLimitSettingApplication("利用上限金額設定_引き上げ申請"),
     usageLimitSettingPhoneNumberComfirmation("利用上限金額設定_IVR電話番号確認画面"),
     usageLimitSettingPhoneAuthCodeInput("利用上限金額設定_IVR認証コード入力"),
     usageLimitSettingSelectAuthMethod("利用上限金額設定_認証方法確認"),
     usageLimitSettingFidoAuthentication("利用上限金額設定_FIDO認証"),
     usageLimitSettingFidoAuthWaiting("利用上限金額設定_FIDO認証待機"),
     pushNotificationSetting("お知らせのプッシュ通知設定"),
     pinInputSetting("暗証番号入力の設定"),
     /**
      * touchID and biometric are separate constants with separate titles, so each one identifies
      * its own screen.
      */
     touchID("TouchIDの設定"),
     biometric("生体認証の設定"),
     paymentMethodManagement("お支払い方法の管理"),
     aboutLoan("口座貸越について"),

    // その他
     help("ヘルプ・規約"),
     helpList("ヘルプ一覧"),
     inquiry("お問い合わせ"),
     terms("利用規約"),
     privacyPolicy("プライバシーポリシー"),
     menu("サイドメニュー"),

    // ロック、パスワード関連
     appLock("アプリロック"),
     pin("暗証番号入力"),
     passwordMailAddress("メールアドレス入力"),
     passwordConfirmationCode("確認コード入力"),
     newPassword("新しいパスワード入力"),
     /**
      * The forgotten login ID steps share the ログインID忘れ_ prefix, following the same parent_step
      * pattern as the usage limit flow.
      */
     loginIdRetrieveUserInfoInput("ログインID忘れ_ユーザ情報入力"),
     loginIdRetrieveSmsVerificationCodeInput("ログインID忘れ_SMS認証コード入力"),
     loginIdRetrieveLoginIdDisplay("ログインID忘れ_ログインID表示"),

    // クーポン
     coupon("クーポン一覧"),
     couponDetail("クーポン詳細"),
     couponInfoDetail("クーポンお知らせ詳細"),
     couponUse("クーポン利用確認"),
     couponImage("クーポン表示"),

    // SMS
     smsVerificationLogin("SMS認証パスワード入力画面"),
     smsVerificationCodeSend("SMS認証確認コード送信"),
     smsVerificationCodeInput("SMS認証コード入力"),
     smsVerificationNewPin("SMS認証取引暗証番号変更"),

    // その他
     start("新規登録・ログイン案内"),
     balance("残高表示"),

    // アカウント削除
     deleteAccount("退会"),
     deleteAccountConfirmation("退会確認"),
     deleteAccountCompletion("退会完了"),

    // 機種変更
     byMailModelChangeCodeIssue("機種変更コード郵送発行"),
     /**
      * This last entry has no trailing comma, so adding a constant after it requires inserting one
      * first.
      */
     byMailModelChangeCodeIssueCompletion("機種変更コード郵送発行完了")

}
