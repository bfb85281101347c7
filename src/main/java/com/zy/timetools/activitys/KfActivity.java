/*
 * Customer service and feedback screen. It logs a "click_kf" event when it opens, lets the user
 * send a suggestion with optional contact details, and can open QQ for chat. It also turns two
 * parts of the agreement text into links to AgreementActivity. For locales whose language code
 * does not contain "zh", the QQ entry and the lxfs view are hidden. All button clicks go through
 * one onClick that drops repeated taps, and an event with code 100 closes the screen.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.NetWorkUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

public class KfActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_kf);
        EventUtils.sendEvent("click_kf");
    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColor(R.color.title_bar_color);
        View barView=findViewById(R.id.title_bar_layout);
        barView.setBackgroundResource(R.color.title_bar_color);
        CustomBarViewHold bar=new CustomBarViewHold(barView);
        bar.leftIv.setVisibility(View.VISIBLE);
        bar.leftIv.setOnClickListener((v)->onBackPressed());

        suggestEt=rootView.findViewById(R.id.suggest);
        contactEt=rootView.findViewById(R.id.contact_info);
        rootView.findViewById(R.id.kf_qq).setOnClickListener(this);
        rootView.findViewById(R.id.post).setOnClickListener(this);
        rootView.findViewById(R.id.left_tv).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.title_tv)).setText(getString(R.string.customer_service));
        TextView agreementTv=rootView.findViewById(R.id.agreement_tv);
        // The span offsets below are character indices into the layout's agreement text. That text
        // must be at least 11 characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableString spanString = new SpannableString(agreementTv.getText());
        // Characters 0 to 3 open AgreementActivity with type 2.
        ClickableSpan clickableSpanProtocol = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, AgreementActivity.class);
                intent.putExtra("type",2);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mContext,R.color.black));
                ds.setUnderlineText(false);
            }
        };

        // Characters 7 to 10 open AgreementActivity with type 1.
        ClickableSpan clickableSpanPrivate = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, AgreementActivity.class);
                intent.putExtra("type",1);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(mContext,R.color.black));
                ds.setUnderlineText(false);
            }
        };

        spanString.setSpan(clickableSpanProtocol, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(clickableSpanPrivate, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTv.setText(spanString);
        // Without LinkMovementMethod, taps on the TextView are not passed to the ClickableSpans,
        // and the links do nothing.
        agreementTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Hides the QQ entry and the lxfs view when the language does not contain "zh".
        if(!Constants.LANGUAGE.contains("zh")){
            rootView.findViewById(R.id.kf_qq).setVisibility(View.GONE);
            rootView.findViewById(R.id.lxfs).setVisibility(View.GONE);
    }}

    @Override
    public void eventBusCall(MessageEvent message) {
        // Code 100 is the only event this screen reacts to; it closes the screen.
        if(message.getCode()==100){
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // When checkRepeatClick returns false, the click is dropped before any branch runs.
        if(!checkRepeatClick()){
            return;
        }
        switch (view.getId()){
            case R.id.left_tv:
                onBackPressed();
                break;
            case R.id.kf_qq:
                AppUtils.startQQ(this,"123456789");
                break;
            case R.id.post:
                postSuggest();
                break;
            default:
                break;
        }
    }

    /**
     * Bound in doSomethingOnCreate, so postSuggest must not run before that.
     */
    private EditText suggestEt,contactEt;
    private void postSuggest(){
        // The suggestion is required, but the contact field may be empty and is sent as an empty
        // string. On success the fields are neither cleared nor is the screen closed, so a second
        // tap sends again.
        if(TextUtils.isEmpty(suggestEt.getText())){
            ToastUtils.showToast("请先填写您遇到的问题");
            return;
        }
        NetWorkUtils.postSuggest(suggestEt.getText().toString(),contactEt.getText().toString());
        EventUtils.sendEvent("click_post_suggest");

    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
}
