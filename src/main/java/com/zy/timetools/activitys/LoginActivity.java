/*
 * Login screen offering a phone verification code request, a WeChat button and a login button.
 * setRootView builds the title bar and binds the inputs, with all clicks routed to this activity's
 * onClick. onClick ignores rapid repeat taps using ViewUtils.isRepeatClick. Requesting a code
 * first checks the phone number format. The login button calls NetWorkUtils.ykLogin and does not
 * read the phone or code fields.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.util.NetWorkUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_login);
        // Views are looked up from rootView here rather than in doSomethingOnCreate, so
        // setRootViewId must already have produced rootView.
        CustomBarViewHold titleBar=new CustomBarViewHold(rootView.findViewById(R.id.title_bar_layout));
        titleBar.bar.setBackgroundResource(R.color.white);
        titleBar.titleTv.setVisibility(View.GONE);
        titleBar.leftIv.setVisibility(View.VISIBLE);
        titleBar.leftIv.setOnClickListener(this);
        phoneEt=rootView.findViewById(R.id.phone_et);
        codeEt=rootView.findViewById(R.id.code_et);
        rootView.findViewById(R.id.code_tv).setOnClickListener(this);
        rootView.findViewById(R.id.wx_login).setOnClickListener(this);
        rootView.findViewById(R.id.login_tv).setOnClickListener(this);

    }

    @Override
    public void doSomethingOnCreate() {
        setStatusViewColor(R.color.white);
    }

    @Override
    public void eventBusCall(MessageEvent message) {
    }

    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }
    @Override
    public void onClick(View v) {
        // A repeat tap returns before the id switch, so none of the actions run twice.
        if(ViewUtils.isRepeatClick()){
            return;
        }
        switch (v.getId()){
            case R.id.code_tv:
                getCode();
                break;
            // Back navigation is matched by the id left_iv; the title bar's leftIv uses this
            // activity as its listener.
            case R.id.left_iv:
                onBackPressed();
                break;
            case R.id.wx_login:
                wxLogin();
                break;
            case R.id.login_tv:
                login();
                break;
            default:
                break;
        }
    }
    private EditText phoneEt,codeEt;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void wxLogin(){

    }
    private void login(){
        NetWorkUtils.ykLogin();
    }
    private void getCode(){
        String phone=phoneEt.getText().toString();
        // An invalid number only shows a toast and makes no network call.
        if(checkPhone(phone)){
            NetWorkUtils.getCode(phone);
        }else {
            ToastUtils.showToast("手机号错误！");
        }
    }
    private boolean checkPhone(String phone){
        // Matches exactly eleven digits starting with 1. For example, "1" followed by ten digits
        // passes, a ten-digit string fails, and "2" followed by ten digits fails. Spaces, dashes
        // or a country prefix all fail.
        Pattern p = Pattern.compile("^[1]\\d{10}$");
        return p.matcher(phone).matches();

    }
}
