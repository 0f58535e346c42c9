/*
 * Gives typed access to the views of the code-issue screen so callers do not look them up by ID.
 * inflate builds the view tree from R.layout.by_mail_model_change_code_issue_fragment and hands it
 * to bind. bind looks up eleven child views by ID and passes them, with the root cast to
 * ConstraintLayout, to the private constructor. If any lookup returns null, bind throws instead of
 * returning a partly filled binding. Every field is final, so a binding belongs to the tree it was
 * bound from, and a new tree needs a new binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import jp.pellazo.jp_bank.YuchoPayapp.R;
import jp.pellazo.jp_bank.YuchoPayapp.components.glideImageView.GlideImageView;
import jp.pellazo.jp_bank.YuchoPayapp.components.leaf.LeafButton;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextFieldView;
import jp.pellazo.jp_bank.YuchoPayapp.components.validation.ValidationTextInputTextFieldView;

public final class ByMailModelChangeCodeIssueBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LeafButton byMailModelChangeCodeIssueApplyButton;

    @NonNull
    public final ImageButton byMailModelChangeCodeIssueClose;

    @NonNull
    public final AppCompatTextView byMailModelChangeCodeIssueErrorLabel;

    @NonNull
    public final TextView byMailModelChangeCodeIssueLabel;

    @NonNull
    public final ConstraintLayout containerView;

    @NonNull
    public final GlideImageView imageView;

    @NonNull
    public final ValidationTextFieldView loginIdField;

    @NonNull
    public final ValidationTextInputTextFieldView passwordField;

    @NonNull
    public final TextView warningText1;

    @NonNull
    public final TextView warningText2;

    @NonNull
    public final TextView warningText3;

    /**
     * Private so that the only instances are the ones bind creates, after it has checked every
     * view for null.
     */
    private ByMailModelChangeCodeIssueBinding(@NonNull ConstraintLayout rootView,
                                              @NonNull LeafButton byMailModelChangeCodeIssueApplyButton,
                                              @NonNull ImageButton byMailModelChangeCodeIssueClose,
                                              @NonNull AppCompatTextView byMailModelChangeCodeIssueErrorLabel,
                                              @NonNull TextView byMailModelChangeCodeIssueLabel,
                                              @NonNull ConstraintLayout containerView,
                                              @NonNull GlideImageView imageView,
                                              @NonNull ValidationTextFieldView loginId,
                                              @NonNull ValidationTextInputTextFieldView password,
                                              @NonNull TextView warningText1,
                                              @NonNull TextView warningText2,
                                              @NonNull TextView warningText3) {
        this.rootView = rootView;
        this.byMailModelChangeCodeIssueApplyButton = byMailModelChangeCodeIssueApplyButton;
        this.byMailModelChangeCodeIssueClose = byMailModelChangeCodeIssueClose;
        this.byMailModelChangeCodeIssueErrorLabel = byMailModelChangeCodeIssueErrorLabel;
        this.byMailModelChangeCodeIssueLabel = byMailModelChangeCodeIssueLabel;
        this.containerView = containerView;
        this.imageView = imageView;
        // The loginId and password parameters, named after their layout IDs, are stored in fields
        // with a Field suffix, so searching for the ID name will not find these fields.
        this.loginIdField = loginId;
        this.passwordField = password;
        this.warningText1 = warningText1;
        this.warningText2 = warningText2;
        this.warningText3 = warningText3;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ByMailModelChangeCodeIssueBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when the caller asked to attach, then adds the
        // root by hand; here parent only supplies layout parameters. If attachToParent is true and
        // parent is null, the addView call below throws NullPointerException.
        View root = inflater.inflate(R.layout.by_mail_model_change_code_issue_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ByMailModelChangeCodeIssueBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so after a break it names the view that was not
        // found.
        int id;
        // Labelled block: a failed lookup breaks out to the error path after the block, and the
        // return inside is reached only when all eleven lookups succeed.
        missingId: {
            id = R.id.byMailModelChangeCodeIssueApplyButton;
            LeafButton byMailModelChangeCodeIssueApplyButton = rootView.findViewById(id);
            if (byMailModelChangeCodeIssueApplyButton == null) {
                break missingId;
            }

            id = R.id.byMailModelChangeCodeIssueClose;
            ImageButton byMailModelChangeCodeIssueClose = rootView.findViewById(id);
            if (byMailModelChangeCodeIssueClose == null) {
                break missingId;
            }

            id = R.id.byMailModelChangeCodeIssueErrorLabel;
            AppCompatTextView byMailModelChangeCodeIssueErrorLabel = rootView.findViewById(id);
            if (byMailModelChangeCodeIssueErrorLabel == null) {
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

            id = R.id.loginId;
            ValidationTextFieldView loginId = rootView.findViewById(id);
            if (loginId == null) {
                break missingId;
            }

            id = R.id.password;
            ValidationTextInputTextFieldView password = rootView.findViewById(id);
            if (password == null) {
                break missingId;
            }

            id = R.id.warningText_1;
            TextView warningText1 = rootView.findViewById(id);
            if (warningText1 == null) {
                break missingId;
            }

            id = R.id.warningText_2;
            TextView warningText2 = rootView.findViewById(id);
            if (warningText2 == null) {
                break missingId;
            }

            id = R.id.warningText_3;
            TextView warningText3 = rootView.findViewById(id);
            if (warningText3 == null) {
                break missingId;
            }

            // The cast requires the layout's top element to be a ConstraintLayout; otherwise
            // ClassCastException is thrown here, after every child lookup has succeeded.
            return new ByMailModelChangeCodeIssueBinding((ConstraintLayout) rootView,
                    byMailModelChangeCodeIssueApplyButton, byMailModelChangeCodeIssueClose,
                    byMailModelChangeCodeIssueErrorLabel, byMailModelChangeCodeIssueLabel, containerView, imageView,
                    loginId, password, warningText1, warningText2, warningText3);
        }
        // Turns the numeric ID of the first missing view into its resource name, so the message
        // shows a readable name such as that of the password field rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as NullPointerException, so a caller catching only other exception types will not
        // intercept a layout that lacks one of these views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
