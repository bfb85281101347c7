/*
 * Shows the agreement prompt and lets the user accept or leave. The body text is assembled from
 * string pieces with two clickable names, the user agreement and the privacy policy, each opening
 * AgreementActivity with its type. Accepting stores HAD_READ_AGREEMENT as true, dismisses, then
 * calls the optional callback. Refusing dismisses and finishes the host activity. The dialog
 * cannot be cancelled, so one of the two buttons must be pressed.
 */
package com.zy.timetools.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zy.timetools.R;
import com.zy.timetools.activitys.AgreementActivity;
import com.zy.timetools.fragments.BaseDialogFragment;
import com.zy.timetools.util.SharedPreferencesUtil;

/**
 * 用户协议与隐私政策弹窗：同意后记下 HAD_READ_AGREEMENT 并回调；不同意则退出
 */
public class AgreementDialog extends BaseDialogFragment {

    public interface OnAgreeCallBack {
        void agree();
    }

    private OnAgreeCallBack mOnAgreeCallBack;

    public void setOnAgreeCallBack(OnAgreeCallBack onAgreeCallBack) {
        mOnAgreeCallBack = onAgreeCallBack;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.MyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_agreement, null);
        mDialog.setContentView(contentView);
        // 必须选择同意或不同意
        setCancelable(false);

        TextView content = contentView.findViewById(R.id.agreement_content);
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.agreement_dialog_start));
        // Type 2 opens the user agreement and type 1 the privacy policy, matching the check in
        // AgreementActivity.
        appendLink(builder, getString(R.string.agreement_dialog_user), 2);
        builder.append(getString(R.string.agreement_dialog_and));
        appendLink(builder, getString(R.string.agreement_dialog_privacy), 1);
        builder.append(getString(R.string.agreement_dialog_end));
        content.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        contentView.findViewById(R.id.agree).setOnClickListener(v -> {
            // The flag is written before the callback runs, so code in agree() already sees it
            // set.
            SharedPreferencesUtil.putBoolean("HAD_READ_AGREEMENT", true);
            dismiss();
            if (mOnAgreeCallBack != null) {
                mOnAgreeCallBack.agree();
            }
        });
        contentView.findViewById(R.id.disagree).setOnClickListener(v -> {
            // Refusing calls no callback; it only closes the dialog and the host screen.
            dismiss();
            if (activityIsNotNull()) {
                getActivity().finish();
            }
        });
        return mDialog;
    }

    /**
     * 可点击的协议名，点击打开 AgreementActivity（type 1 隐私政策，2 用户协议）
     */
    private void appendLink(SpannableStringBuilder builder, String text, int type) {
        // start is taken before the append, so the span covers exactly the new text: 12 existing
        // characters and a 4-character name give the range 12 to 16.
        int start = builder.length();
        builder.append(text);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the joining word, outside
        // the link.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getActivity(), AgreementActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link is drawn in the accent colour and without an underline.
                ds.setColor(ContextCompat.getColor(contentView.getContext(), R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
