/*
 * A throwable with no state beyond Throwable's. It is checked because it extends Throwable
 * directly.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services;

public final class ServiceException extends Throwable {
}
