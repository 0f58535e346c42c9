/*
 * Keeps a snapshot of the SDK's popinfo messages. refreshMessages replaces the snapshot,
 * getCouponMessages filters it by category, and getUnreadCount counts the unread entries in
 * whatever list it is given. Until the first refresh the snapshot is empty, so filters and counts
 * return nothing.
 */
package jp.pellazo.jp_bank.YuchoPayapp.utils;

import androidx.lifecycle.ViewModel;

import app.context.RootContextKt;

import java.util.ArrayList;
import java.util.List;

import jp.iridge.popinfo.sdk.PopinfoUtils;
import jp.iridge.popinfo.sdk.data.PopinfoMessage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The popinfo messages held on this device, read for the information badges.
 */
public final class PopinfoViewModel extends ViewModel {
    private List<PopinfoMessage> messages = new ArrayList<>();

    public final List<PopinfoMessage> getCouponMessages(InfoCategory category) {
        List<PopinfoMessage> found = new ArrayList<>();
        for (PopinfoMessage message : messages) {
            // InfoCategory.All skips the comparison and keeps every message; any other category
            // keeps a message only when getValue() equals that message's category.
            if (category == InfoCategory.All || category.getValue().equals(message.category)) {
                found.add(message);
            }
        }
        return found;
    }

    /**
     * The parameter hides the field, so this counts the list passed in, for example a filtered one
     * from getCouponMessages.
     */
    public final int getUnreadCount(List<PopinfoMessage> messages) {
        int count = 0;
        for (PopinfoMessage message : messages) {
            if (!message.read) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reloads the messages from the SDK and reports whether any is unread.
     */
    public final void refreshMessages(boolean force, Function1<Boolean, Unit> completion) {
        messages = PopinfoUtils.getPopinfoMessages(RootContextKt.getRootContext());
        if (completion != null) {
            completion.invoke(getUnreadCount(messages) > 0);
        }
    }

    /**
     * When bit 1 of mask is set force is replaced by false; marker is ignored.
     */
    public static void refreshMessages(PopinfoViewModel viewModel, boolean force, Function1<Boolean, Unit> completion, int mask, Object marker) {
        viewModel.refreshMessages((mask & 1) == 0 && force, completion);
    }
}
