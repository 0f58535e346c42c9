/*
 * Open, empty Fragment subclass that other fragments can extend.
 */
package jp.pellazo.jp_bank.YuchoPayapp.services

import androidx.fragment.app.Fragment

open class PlaceholderFragment : Fragment()
