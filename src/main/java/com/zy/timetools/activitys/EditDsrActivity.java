/*
 * Lets the user create or edit one countdown entry, then saves it to the database or deletes it,
 * and returns a result to the screen that opened it. The entry being edited is held in editInfo,
 * which the form widgets and picker dialogs change in place. oldInfo keeps a separate snapshot of
 * the starting values, and checkEdited compares against it to decide whether leaving needs a
 * discard prompt. Saving runs a chain: checkNotification, then checkAlertWindow, then saveDjs,
 * which may first show an interstitial ad. It writes the row, reloads the list after 500 ms, fixes
 * the pinned entry, and closes with result 200.
 */
package com.zy.timetools.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zy.timetools.Constants;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.beans.DetailBgBean;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.csjAd.CSJAdUtils;
import com.zy.timetools.dialogs.ChoiceDateDialog;
import com.zy.timetools.dialogs.ChoicePicDialog;
import com.zy.timetools.dialogs.ChoiceRemindDialog;
import com.zy.timetools.dialogs.ChoiceRepeatDialog;
import com.zy.timetools.dialogs.ExitDialog;
import com.zy.timetools.dialogs.PermissionDialog;
import com.zy.timetools.interfaces.FullVideoListener;
import com.zy.timetools.manager.DataMgr;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.EventUtils;
import com.zy.timetools.util.FileUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.SharedPreferencesUtil;
import com.zy.timetools.util.SqlUtils;
import com.zy.timetools.util.SystemUtils;
import com.zy.timetools.util.TimeUtils;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.viewHold.CustomBarViewHold;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class EditDsrActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Request codes that tie the gallery pick and the following resize step together in
     * onActivityResult.
     */
    public static final int CHOICE_PHOTO_RESULT_CODE = 0x3E8;
    public static final int RESIZE_PHOTO_RESULT_CODE = 0x3E9;
    public static final int RESULT_PHOTO_RESULT_CODE = 0x3EA;

    CustomBarViewHold  mBarViewHold;

    EditText titleEt;
    TextView deleteTv;
    SwitchCompat topSwitch;
    TextView dateTv;
    TextView timeTv;
    TextView repeatTv;
    TextView remindTv;
    TextView  picTv;
    ImageView picIv;

    private ChoicePicDialog mChoicePicDialog;
    /**
     * editInfo is the entry the form changes in place; oldInfo is a separate snapshot of its
     * starting values, read only by checkEdited.
     */
    private DjsInfo editInfo;
    private DjsInfo oldInfo;
    private boolean isNew=true;
    /**
     * Cleared once the interstitial shows or ends, so that the re-entry into saveDjs skips the ad
     * branch and actually saves.
     */
    private boolean showAd=true;
    /**
     * When true, onBackPressed finishes at once without asking to discard; save, delete and a
     * confirmed discard set it before calling onBackPressed.
     */
    private boolean isBack=false;

    /**
     * Set when a gallery image comes back and read when the resize step returns, so it must
     * survive between those two results.
     */
    private File outFile;


    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit);
        setStatusViewColor(R.color.bg);
    }


    @Override
    public void doSomethingOnCreate() {
        // A missing extra means a new entry: both objects start from defaults. Otherwise the
        // fields are copied one by one into a fresh oldInfo. The date and time arrays are copied
        // element by element, so later edits to editInfo's arrays leave the snapshot unchanged.
        editInfo= (DjsInfo) getIntent().getSerializableExtra("DJS_Info");
        if(editInfo==null){
            oldInfo=new DjsInfo();
            editInfo=new DjsInfo();
        }else{
            oldInfo =new DjsInfo();
            oldInfo.title=editInfo.title;
            oldInfo.choice_date[0]=editInfo.choice_date[0];
            oldInfo.choice_date[1]=editInfo.choice_date[1];
            oldInfo.choice_date[2]=editInfo.choice_date[2];
            oldInfo.choice_time[0]=editInfo.choice_time[0];
            oldInfo.choice_time[1]=editInfo.choice_time[1];
            oldInfo.remindType=editInfo.remindType;
            oldInfo.repeatType=editInfo.repeatType;
            oldInfo.isTop=editInfo.isTop;
            oldInfo.path=editInfo.path;
            oldInfo.detail_bg_id=editInfo.detail_bg_id;
            oldInfo.mipmap_id=editInfo.mipmap_id;

            isNew=false;
        }
        mBarViewHold =new CustomBarViewHold(findViewById(R.id.title_bar_layout));
        mBarViewHold.titleTv.setText(R.string.Add_Event);
        mBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setText(R.string.save);
        mBarViewHold.rightTv.setTextColor(ContextCompat.getColor(this, R.color.white));
        mBarViewHold.rightTv.setBackgroundResource(R.drawable.save_bg);
        int verticalPadding = DpiUtils.dipTopx(2.0f);
        int horizontalPadding = DpiUtils.dipTopx(10.0f);
        mBarViewHold.rightTv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        mBarViewHold.leftIv.setOnClickListener(this);
        mBarViewHold.rightTv.setOnClickListener(this);

        mBarViewHold.bar.setBackgroundResource(R.color.bg);

        titleEt= findViewById(R.id.djs_title_et);
        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the length reported by AppUtils.getLength exceeds 7, the text's last
                // character is removed. The resulting setText fires this watcher again, which
                // re-checks the shorter text. Only text within the limit reaches editInfo.title.
                if(AppUtils.getLength(editable.toString())> 7.0){
                    ToastUtils.showToast(getString(R.string.out_max_length));
                    titleEt.setText(editable.toString().substring(0, editable.length() - 1));
                }else{
                    titleEt.setSelection(editable.length());
                    editInfo.title=editable.toString();
                }
            }
        });


        findViewById(R.id.djs_date_rl).setOnClickListener(this);
        findViewById(R.id.djs_time_rl).setOnClickListener(this);
        findViewById(R.id.djs_repeat_rl).setOnClickListener(this);
        findViewById(R.id.djs_remind_rl).setOnClickListener(this);
        findViewById(R.id.djs_pic_rl).setOnClickListener(this);

        dateTv=findViewById(R.id.date_tv);
        timeTv=findViewById(R.id.time_tv);
        repeatTv=findViewById(R.id.repeat_tv);
        remindTv=findViewById(R.id.remind_tv);
        picTv=findViewById(R.id.pic_tv);
        picIv=findViewById(R.id.pic_iv);

        topSwitch=findViewById(R.id.top_switch);
        // Keeps editInfo.isTop in step with the switch. This also fires when the switch is set in
        // code below.
        topSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> editInfo.isTop=isChecked);

        // A new entry gets today's date in both objects, so an untouched new form does not count
        // as edited when backing out.
        if(isNew){
            int[] numberToadyDate = TimeUtils.getNumberToadyDate();
            editInfo.choice_date[0]= numberToadyDate[0];
            editInfo.choice_date[1]= numberToadyDate[1];
            editInfo.choice_date[2]= numberToadyDate[2];

            oldInfo.choice_date[0]= numberToadyDate[0];
            oldInfo.choice_date[1]= numberToadyDate[1];
            oldInfo.choice_date[2]= numberToadyDate[2];
        }else{
            titleEt.setText(editInfo.title);
            // An existing entry shows as pinned only when its id matches DjsMg's current top id.
            topSwitch.setChecked(editInfo.id== DjsMg.getTopId());
        }
        setRemindType();
        setRepeatType();
        setImg();

        dateTv.setText(TimeUtils.getDsrDateString(mContext,editInfo.choice_date[0], editInfo.choice_date[1], editInfo.choice_date[2]));
        timeTv.setText(TimeUtils.getClockString(editInfo.choice_time[0], editInfo.choice_time[1]));

        deleteTv=findViewById(R.id.delete);
        deleteTv.setVisibility(isNew?View.GONE:View.VISIBLE);
        deleteTv.setOnClickListener(this);
    }

    /**
     * Reached only at the end of the permission chain, or again after the ad finishes. Either way
     * it reads the final widget state before writing.
     */
    private void saveDjs(){
        // A new entry is refused once the list holds 99 or more entries; edits to existing entries
        // are not capped.
        if (isNew && DjsMg.getDjsList(false).size() >= 99) {
            ToastUtils.showLongToast(mContext.getString(R.string.toast_cant_add_dsr));
            return;
        }
        // From the third added entry on (counter already at 2), the ad plays first. Its end
        // callback clears showAd and calls this method again, which then falls through to the save
        // branch. An event with code 502 in eventBusCall also re-enters here.
        if (isNew && Constants.Add_Event_Number >= 2 && showAd) {
            CSJAdUtils.getInstance().showInterstitialAd(this, new FullVideoListener() {
                @Override
                public void show() {
                    showAd=false;
                }

                @Override
                public void end() {
                    showAd=false;
                    saveDjs();
                }
            }, true);
        } else {
            // The title and pin flag are read again from the widgets rather than trusted from the
            // listeners. An empty title is saved as the localized "some day" string.
            editInfo.title=titleEt.getText().toString();
            editInfo.isTop=topSwitch.isChecked();
            if(TextUtils.isEmpty(editInfo.title)){
                editInfo.title= getString(R.string.some_day);
            }
            LogUtil.d("倒计时信息："+editInfo.toString());
            Map<String,Object> map=new HashMap<>();
            map.put(DataBaseHelper.DjsTableInfo.title, editInfo.title);
            map.put(DataBaseHelper.DjsTableInfo.year, editInfo.choice_date[0]);
            map.put(DataBaseHelper.DjsTableInfo.month, editInfo.choice_date[1]);
            map.put(DataBaseHelper.DjsTableInfo.date, editInfo.choice_date[2]);
            map.put(DataBaseHelper.DjsTableInfo.hour, editInfo.choice_time[0]);
            map.put(DataBaseHelper.DjsTableInfo.min, editInfo.choice_time[1]);

            // The widget_* columns store today's date as of this save, not the chosen date.
            int[] numberToadyDate = TimeUtils.getNumberToadyDate();
            map.put(DataBaseHelper.DjsTableInfo.widget_year, numberToadyDate[0]);
            map.put(DataBaseHelper.DjsTableInfo.widget_month, numberToadyDate[1]);
            map.put(DataBaseHelper.DjsTableInfo.widget_date, numberToadyDate[2]);

            map.put(DataBaseHelper.DjsTableInfo.remindType, editInfo.remindType);
            map.put(DataBaseHelper.DjsTableInfo.repeatType, editInfo.repeatType);
            // The database column holds the pin flag as 1 or 0.
            map.put(DataBaseHelper.DjsTableInfo.isTop, editInfo.isTop?1:0);
            map.put(DataBaseHelper.DjsTableInfo.lastAlertTime, editInfo.lastAlertTime);
            map.put(DataBaseHelper.DjsTableInfo.defaultColor, editInfo.defaultColor);
            map.put(DataBaseHelper.DjsTableInfo.path, editInfo.path);
            String detailBgId=null;
            // With no background chosen, the first background in DataMgr's list is used. If that
            // list is empty the column gets null.
            if(TextUtils.isEmpty(editInfo.detail_bg_id)){
                if(!DataMgr.getInstance().getDetailBGBeanList().isEmpty()){
                    detailBgId=DataMgr.getInstance().getDetailBGBeanList().get(0).getImg();
                }
            }else{
                detailBgId=editInfo.detail_bg_id;
            }
            map.put(DataBaseHelper.DjsTableInfo.detail_bg_id, detailBgId);
            map.put(DataBaseHelper.DjsTableInfo.mipmap_id, editInfo.mipmap_id);
            // Only a new entry fires the analytics event, inserts a row and raises the persisted
            // add counter that controls the ad above. An existing entry is updated by its id.
            if(isNew){
                EventUtils.sendEvent("add_new_event");
                SqlUtils.addSQLData("djs_tb",map);
                ToastUtils.showToast(getString(R.string.add_event_success));
                Constants.Add_Event_Number++;
                SharedPreferencesUtil.putInt("ADD_EVENT_NUMBER", Constants.Add_Event_Number);
            }else{
                SqlUtils.updateColumnByID("djs_tb",editInfo.id,map);
                ToastUtils.showToast(getString(R.string.event_modified_successfully));

            }

            //隐藏键盘
            SystemUtils.hideSoftInput(titleEt);
            // The 500 ms delay runs after the keyboard is asked to hide. The reload happens before
            // the pin logic so that DjsMg's data includes the row just written.
            new Handler().postDelayed(() -> {
                DjsMg.reGetData();
                // The list is reloaded first, so a new row has an id. For a new entry, the top id
                // is the largest id of the reloaded list (ids count up), wherever the sort lists it.
                if(editInfo.isTop) {
                    if(isNew) {
                        DjsMg.setTopId(DjsMg.getNewestId());  //置顶
                    } else {
                        DjsMg.setTopId(editInfo.id);  //置顶
                    }
                } else if (editInfo.id == DjsMg.getTopId()) {
                    // Unpinning the pinned entry hands the top on to another.
                    DjsMg.unpinTop();
                } else {
                    // Neither pinned nor previously the top: the current top id is written back
                    // unchanged after the reload.
                    DjsMg.setTopId(DjsMg.getTopId());
                }
                // isBack is set before onBackPressed so the finish path skips the discard prompt.
                // Result 200 returns the edited entry in the "DJS_Info" extra.
                isBack=true;
                Intent intent = new Intent();
                intent.putExtra("DJS_Info", editInfo);
                setResult(200, intent);
                onBackPressed();
            },500);
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // An event with code 502 re-runs saveDjs, the same as the ad listener's end callback.
        if(event.getCode()==502){
            LogUtil.d("视频播放完成");
            saveDjs();
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any dialog opens or any save starts.
        if(ViewUtils.isRepeatClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.left_iv:
                onBackPressed();
                break;
            case R.id.right_tv:
                // The save button does not save directly; it starts the permission chain, which
                // ends in saveDjs.
                checkNotification(this);
                break;
            case R.id.djs_date_rl:
                // The DatePickerDialog(Context) constructor needs API 24. The platform picker uses
                // 0-based months, so 1 is added on the way back. Older devices use
                // ChoiceDateDialog, whose month value is stored as given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(this);
                    // Opens on the entry's date (0-based month), so an untouched confirm keeps it.
                    datePickerDialog.updateDate(editInfo.choice_date[0], editInfo.choice_date[1] - 1, editInfo.choice_date[2]);
                    datePickerDialog.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
                        editInfo.choice_date[0]= year;
                        editInfo.choice_date[1]= monthOfYear + 1;
                        editInfo.choice_date[2]= dayOfMonth;
                        dateTv.setText(TimeUtils.getDsrDateString(mContext,editInfo.choice_date[0], editInfo.choice_date[1], editInfo.choice_date[2]));
                    });
                    datePickerDialog.show();
                }else{
                    final ChoiceDateDialog dateDialog = new ChoiceDateDialog();
                    dateDialog.show(getSupportFragmentManager());
                    dateDialog.setDate(editInfo.choice_date);
                    dateDialog.resultDate((year, month, dayOfMonth) -> {
                        editInfo.choice_date[0]= year;
                        editInfo.choice_date[1]= month;
                        editInfo.choice_date[2]= dayOfMonth;
                        dateTv.setText(TimeUtils.getDsrDateString(mContext,editInfo.choice_date[0], editInfo.choice_date[1], editInfo.choice_date[2]));
                    });
                }
                break;
            case R.id.djs_time_rl:
                //设置时间
                new TimePickerDialog(mContext, (view, hourOfDay, minute) -> {
                    editInfo.choice_time[0]= hourOfDay;
                    editInfo.choice_time[1]= minute;
                    timeTv.setText(TimeUtils.getClockString(hourOfDay, minute));
                },editInfo.choice_time[0], editInfo.choice_time[1], true).show();
                break;
            case R.id.djs_repeat_rl:
                final ChoiceRepeatDialog repeatDialog = new ChoiceRepeatDialog();
                repeatDialog.show(getSupportFragmentManager());
                repeatDialog.setType(editInfo.repeatType);
                repeatDialog.resultDate(repeatType -> {
                    editInfo.repeatType=repeatType;
                    setRepeatType();
                });
                break;
            case R.id.djs_remind_rl:
                final ChoiceRemindDialog remindDialog = new ChoiceRemindDialog();
                remindDialog.show(getSupportFragmentManager());
                remindDialog.setType(editInfo.remindType);
                remindDialog.resultDate(remindType -> {
                    editInfo.remindType=remindType;
                    setRemindType();
                });
                break;
            case R.id.djs_pic_rl:
                if(mChoicePicDialog==null){
                    mChoicePicDialog=new ChoicePicDialog();
                }
                // Preselects the dialog item from the built-in image index: index 0 gives 2 and
                // index 3 gives 5. No built-in image (-1) gives 1.
                mChoicePicDialog.select_id=editInfo.mipmap_id>=0?editInfo.mipmap_id+2:1;
                mChoicePicDialog.show(getSupportFragmentManager());
                mChoicePicDialog.resultDate(new ChoicePicDialog.ResultDateBack() {
                    @Override
                    public void picIndex(int mipmapId) {
                        // Choosing a built-in image clears the custom path, because setImg shows
                        // the path whenever one is set.
                        editInfo.mipmap_id=mipmapId;
                        editInfo.path="";
                        setImg();
                    }

                    @Override
                    public void getSystemPic() {
                        checkPermission();
                    }
                });
                break;
            case R.id.delete:
                // Deleting bypasses the discard prompt, removes the row through DjsMg and returns
                // result 202 with no data.
                isBack=true;
                DjsMg.deleteInfoById(editInfo.id);
                setResult(202,null);
                onBackPressed();
                break;
        }

    }

    /**
     * A non-empty custom path wins over the built-in index. With no path, index -1 shows the
     * placeholder text and any other index loads that drawable from ChoicePicDialog.head_id.
     * Loading a custom path also dismisses the picker dialog if one was created.
     */
    private void setImg() {
        if(TextUtils.isEmpty(editInfo.path)){
            LogUtil.d("图片选择：" + editInfo.mipmap_id);
            if(editInfo.mipmap_id==-1){
                picTv.setVisibility(View.VISIBLE);
                picIv.setVisibility(View.INVISIBLE);
            }else{
                picTv.setVisibility(View.INVISIBLE);
                picIv.setVisibility(View.VISIBLE);
                Glide.with(getBaseContext())
                        .load(ContextCompat.getDrawable(mContext,ChoicePicDialog.head_id[editInfo.mipmap_id]))
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2.0f))))
                        .into(picIv);
            }
        }else{
            LogUtil.d("图片选择：" + editInfo.path);
            if(mChoicePicDialog!=null){
                mChoicePicDialog.dismiss();
            }
            picTv.setVisibility(View.INVISIBLE);
            picIv.setVisibility(View.VISIBLE);
            Glide.with(getBaseContext())
                    .load(editInfo.path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2.0f))))
                    .into(picIv);
        }
    }


    private void setRepeatType(){
        // Types 1 to 4 each have a label; any other value leaves the previous text in place. The
        // same holds in setRemindType.
        switch (editInfo.repeatType) {
            case 1:
                repeatTv.setText(R.string.no_repeat);
                break;
            case 2:
                repeatTv.setText(R.string.repeat_every_week);
                break;
            case 3:
                repeatTv.setText(R.string.repeat_every_month);
                break;
            case 4:
                repeatTv.setText(R.string.repeat_every_year);
                break;
        }
    }

    private void setRemindType(){
        switch (editInfo.remindType) {
            case 1:
                remindTv.setText(R.string.no_remind);
                break;
            case 2:
                remindTv.setText(R.string.remind_every_day);
                break;
            case 3:
                remindTv.setText(R.string.remind_the_day);
                break;
            case 4:
                remindTv.setText(R.string.the_day_before);
                break;
        }
    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // A result can arrive after the activity is destroyed; returning early avoids touching its
        // views.
        if(isDestroyed()){
            return;
        }
        switch (requestCode) {
            case CHOICE_PHOTO_RESULT_CODE:
                if(data!=null){
                    // The picked image is not used directly: it is resized to 202 by 202 into a
                    // new JPG file. The resize step reports back under RESIZE_PHOTO_RESULT_CODE.
                    outFile = FileUtils.getNewJPGFile();
                    LogUtil.d("存储路径:"+ outFile.getAbsolutePath());
                    SystemUtils.resizeImage(this,data.getData(), outFile, 202, 202, RESIZE_PHOTO_RESULT_CODE);
                }
                break;
            case RESIZE_PHOTO_RESULT_CODE:
                // Any result other than a cancel accepts outFile. The entry then switches to the
                // custom path and the built-in index becomes -1.
                if(resultCode != Activity.RESULT_CANCELED){
                    LogUtil.d("resultCode="+resultCode);
                    if(editInfo!=null&&outFile!=null){
                        editInfo.mipmap_id=-1;
                        editInfo.path= outFile.getPath();
                        setImg();
                    }
                }
                break;
        }

    }
    @Override
    public void onBackPressed() {
        // The finishing path posts MessageEvent code 10 before leaving. It is skipped if the
        // activity is already destroyed.
        if(isBack){
            if(!isDestroyed()){
                EventBus.getDefault().post(new MessageEvent(10));
                super.onBackPressed();
            }
        }else{
            if(checkEdited()){
                final ExitDialog exitDialog=new ExitDialog();
                exitDialog.show(getSupportFragmentManager());
                // Confirming exit sets isBack and result 201, then calls this method again, which
                // now takes the finishing path. Declining keeps the screen open.
                exitDialog.resultDate(exit -> {
                    if(exit){
                        isBack=true;
                        setResult(201,null);
                        onBackPressed();
                    }
                });
            }else{
                // With no changes the screen closes without setting a result and without posting
                // the event.
                if(!isDestroyed()){
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * Returns true at the first field that differs from the snapshot. It compares the title, date,
     * time, remind and repeat types, custom path, built-in index and pin flag. Strings are
     * compared with Objects.equals, so two null titles count as equal.
     */
    private boolean checkEdited(){
        LogUtil.d("oldInfo:"+oldInfo);
        LogUtil.d("editInfo:"+editInfo);
        if(!Objects.equals(oldInfo.title, editInfo.title)){
            return true;
        }
        if(oldInfo.choice_date[0]!= editInfo.choice_date[0]){
            return true;
        }
        if(oldInfo.choice_date[1]!= editInfo.choice_date[1]){
            return true;
        }
        if(oldInfo.choice_date[2]!= editInfo.choice_date[2]){
            return true;
        }
        if(oldInfo.choice_time[0]!= editInfo.choice_time[0] || oldInfo.choice_time[1]!= editInfo.choice_time[1]){
            return true;
        }
        if(oldInfo.remindType!= editInfo.remindType){
            return true;
        }
        if(oldInfo.repeatType!= editInfo.repeatType){
            return true;
        }
        if(!Objects.equals(oldInfo.path, editInfo.path)){
            return true;
        }
        if(oldInfo.mipmap_id!= editInfo.mipmap_id){
            return true;
        }
        if(oldInfo.isTop!=editInfo.isTop){
            return true;
        }


        return false;
    }


    @Override
    public void doSomethingOnResume() {

    }

    @Override
    public void doSomethingOnStart() {

    }

    /**
     *  保存前:
     *   1.检测通知权限
     *   2.检测悬浮窗权限
     *   3.保存倒计时
     */
    public void checkNotification(AppCompatActivity activity) {
        LogUtil.i("检查通知消息权限");
        // When notifications are off and the "ALLOW_SHOW_NOTIFICATION" preference (default true)
        // allows it, an explanation dialog is shown. Dismissing it continues to checkAlertWindow;
        // in every other case that step runs at once.
        if(!NotificationManagerCompat.from(activity).areNotificationsEnabled()){
            if(SharedPreferencesUtil.getBoolean("ALLOW_SHOW_NOTIFICATION",true)) {
                PermissionDialog permissionDialog=new PermissionDialog(1,mContext.getString(R.string.notification_tittle),mContext.getString(R.string.notification_content));
                permissionDialog.addOnDismissListener(dialog -> checkAlertWindow(activity));
                permissionDialog.show(activity.getSupportFragmentManager());
            }else{
                checkAlertWindow(activity);
            }
        }else {
            checkAlertWindow(activity);
        }
    }

    /**
     * 检查悬浮窗权限
     */
    public void checkAlertWindow(AppCompatActivity activity) {
        LogUtil.i("检查通悬浮窗权限");
        // The same pattern applies to the overlay permission under "ALLOW_SHOW_ALERT_WINDOW".
        // Every branch ends in saveDjs, either at once or when the dialog is dismissed.
        if(!AppUtils.checkFloatPermission(activity)){   //没有悬浮窗权限
            if(SharedPreferencesUtil.getBoolean("ALLOW_SHOW_ALERT_WINDOW",true)) {
                PermissionDialog permissionDialog=new PermissionDialog(2,mContext.getString(R.string.floating_window_tittle),mContext.getString(R.string.floating_window_content));
                permissionDialog.show(activity.getSupportFragmentManager());
                permissionDialog.addOnDismissListener(dialog -> saveDjs());
            }else{
                saveDjs();
            }
        }else {
            saveDjs();
        }
    }

    /**
     * 检查权限
     */
    private void checkPermission(){
        // The gallery opens at once only if storage write access is already granted. Otherwise the
        // answer arrives in onRequestPermissionsResult under request code 12345.
        boolean isAllGranted=SystemUtils.checkPermission(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
        if (isAllGranted) {
            SystemUtils.choicePhotoFromSystem(this,CHOICE_PHOTO_RESULT_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers for request code 12345 are handled. A granted entry opens the gallery
        // picker and a denied one shows a toast.
        if (requestCode == 12345) {
            for (int result : grantResults) {
                if(result==PackageManager.PERMISSION_GRANTED) {
                    SystemUtils.choicePhotoFromSystem(this,CHOICE_PHOTO_RESULT_CODE);
                }else{
                    ToastUtils.showToast("not permission");
                }
            }
        }
    }
}
