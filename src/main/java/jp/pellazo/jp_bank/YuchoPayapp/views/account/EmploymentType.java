/*
 * Lists employment types, each with a fixed string code from getValue and a localized label from
 * getDisplayName. getDisplayName looks up a string resource id in getResourceID and passes it to
 * RootContextKt.localizable.
 */
package jp.pellazo.jp_bank.YuchoPayapp.views.account;

import app.context.RootContextKt;

import jp.pellazo.jp_bank.YuchoPayapp.R;

import kotlin.NoWhenBranchMatchedException;

public enum EmploymentType {

    /**
     * getValue returns these codes; the labels come from string resources instead.
     */
    employee("employee"),
    executive("executive"),
    civilServalnt("civil_servalnt"),
    partTime("part_time"),
    homemaker("homemaker"),
    student("student"),
    unemployed("unemployed"),
    soleProprientorship("sole_proprientorship"),
    professional("professional"),
    foreignPublic("foreign_public"),
    others("others");

    private final String value;

    EmploymentType(String value) {
        this.value = value;
    }

    public final String getDisplayName() {
        return RootContextKt.localizable(jp.pellazo.jp_bank.YuchoPayapp.views.account.EmploymentType .getResourceID(this));
    }

    public final String getValue() {
        return value;
    }

    /**
     * Each of the eleven constants has its own case, so the default branch throws
     * NoWhenBranchMatchedException only for a constant added without one.
     */
    private static int getResourceID(jp.pellazo.jp_bank.YuchoPayapp.views.account.EmploymentType employmentType) {
        int resId;
        switch (employmentType){
            case employee:
                resId = R.string.msg141;
                break;
            case executive:
                resId = R.string.msg142;
                break;
            case civilServalnt:
                resId = R.string.msg143;
                break;
            case partTime:
                resId = R.string.msg144;
                break;
            case homemaker:
                resId = R.string.msg145;
                break;
            case student:
                resId = R.string.msg146;
                break;
            case unemployed:
                resId = R.string.msg147;
                break;
            case soleProprientorship:
                resId = R.string.msg148;
                break;
            case professional:
                resId = R.string.msg149;
                break;
            case foreignPublic:
                resId = R.string.msg150;
                break;
            // others shares R.string.msg151 with TransactionPurpose.others, so both resolve to the
            // same resource id.
            case others:
                resId = R.string.msg151;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return resId;
    }
}
