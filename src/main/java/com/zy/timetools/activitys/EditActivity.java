/*
 * Creates a new countdown event or edits an existing one. An existing one arrives as a DjsInfo in
 * the intent extra. Dialogs and widgets write into the working copy editInfo, and checkEdited
 * compares it with the snapshot oldInfo to decide whether leaving needs confirmation. The save
 * button runs checkNotification, then checkAlertWindow, then saveDjs. saveDjs may first play a
 * full-video ad and resume when eventBusCall receives the completion event. It then writes the row
 * to "djs_tb", reloads DjsMg after 500 ms, settles which event is pinned on top and closes the
 * screen.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.csjAd.AdUtils;
import com.zy.timetools.dialogs.ChoiceDateDialog;
import com.zy.timetools.dialogs.ChoicePicDialog;
import com.zy.timetools.dialogs.ChoiceRemindDialog;
import com.zy.timetools.dialogs.ChoiceRepeatDialog;
import com.zy.timetools.dialogs.ExitDialog;
import com.zy.timetools.dialogs.PermissionDialog;
import com.zy.timetools.interfaces.OnDialogDismissListener;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DataBaseHelper;
import com.zy.timetools.util.DpiUtils;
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

/**
 * 描述：编辑倒计时
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key of the Serializable DjsInfo extra read in doSomethingOnCreate; when the extra is absent
     * the screen creates a new event instead of editing one.
     */
    public static final String DJS_Info = "DJS_Info";
    CustomBarViewHold mBarViewHold;

    TextView deleteTv;
    EditText titleEt;
    TextView timeTv;
    TextView repeatTv;
    TextView remindTv;
    TextView picTv;
    ImageView picIv;
    SwitchCompat topSwitch;

    /**
     * editInfo is changed by every dialog and widget and is what saveDjs stores; oldInfo is a
     * field-by-field snapshot taken at start, used only by checkEdited.
     */
    private DjsInfo editInfo;
    private DjsInfo oldInfo;
    /**
     * Becomes false only when an event was passed in; it picks insert or update in saveDjs, hides
     * or shows delete, and gates the ad.
     */
    private boolean isNew = true;
    /**
     * Cleared after the ad is shown once, so the second saveDjs call triggered by eventBusCall
     * goes on to save instead of showing the ad again.
     */
    private boolean showAd = true;
    /**
     * Set whenever leaving is intended (after save, delete, or a confirmed exit) so onBackPressed
     * closes without running checkEdited.
     */
    private boolean isBack = false;
    private String editTextBeforString = "";
    @Override
    public void setRootView() {
        setRootViewId(R.layout.activity_edit);
        setStatusViewColor(R.color.bg);
    }

    @Override
    public void doSomethingOnCreate() {
        editInfo = (DjsInfo) getIntent().getSerializableExtra(DJS_Info);
        if (editInfo == null) {
            oldInfo = new DjsInfo();
            editInfo = new DjsInfo();
        } else {
            // Fields are copied one at a time and the date array element by element, so later
            // writes to editInfo never reach the snapshot; sharing the object or array would make
            // checkEdited always report no change.
            oldInfo = new DjsInfo();
            oldInfo.title = editInfo.title;
            oldInfo.choice_date[0] = editInfo.choice_date[0];
            oldInfo.choice_date[1] = editInfo.choice_date[1];
            oldInfo.choice_date[2] = editInfo.choice_date[2];
            oldInfo.remindType = editInfo.remindType;
            oldInfo.repeatType = editInfo.repeatType;
            oldInfo.isTop = editInfo.isTop;
            oldInfo.path = editInfo.path;
            oldInfo.detail_bg_id = editInfo.detail_bg_id;
            oldInfo.mipmap_id = editInfo.mipmap_id;
            isNew = false;
        }
        mBarViewHold = new CustomBarViewHold(findViewById(R.id.title_bar_layout));
        mBarViewHold.titleTv.setText(R.string.Add_Event);
        mBarViewHold.leftIv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setVisibility(View.VISIBLE);
        mBarViewHold.rightTv.setText(R.string.save);
        mBarViewHold.rightTv.setTextColor(ContextCompat.getColor(EditActivity.this, R.color.white));
        mBarViewHold.rightTv.setBackgroundResource(R.drawable.save_bg);
        // Padding for the save button, converted from dp to pixels: 2 dp vertical, 10 dp
        // horizontal.
        int verticalPadding = DpiUtils.dipTopx(2);
        int horizontalPadding = DpiUtils.dipTopx(10);
        mBarViewHold.rightTv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        mBarViewHold.leftIv.setOnClickListener(this);
        mBarViewHold.rightTv.setOnClickListener(this);
        mBarViewHold.bar.setBackgroundResource(R.color.bg);

        titleEt = findViewById(R.id.djs_title_et);

        titleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 标题最大长度为7
                if (AppUtils.getLength(s.toString()) > 7) {
                    ToastUtils.showToast(getString(R.string.out_max_length));
                    titleEt.setText(s.toString().substring(0, s.length() - 1));
                } else {
                    // setText puts the cursor at the start, so it is moved back to the end before
                    // the text is stored into editInfo.
                    titleEt.setSelection(s.length());
                    editInfo.title = s.toString();
                }
            }

        });

        View dateRl = findViewById(R.id.djs_time_rl);
        dateRl.setOnClickListener(this);
        View repeatRl = findViewById(R.id.djs_repeat_rl);
        repeatRl.setOnClickListener(this);
        View remindRl = findViewById(R.id.djs_remind_rl);
        remindRl.setOnClickListener(this);
        View picRl = findViewById(R.id.djs_pic_rl);
        picRl.setOnClickListener(this);

        timeTv = findViewById(R.id.time_tv);
        repeatTv = findViewById(R.id.repeat_tv);
        remindTv = findViewById(R.id.remind_tv);
        picTv = findViewById(R.id.pic_tv);
        picIv = findViewById(R.id.pic_iv);

        topSwitch = findViewById(R.id.top_switch);
        topSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editInfo.isTop = isChecked;
            }
        });
        // A new event defaults to today in both copies, so a new event left untouched counts as
        // unedited and backing out needs no confirmation.
        if (isNew) {
            int[] today = TimeUtils.getNumberToadyDate();
            editInfo.choice_date[0] = today[0];
            editInfo.choice_date[1] = today[1];
            editInfo.choice_date[2] = today[2];

            oldInfo.choice_date[0] = today[0];
            oldInfo.choice_date[1] = today[1];
            oldInfo.choice_date[2] = today[2];
        } else {
            // 是编辑事项
            titleEt.setText(editInfo.title);
            // The switch reflects whether this event's id is DjsMg's current top id, and
            // setChecked fires the listener, so editInfo.isTop is overwritten from that
            // comparison.
            if (editInfo.id == DjsMg.getTopId()) {
                topSwitch.setChecked(true);
            } else {
                topSwitch.setChecked(false);
            }
        }
        // Labels are filled only after every view has been found, since these methods write to
        // repeatTv, remindTv, picTv and picIv.
        setRemindType();
        setRepeatType();
        setImg();
        // The date shows as year, month and day joined by dots, without zero padding.
        timeTv.setText(editInfo.choice_date[0] + "." + editInfo.choice_date[1] + "." + editInfo.choice_date[2]);

        deleteTv = findViewById(R.id.delete);
        // Deletion is offered only for an event that already exists.
        deleteTv.setVisibility(isNew ? View.GONE : View.VISIBLE);
        deleteTv.setOnClickListener(this);

    }

    private void saveDjs(){
        // Once the persisted add counter is 4 or more, adding an event first plays a full-video ad
        // and returns without saving; saving resumes when eventBusCall gets FullVideoCall. Edits
        // never show the ad.
        if (isNew && Constants.Add_Event_Number>=4 && showAd){
            AdUtils.showFullVideo(EditActivity.this);
            showAd = false;
            return;
        }
        // Title and pin state are re-read from the widgets rather than trusting only the
        // listeners.
        editInfo.title = titleEt.getText().toString();
        editInfo.isTop = topSwitch.isChecked();
        // An empty title is stored as the some_day string, so a row never has a blank title.
        if (TextUtils.isEmpty(editInfo.title)) {
            editInfo.title = getString(R.string.some_day);
        }
        LogUtil.d("倒计时信息：" + editInfo.toString());
        // Column values for the row: isTop is stored as 1 or 0, and an empty detail_bg_id falls
        // back to the image of the first DetailBGBean entry.
        Map<String, Object> values = new HashMap<>();
        values.put(DataBaseHelper.DjsTableInfo.title, editInfo.title);
        values.put(DataBaseHelper.DjsTableInfo.year, editInfo.choice_date[0]);
        values.put(DataBaseHelper.DjsTableInfo.month, editInfo.choice_date[1]);
        values.put(DataBaseHelper.DjsTableInfo.date, editInfo.choice_date[2]);
        values.put(DataBaseHelper.DjsTableInfo.remindType, editInfo.remindType);
        values.put(DataBaseHelper.DjsTableInfo.repeatType, editInfo.repeatType);
        values.put(DataBaseHelper.DjsTableInfo.isTop, editInfo.isTop ? 1 : 0);
        values.put(DataBaseHelper.DjsTableInfo.lastAlertTime, editInfo.lastAlertTime);
        values.put(DataBaseHelper.DjsTableInfo.defaultColor, editInfo.defaultColor);
        values.put(DataBaseHelper.DjsTableInfo.path, editInfo.path);
        values.put(DataBaseHelper.DjsTableInfo.detail_bg_id, TextUtils.isEmpty(editInfo.detail_bg_id) ? Constants.DetailBGBean.get(0).getImg() : editInfo.detail_bg_id);
        values.put(DataBaseHelper.DjsTableInfo.mipmap_id, editInfo.mipmap_id);

        // A new event is inserted and the add counter is incremented and persisted under
        // "ADD_EVENT_NUMBER"; an existing one is updated by its id.
        if (isNew) {
            SqlUtils.addSQLData("djs_tb", values);
            ToastUtils.showToast(getString(R.string.add_event_success));
            Constants.Add_Event_Number += 1;
            SharedPreferencesUtil.putInt("ADD_EVENT_NUMBER", Constants.Add_Event_Number);
        } else {
            SqlUtils.updateColumnByID("djs_tb", editInfo.id, values);
            ToastUtils.showToast(getString(R.string.event_modified_successfully));
        }
        SystemUtils.hideSoftInput(titleEt);
        // After 500 ms DjsMg reloads its data, so the ids it reports include the row just written
        // before the top id is chosen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DjsMg.reGetData();
                if (editInfo.isTop) {
                    if (isNew) {
                        // The new record has the largest id of the reloaded list (ids count up),
                        // wherever the sort lists it.
                        DjsMg.setTopId(DjsMg.getNewestId());
                    } else {
                        DjsMg.setTopId(editInfo.id);

                    }
                } else if (editInfo.id == DjsMg.getTopId()) {
                    // Unpinning the pinned event hands the top on to another.
                    DjsMg.unpinTop();
                } else {
                    // The event was not pinned and did not hold the top, so the current top id is
                    // set again unchanged after the reload.
                    DjsMg.setTopId(DjsMg.getTopId());
                }
                // isBack is set first so onBackPressed closes at once instead of comparing against
                // the snapshot.
                isBack = true;
                onBackPressed();
            }
        }, 500);
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Only the full-video completion resumes saving; showAd is already false, so this saveDjs
        // call writes the row.
        if (event.getCode() == MessageEvent.EventCode.FullVideoCall) {
            LogUtil.d("视频播放完成");
            saveDjs();
        }
    }

    /**
     * Request codes for the photo picker and the crop step, matched in onActivityResult.
     */
    public static final int CHOICE_PHOTO_RESULT_CODE = 1000;
    public static final int RESIZE_PHOTO_RESULT_CODE = 1001;
    public static final int RESULT_PHOTO_RESULT_CODE = 1002;
    private ChoicePicDialog mChoicePicDialog;

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so a double tap cannot open two dialogs or start the
        // save chain twice.
        if (ViewUtils.isRepeatClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.left_iv:
                onBackPressed();
                break;
            case R.id.right_tv:
                // Saving begins with the permission checks; every branch of checkNotification and
                // checkAlertWindow ends in saveDjs.
                checkNotification(this);
                break;
            case R.id.djs_time_rl:
                final ChoiceDateDialog dialog = new ChoiceDateDialog();
                dialog.show(getSupportFragmentManager());
                // The current date is passed after show so the dialog starts from editInfo's date;
                // the callback writes the choice back and refreshes the label.
                dialog.setDate(editInfo.choice_date);
                dialog.resultDate(new ChoiceDateDialog.ResultDateBack() {
                    @Override
                    public void date(int year, int month, int date) {
                        editInfo.choice_date[0] = year;
                        editInfo.choice_date[1] = month;
                        editInfo.choice_date[2] = date;

                        timeTv.setText(editInfo.choice_date[0] + "." + editInfo.choice_date[1] + "." + editInfo.choice_date[2]);
                    }
                });

                break;
            case R.id.djs_repeat_rl:
                final ChoiceRepeatDialog repeatDialog = new ChoiceRepeatDialog();
                repeatDialog.show(getSupportFragmentManager());
                repeatDialog.setType(editInfo.repeatType);
                repeatDialog.resultDate(new ChoiceRepeatDialog.ResultDateBack() {
                    @Override
                    public void repeatType(int type) {
                        editInfo.repeatType = type;
                        setRepeatType();
                    }
                });
                break;
            case R.id.djs_remind_rl:
                final ChoiceRemindDialog remindDialog = new ChoiceRemindDialog();
                remindDialog.show(getSupportFragmentManager());
                remindDialog.setType(editInfo.remindType);
                remindDialog.resultDate(new ChoiceRemindDialog.ResultDateBack() {
                    @Override
                    public void remindType(int type) {
                        editInfo.remindType = type;
                        setRemindType();
                    }
                });
                break;
            case R.id.djs_pic_rl:
                // The picture dialog is kept and reused so setImg can dismiss it once a custom
                // photo is set.
                if (mChoicePicDialog == null){
                    mChoicePicDialog = new ChoicePicDialog();
                }
                // The dialog's index is the image id plus 2 for a built-in image, so id 0 selects
                // 2; id -1 (custom photo or none) selects 1.
                mChoicePicDialog.select_id = editInfo.mipmap_id >= 0 ? editInfo.mipmap_id + 2 : 1;
                mChoicePicDialog.show(getSupportFragmentManager());
                mChoicePicDialog.resultDate(new ChoicePicDialog.ResultDateBack() {
                    @Override
                    public void picIndex(int mipmap_id) {
                        editInfo.mipmap_id = mipmap_id;
                        // Choosing a built-in image clears the custom path, since setImg shows the
                        // path whenever one is present.
                        editInfo.path = "";
                        setImg();
                    }

                    @Override
                    public void getSystemPic() {
                    }
                });
                break;

            case R.id.delete:
                // The row is removed through DjsMg and the screen closes without the
                // unsaved-changes prompt.
                isBack = true;
                DjsMg.deleteInfoById(editInfo.id);
                onBackPressed();
                break;
            default:
                break;

        }
    }

    private void setImg() {
        // A custom path takes priority; with no path, id -1 shows the text placeholder and any
        // other id loads head_id at that index with 2 dp rounded corners.
        if (TextUtils.isEmpty(editInfo.path)) {
            LogUtil.d("图片选择：" + editInfo.mipmap_id);
            if (editInfo.mipmap_id == -1) {
                picTv.setVisibility(View.VISIBLE);
                picIv.setVisibility(View.INVISIBLE);
            } else {
                picTv.setVisibility(View.INVISIBLE);
                picIv.setVisibility(View.VISIBLE);
                Glide.with(getBaseContext()).load(ChoicePicDialog.head_id[editInfo.mipmap_id])
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)))).into(picIv);
            }
        } else {
            LogUtil.d("图片选择：" + editInfo.path);
            // A custom photo is final, so any open picture dialog is closed.
            if (mChoicePicDialog!=null){
                mChoicePicDialog.dismiss();
            }
            picTv.setVisibility(View.INVISIBLE);
            picIv.setVisibility(View.VISIBLE);
            Glide.with(getBaseContext()).load(editInfo.path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DpiUtils.dipTopx(2)))).into(picIv);
        }


    }


    private void setRepeatType() {
        // Values 1 to 4 map to the four repeat labels; any other value leaves the label unchanged.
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

    private void setRemindType() {
        // Values 1 to 4 map to the four reminder labels; any other value leaves the label
        // unchanged.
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

    /**
     * Crop target file, kept between the picker result and the crop result.
     */
    private File outFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a pick, a new JPG file is created and a 202 by 202 crop of the picked image is
        // requested into it; with null data nothing happens.
        if (requestCode == CHOICE_PHOTO_RESULT_CODE) {
            if (data != null) {
                outFile = FileUtils.getNewJPGFile();
                SystemUtils.resizeImage(EditActivity.this, data.getData(), outFile, 202, 202, RESIZE_PHOTO_RESULT_CODE);
            }
        } else if (requestCode == RESIZE_PHOTO_RESULT_CODE && resultCode != RESULT_CANCELED) {
            // A cancelled crop wrote nothing and changes nothing. -1 marks a custom photo, so
            // setImg uses the path.
            editInfo.mipmap_id = -1;
            // The crop's output file is stored as a URI string, which setImg then loads.
            editInfo.path = FileUtils.getUriForFile(outFile).toString();
            setImg();
        }
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void onBackPressed() {
        // A leave already decided skips the comparison and closes.
        if (isBack) {
            super.onBackPressed();
            return;
        }
        // With unsaved changes the exit dialog asks first; confirming sets isBack and calls again,
        // taking the early return, while declining leaves the screen open.
        if (checkEdited()) {
            ExitDialog dialog = new ExitDialog();
            dialog.show(getSupportFragmentManager());
            dialog.resultDate(new ExitDialog.ResultDateBack() {
                @Override
                public void back(boolean isOk) {
                    if (isOk) {
                        isBack = true;
                        onBackPressed();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Returns true at the first field that differs. Title uses equals; path uses TextUtils.equals,
     * which treats two nulls as equal. id and the colour and alert fields are not compared.
     */
    private boolean checkEdited() {
        LogUtil.d("oldInfo:" + oldInfo);
        LogUtil.d("editInfo:" + editInfo);
        if (!oldInfo.title.equals(editInfo.title)) {
            return true;
        }
        if (oldInfo.choice_date[0] != editInfo.choice_date[0]) {
            return true;
        }
        if (oldInfo.choice_date[1] != editInfo.choice_date[1]) {
            return true;
        }
        if (oldInfo.choice_date[2] != editInfo.choice_date[2]) {
            return true;
        }
        if (oldInfo.remindType != editInfo.remindType) {
            return true;
        }
        if (oldInfo.repeatType != editInfo.repeatType) {
            return true;
        }
        if (!TextUtils.equals(oldInfo.path, editInfo.path)) {
            return true;
        }
        if (oldInfo.mipmap_id != editInfo.mipmap_id) {
            return true;
        }
        if (oldInfo.isTop != editInfo.isTop) {
            return true;
        }

        return false;
    }

    @Override
    public void doSomethingOnResume() {

    }

    /**
     * When notifications are off and the "ALLOW_SHOW_NOTIFICATION" preference is true (the
     * default), a type 1 permission dialog is shown; dismissing it continues to checkAlertWindow
     * whatever isOk is.
     */
    public void checkNotification(final AppCompatActivity activity) {
        LogUtil.i("检查通知消息权限");
        boolean isOpened = NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (!isOpened) {
            boolean isShow = SharedPreferencesUtil.getBoolean("ALLOW_SHOW_NOTIFICATION", true);
            if (isShow) {
                final PermissionDialog dialog = new PermissionDialog(1,
                        mContext.getString(R.string.notification_tittle), mContext.getString(R.string.notification_content));
                dialog.addOnDismissListener(new OnDialogDismissListener() {
                    @Override
                    public void dismiss(boolean isOk) {
                        checkAlertWindow(activity);
                    }
                });
                dialog.show(activity.getSupportFragmentManager());
            } else {
                checkAlertWindow(activity);
            }
        } else {
            checkAlertWindow(activity);
        }
    }

    /**
     * Same pattern for the floating-window permission with "ALLOW_SHOW_ALERT_WINDOW" and a type 2
     * dialog; every branch ends in saveDjs, and on dismissal it saves regardless of isOk.
     */
    public void checkAlertWindow(final AppCompatActivity activity) {
        LogUtil.i("检查通悬浮窗权限");
        boolean isOpend = AppUtils.checkFloatPermission(activity);
        if (!isOpend) {
            boolean isShow = SharedPreferencesUtil.getBoolean("ALLOW_SHOW_ALERT_WINDOW", true);
            if (isShow) {
                final PermissionDialog alertDialog = new PermissionDialog(2,
                        mContext.getString(R.string.floating_window_tittle), mContext.getString(R.string.floating_window_content));
                alertDialog.show(activity.getSupportFragmentManager());
                alertDialog.addOnDismissListener(new OnDialogDismissListener() {
                    @Override
                    public void dismiss(boolean isOk) {
                        saveDjs();
                    }
                });
            } else {
                saveDjs();
            }
        } else {
            saveDjs();
        }
    }

}
