/*
 * Gives typed access to the views of the completion screen. inflate builds the view tree from
 * R.layout.by_mail_model_change_code_issue_completion_fragment and delegates to bind. bind
 * resolves seven child views by ID, throws NullPointerException naming the first ID it cannot
 * find, and otherwise wraps them with the root in an instance whose fields are all final. The
 * receipt message, number and time text views are public fields for callers to fill in.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView;

public final class ByMailModelChangeCodeIssueCompletionBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The close button's ID has a Completion suffix, but the label below uses
     * byMailModelChangeCodeIssueLabel, the same ID name as the label in the issue screen's
     * binding.
     */
    @NonNull
    public final ImageButton byMailModelChangeCodeIssueCompletionClose;

    @NonNull
    public final TextView byMailModelChangeCodeIssueLabel;

    @NonNull
    public final ConstraintLayout containerView;

    @NonNull
    public final GlideImageView imageView;

    @NonNull
    public final TextView receiptMessage;

    @NonNull
    public final TextView receiptNumber;

    @NonNull
    public final TextView receiptedAt;

    /**
     * Private; instances come only from bind, after it has checked all seven views for null.
     */
    private ByMailModelChangeCodeIssueCompletionBinding(@NonNull ConstraintLayout rootView,
                                                        @NonNull ImageButton byMailModelChangeCodeIssueCompletionClose,
                                                        @NonNull TextView byMailModelChangeCodeIssueLabel,
                                                        @NonNull ConstraintLayout containerView,
                                                        @NonNull GlideImageView imageView,
                                                        @NonNull TextView receiptMessage,
                                                        @NonNull TextView receiptNumber,
                                                        @NonNull TextView receiptedAt) {
        this.rootView = rootView;
        this.byMailModelChangeCodeIssueCompletionClose = byMailModelChangeCodeIssueCompletionClose;
        this.byMailModelChangeCodeIssueLabel = byMailModelChangeCodeIssueLabel;
        this.containerView = containerView;
        this.imageView = imageView;
        this.receiptMessage = receiptMessage;
        this.receiptNumber = receiptNumber;
        this.receiptedAt = receiptedAt;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ByMailModelChangeCodeIssueCompletionBinding inflate(@NonNull LayoutInflater inflater,
                                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so parent only supplies layout parameters; attaching is done
        // by hand below, and it throws NullPointerException if attachToParent is true but parent
        // is null.
        View root = inflater.inflate(R.layout.by_mail_model_change_code_issue_completion_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ByMailModelChangeCodeIssueCompletionBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup leaves the block with id still set to the missing view, and execution
        // reaches the error path after the block.
        missingId: {
            id = R.id.byMailModelChangeCodeIssueCompletionClose;
            ImageButton byMailModelChangeCodeIssueCompletionClose = rootView.findViewById(id);
            if (byMailModelChangeCodeIssueCompletionClose == null) {
                break missingId;
            }

            id = R.id.byMailModelChangeCodeIssueLabel;
            TextView byMailModelChangeCodeIssueLabel = rootView.findViewById(id);
            if (byMailModelChangeCodeIssueLabel == null) {
                break missingId;
            }

            id = R.id.containerView;
            ConstraintLayout containerView = rootView.findViewById(id);
            if (containerView == null) {
                break missingId;
            }

            id = R.id.imageView;
            GlideImageView imageView = rootView.findViewById(id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.receiptMessage;
            TextView receiptMessage = rootView.findViewById(id);
            if (receiptMessage == null) {
                break missingId;
            }

            id = R.id.receiptNumber;
            TextView receiptNumber = rootView.findViewById(id);
            if (receiptNumber == null) {
                break missingId;
            }

            id = R.id.receiptedAt;
            TextView receiptedAt = rootView.findViewById(id);
            if (receiptedAt == null) {
                break missingId;
            }

            // The cast needs the layout's top element to be a ConstraintLayout, or
            // ClassCastException is thrown after all the lookups have passed.
            return new ByMailModelChangeCodeIssueCompletionBinding((ConstraintLayout) rootView,
                    byMailModelChangeCodeIssueCompletionClose, byMailModelChangeCodeIssueLabel, containerView,
                    imageView, receiptMessage, receiptNumber, receiptedAt);
        }
        // Reports the first missing view by resource name; later views are not checked once one is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
