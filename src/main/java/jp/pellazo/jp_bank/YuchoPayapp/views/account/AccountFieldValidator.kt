/*
 * Checks the text of each sign-up and profile field against fixed length limits and regular
 * expressions, and turns the outcome into a ValidationResult with a localized message. The checks
 * keep no state and share the private limits, the patterns and the ok/ng builders, so one instance
 * can serve many input streams. Some checks build on others: the plain mail check collapses the
 * detailed one, the re-entered PIN reuses the PIN check, and both name pairs and both "other"
 * details go through shared private helpers.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account

import app.context.localizable
import app.context.toFormattedString
import jp.pellazo.jp_bank.YuchoPayapp.R
import jp.pellazo.jp_bank.YuchoPayapp.constants.ValidationResult
import jp.pellazo.jp_bank.YuchoPayapp.constants.failed
import jp.pellazo.jp_bank.YuchoPayapp.constants.success

/**
 * 入力項目のチェック（アカウント登録・登録情報変更・パスワード再設定で共通）
 *
 * Every check answers a [ValidationResult]: success with an empty message, or failed with the
 * message the field's label shows. The limits match the screens' input filters
 * (UserInformationFragment: name 64, kana 28, detail 32, password 64, PIN 6 digits).
 */
class AccountFieldValidator {

    /** 電話認証・IVR の確認コードの桁数 */
    val fiveDigitLength = 5

    private val pinLength = 6
    /**
     * Inclusive bounds: 6 and 16 characters pass, while "abc12" with 5 characters fails.
     */
    private val loginIdLength = 6..16
    /**
     * Inclusive bounds: an 8-character password passes and a 65-character one fails.
     */
    private val passwordLength = 8..64
    private val maxLengthMailAddress = 256
    private val maxLengthName = 64
    private val maxLengthNameKana = 28
    private val maxLengthDetail = 32

    private val mailAddressPattern = Regex("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+$")
    /**
     * Only letters, digits, '.', '_', '@' and '-' are allowed, so spaces and other symbols fail.
     */
    private val loginIdPattern = Regex("^[A-Za-z0-9._@\\-]+$")
    /**
     * Printable ASCII from '!' to '~' only, so spaces and any non-ASCII character fail.
     */
    private val passwordPattern = Regex("^[\\x21-\\x7E]+$")
    /**
     * Allows full-width katakana, the long-vowel mark, and full- and half-width spaces; hiragana
     * and half-width katakana fail.
     */
    private val kanaPattern = Regex("^[ァ-ヶー　 ]+$")
    private val digitsPattern = Regex("^[0-9]+$")
    /**
     * A leading 0 plus 9 or 10 more digits: "09012345678" passes and "090-1234-5678" fails.
     */
    private val phonePattern = Regex("^0[0-9]{9,10}$")

    private fun ok() = ValidationResult(success(""))
    private fun ng(message: String) = ValidationResult(failed(message))

    // region Mail address / login ID / password / PIN

    fun validateMailAddress(mailAddress: String): ValidationResult {
        // Any failure from the detailed check, including an empty or overlong address, is reported
        // here with the one generic format message.
        return if (validateMailAddressWithDetail(mailAddress).result is success) ok()
        else ng(localizable(R.string.validation_mail_address))
    }

    /**
     * Same rule as [validateMailAddress], with a message that names what is wrong.
     */
    fun validateMailAddressWithDetail(mailAddress: String): ValidationResult = when {
        mailAddress.isEmpty() -> ng(localizable(R.string.validation_mail_address_empty))
        mailAddress.length > maxLengthMailAddress ->
            ng(toFormattedString(R.string.validation_max_length, maxLengthMailAddress))
        !mailAddressPattern.matches(mailAddress) -> ng(localizable(R.string.validation_mail_address))
        else -> ok()
    }

    /**
     * @param message 不正なときの表示文言（省略時はログインIDの書式の説明）
     * @param checkFormat false では未入力だけを見る（登録済みのIDを入力する画面用）
     */
    @JvmOverloads
    fun validateLoginId(
        loginId: String,
        message: String = localizable(R.string.validation_login_id),
        checkFormat: Boolean = true
    ): ValidationResult = when {
        // An empty ID always fails, even when checkFormat is false.
        loginId.isEmpty() -> ng(message)
        !checkFormat -> ok()
        // For example, "user01" (6 allowed characters) passes and "user 01" fails on the space.
        loginId.length !in loginIdLength || !loginIdPattern.matches(loginId) -> ng(message)
        else -> ok()
    }

    /** 半角英字と数字をそれぞれ1文字以上含む 8〜64 文字 */
    fun validatePassword(password: String): ValidationResult = when {
        // For example, "passw0rd" passes, "password" fails for lack of a digit, and "pass w0rd"
        // fails on the space. isLetter and isDigit only ever see ASCII here, because the pattern
        // is checked first.
        password.length !in passwordLength || !passwordPattern.matches(password) ||
            password.none { it.isLetter() } || password.none { it.isDigit() } ->
            ng(localizable(R.string.validation_password))
        else -> ok()
    }

    /**
     * "123456" passes, and "12345" and "12a456" fail.
     */
    fun validatePin(pin: String): ValidationResult =
        if (pin.length == pinLength && digitsPattern.matches(pin)) ok() else ng(localizable(R.string.validation_pin))

    /**
     * @param rePin 確認用に再入力した暗証番号
     * @param pin 暗証番号
     */
    fun validateRePin(rePin: String, pin: String): ValidationResult = when {
        // The confirmation's own format is checked before the comparison, so a malformed entry
        // shows the PIN message rather than the mismatch one. The pin argument itself is never
        // checked here.
        validatePin(rePin).result is failed -> ng(localizable(R.string.validation_pin))
        rePin != pin -> ng(localizable(R.string.validation_re_pin))
        else -> ok()
    }

    /**
     * "01234" passes, and the failure message is formatted with the length 5.
     */
    fun validateFiveDigitCode(code: String): ValidationResult =
        if (code.length == fiveDigitLength && digitsPattern.matches(code)) ok()
        else ng(toFormattedString(R.string.validation_digits, fiveDigitLength))

    // endregion

    // region Personal data

    fun validateLastName(lastName: String): ValidationResult = validateName(lastName)

    fun validateFirstName(firstName: String): ValidationResult = validateName(firstName)

    fun validateLastNameKana(lastNameKana: String): ValidationResult = validateNameKana(lastNameKana)

    fun validateFirstNameKana(firstNameKana: String): ValidationResult = validateNameKana(firstNameKana)

    private fun validateName(name: String): ValidationResult = when {
        // isBlank also rejects text made only of spaces; no character set is enforced for names.
        name.isBlank() -> ng(localizable(R.string.validation_required))
        name.length > maxLengthName -> ng(toFormattedString(R.string.validation_max_length, maxLengthName))
        else -> ok()
    }

    private fun validateNameKana(kana: String): ValidationResult = when {
        kana.isBlank() -> ng(localizable(R.string.validation_required))
        // Length is checked before the character set, so an overlong non-kana entry shows the
        // length message.
        kana.length > maxLengthNameKana -> ng(toFormattedString(R.string.validation_max_length, maxLengthNameKana))
        !kanaPattern.matches(kana) -> ng(localizable(R.string.validation_kana))
        else -> ok()
    }

    /** 西暦4桁（選択欄の値は「1990年」のように単位付き） */
    fun validateBirthYear(yearText: String): ValidationResult {
        // removeSuffix drops the unit only at the end and leaves text without it unchanged, so
        // "1990" passes with or without the unit. Any four digits pass, because there is no range
        // check.
        val year = yearText.removeSuffix(localizable(R.string.msg239))
        return if (year.length == 4 && digitsPattern.matches(year)) ok() else ng(localizable(R.string.validation_birthday))
    }

    fun validateBirthMonth(monthText: String): ValidationResult {
        val month = monthText.removeSuffix(localizable(R.string.msg240))
        // "03" and "3" pass, while "0" and "13" fail.
        return if (month.length in 1..2 && digitsPattern.matches(month) && month.toInt() in 1..12) ok()
        else ng(localizable(R.string.validation_birthday))
    }

    fun validateBirthDay(dayText: String): ValidationResult {
        val day = dayText.removeSuffix(localizable(R.string.msg241))
        // The day is checked alone, without the month, so "31" passes whichever month is chosen.
        return if (day.length in 1..2 && digitsPattern.matches(day) && day.toInt() in 1..31) ok()
        else ng(localizable(R.string.validation_birthday))
    }

    /**
     * 生年月日（登録情報変更）: 年月日 8 桁、区切りの「/」「-」はあってもよい。実在する過去の日付のみ。
     */
    fun validateBirthDate(birthDate: String): ValidationResult {
        // "1990/04/01" and "1990-04-01" both become "19900401"; any other separator stays in and
        // fails the digit check.
        val digits = birthDate.replace("/", "").replace("-", "")
        if (digits.length != 8 || !digitsPattern.matches(digits)) return ng(localizable(R.string.validation_birthday))
        // Non-lenient parsing rejects impossible dates such as "19900230" instead of rolling them
        // over into March.
        val format = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.JAPAN).apply { isLenient = false }
        val date = try { format.parse(digits) } catch (e: java.text.ParseException) { null }
        // A future date fails, and so does anything the parser cannot read.
        return if (date != null && date.before(java.util.Date())) ok() else ng(localizable(R.string.validation_birthday))
    }

    /** 先頭が0の10桁または11桁（ハイフンなし） */
    fun validatePhoneNumber(phoneNumber: String): ValidationResult =
        if (phonePattern.matches(phoneNumber)) ok() else ng(localizable(R.string.validation_phone_number))

    /** 職業（一覧から選択した表示名） */
    fun validateOccupation(occupation: String): ValidationResult =
        if (occupation.isNotEmpty()) ok() else ng(localizable(R.string.validation_select))

    /** 職業が「その他」のときだけ詳細の入力が要る */
    fun validateDetailOccupation(occupation: String, detail: String): ValidationResult =
        validateDetail(occupation == EmploymentType.others.displayName, detail)

    /** 取引の目的（一覧から選択した表示名） */
    fun validatePurpose(purpose: String): ValidationResult =
        if (purpose.isNotEmpty()) ok() else ng(localizable(R.string.validation_select))

    /** 取引の目的が「その他」のときだけ詳細の入力が要る */
    fun validateDetailPurpose(purpose: String, detail: String): ValidationResult =
        validateDetail(purpose == TransactionPurpose.others.displayName, detail)

    private fun validateDetail(required: Boolean, detail: String): ValidationResult = when {
        // The length limit applies even when the detail is optional, so 33 characters fail
        // whichever option is chosen.
        required && detail.isBlank() -> ng(localizable(R.string.validation_required))
        detail.length > maxLengthDetail -> ng(toFormattedString(R.string.validation_max_length, maxLengthDetail))
        else -> ok()
    }

    // endregion
}
