/*
 * Shows the saved DjsInfo entries as swipeable DetailFragment pages and acts on whichever page is
 * visible. doSomethingOnCreate builds mDjsList with DjsMg.getTopInfo() first, then
 * DjsMg.getDjsList(true), and refreshVp turns it into one fragment per entry. The shared index
 * currItem selects both the list entry and its adapter fragment, so the list and the adapter must
 * stay in the same order. Edits come back through onActivityResult with request code 1010, and
 * background changes come back through eventBusCall code 401. Sharing goes through
 * ShareChoiceDialog, and the top button stores the visible entry's id through DjsMg.
 */
package com.zy.timetools.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zy.timetools.MessageEvent;
import com.zy.timetools.R;
import com.zy.timetools.adapters.ViewPagerFragmentAdapter;
import com.zy.timetools.beans.DjsInfo;
import com.zy.timetools.dialogs.ShareChoiceDialog;
import com.zy.timetools.fragments.DetailFragment;
import com.zy.timetools.manager.DjsMg;
import com.zy.timetools.util.AppUtils;
import com.zy.timetools.util.DpiUtils;
import com.zy.timetools.util.FileUtils;
import com.zy.timetools.util.LogUtil;
import com.zy.timetools.util.StatusBarCompat;
import com.zy.timetools.util.ToastUtils;
import com.zy.timetools.util.ViewUtils;
import com.zy.timetools.views.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
    CustomScrollViewPager mViewPager;
    ViewPagerFragmentAdapter mPagerAdapter;
    /**
     * Index into both mDjsList and the adapter pages; refreshVp clamps it into the list's range.
     */
    int currItem = 0;
    /**
     * Entry order is the top info followed by the full list, matching fragment order in
     * mPagerAdapter one to one.
     */
    List<DjsInfo> mDjsList;
    TextView pageTittleTv;
    LinearLayout bottomLl;
    TextView detail_top;
    boolean fromWidget = false;

    @Override
    public void setRootView() {
        // Page to open at, taken from the "curr" extra; 0 when the extra is absent.
        currItem = getIntent().getIntExtra("curr", 0);
        setRootViewId(R.layout.activity_detail);
        mViewPager = rootView.findViewById(R.id.detail_vp);

        bottomLl = rootView.findViewById(R.id.bottom_ll);
        bottomLl.findViewById(R.id.detail_edit).setOnClickListener(this);
        bottomLl.findViewById(R.id.detail_bg).setOnClickListener(this);
        bottomLl.findViewById(R.id.detail_share).setOnClickListener(this);
        detail_top = bottomLl.findViewById(R.id.detail_top);
        detail_top.setOnClickListener(this);
        TextView detail_bg = bottomLl.findViewById(R.id.detail_bg);
        // Labels longer than six characters are shrunk to 11sp so they fit in the bottom bar.
        if (detail_bg.getText().length() > 6) {
            detail_bg.setTextSize(11f);
        }

        pageTittleTv = rootView.findViewById(R.id.page_tittle);
        rootView.findViewById(R.id.back).setOnClickListener(this);

        //actionbar 位置
        RelativeLayout topRl = rootView.findViewById(R.id.top_rl);
        // Moves the top bar down by the status bar height plus 10dp, so it clears the status bar.
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) topRl.getLayoutParams();
        rp.setMargins(0, StatusBarCompat.getStatusBarHeight(mContext) + DpiUtils.dipTopx(10), 0, 0);
        topRl.setLayoutParams(rp);
    }

    @Override
    public void doSomethingOnCreate() {
        AppUtils.setStatusBarMode(this, false);
        hideStatusView();

        if (mDjsList == null) mDjsList = new ArrayList<>();
        // Adds the top info only when the unfiltered list has items, so an empty store leaves
        // mDjsList empty.
        if (DjsMg.getDjsList(false).size() > 0) {
            mDjsList.add(DjsMg.getTopInfo());
            mDjsList.addAll(DjsMg.getDjsList(true));
        }

        // With nothing to show, the screen is left at once and no pages are built.
        if (mDjsList.isEmpty()) {
            onBackPressed();
            return;
        }
        // Title is 1-based: currItem 0 with three entries shows "1/3".
        pageTittleTv.setText(currItem + 1 + "/" + mDjsList.size());
        pageTittleTv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currItem on the visible page, so edit, background and share act on the
                // entry being viewed.
                currItem = position;
                pageTittleTv.setText(currItem + 1 + "/" + mDjsList.size());
                if (mDjsList.get(currItem) != null && DjsMg.getTopInfo() != null) {
                    // Entries are matched to the top entry by id, which sets the label to "toped"
                    // or "top".
                    if (mDjsList.get(currItem).id == DjsMg.getTopInfo().id) {
                        detail_top.setText(mContext.getString(R.string.toped));
                    } else {
                        detail_top.setText(mContext.getString(R.string.top));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        refreshVp();
    }

    /**
     * Rebuilds the adapter from scratch with a fresh DetailFragment per entry. The offscreen limit
     * is set to the list size so every page stays attached.
     */
    private void refreshVp() {
        mPagerAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        for (DjsInfo djsInfo : mDjsList) {
            DetailFragment detailFragment = new DetailFragment();
            detailFragment.setDjsInfo(djsInfo);
            mPagerAdapter.addFragment(detailFragment);
        }
        mViewPager.setOffscreenPageLimit(mDjsList.size());
        mViewPager.setAdapter(mPagerAdapter);
        // Clamps the saved index: 7 with three entries becomes 2, and a negative value becomes 0.
        currItem = Math.max(0, currItem);
        currItem = Math.min(mDjsList.size() - 1, currItem);
        mViewPager.setCurrentItem(currItem);
        if (mDjsList.get(currItem) != null && DjsMg.getTopInfo() != null) {
            if (mDjsList.get(currItem).id == DjsMg.getTopInfo().id) {
                detail_top.setText(mContext.getString(R.string.toped));
            } else {
                detail_top.setText(mContext.getString(R.string.top));
            }
        }
    }

    @Override
    public void eventBusCall(MessageEvent event) {
        // Code 401 carries the new background id under "detail_bg_id". It is stored on the current
        // entry and pushed to that page's fragment. Code 3 rebuilds every page from mDjsList.
        if (event.getCode() == 401) {
            Map<String, Object> map = (Map<String, Object>) event.getData();
            mDjsList.get(currItem).detail_bg_id = (String) map.get("detail_bg_id");
            ((DetailFragment) mPagerAdapter.getItem(currItem)).resetImg((String) map.get("detail_bg_id"));
            //更新页面
        } else if (event.getCode() == 3) {
            refreshVp();
        }
    }

    @Override
    public void doSomethingOnResume() {
    }

    @Override
    public void doSomethingOnStart() {

    }

    @Override
    public void onClick(View v) {
        // Ignores taps that ViewUtils.isRepeatClick reports as repeats.
        if (ViewUtils.isRepeatClick()) return;
        switch (v.getId()) {
            case R.id.detail_edit:
                Intent editIntent = new Intent(this, EditDsrActivity.class);
                editIntent.putExtra("DJS_Info", mDjsList.get(currItem));
                // Request code 1010 is what onActivityResult matches to handle edit and delete
                // results.
                startActivityForResult(editIntent, 1010);
                break;
            case R.id.detail_bg:
                Intent intent = new Intent(this, SetDetailBgActivity.class);
                intent.putExtra("DJS_Info", mDjsList.get(currItem));
                // Started without a result; the chosen background arrives later as event 401.
                startActivity(intent);
                break;
            case R.id.detail_share:
                share();
                break;
            case R.id.detail_top:
                // The label changes before setTop stores the id, so the button reflects the choice
                // at once.
                detail_top.setText(mContext.getString(R.string.toped));
                setTop();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Saves the current page's bitmap with FileUtils.saveImage and parses the returned string as
     * the shared Uri. It then offers an ACTION_SEND chooser, or shows a toast when the fragment
     * gives no bitmap.
     */
    private void shareAction() {
        //创建分享意图
        Bitmap bmp = ((DetailFragment) mPagerAdapter.getItem(currItem)).getShareBitmap();
        if (bmp != null) {
            Uri imageUri = Uri.parse(FileUtils.saveImage(mContext, bmp, true)); //分享的图片
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(shareIntent, AppUtils.getAppName())); // 分享意图
        } else {
            ToastUtils.showToast(getString(R.string.share_fail));
        }
    }

    private void setTop() {
        // Stores the visible entry's id as the top one and posts event 10.
        DjsMg.setTopId(mDjsList.get(currItem).id);
        EventBus.getDefault().post(new MessageEvent(10));
    }

    private void share() {
        ShareChoiceDialog shareChoiceDialog = new ShareChoiceDialog(true);
        shareChoiceDialog.resultDate(choice -> {
            // Choice 5 only saves the image. Choices 1 to 4 pick a share platform, and any other
            // value keeps the WEIXIN default.
            if (choice == 5) {
                FileUtils.saveImage(mContext, ((DetailFragment) mPagerAdapter.getItem(currItem)).getShareBitmap(), true);
            } else {
                SHARE_MEDIA thirdShareType = SHARE_MEDIA.WEIXIN;
                switch (choice) {
                    case 1:
                        thirdShareType = SHARE_MEDIA.WEIXIN;
                        break;
                    case 2:
                        thirdShareType = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case 3:
                        thirdShareType = SHARE_MEDIA.QQ;
                        break;
                    case 4:
                        thirdShareType = SHARE_MEDIA.QZONE;
                        break;
                }
                UMImage image = new UMImage(mContext, ((DetailFragment) mPagerAdapter.getItem(currItem)).getShareBitmap());
                // The image serves as its own thumbnail.
                image.setThumb(image);
                new ShareAction(mActivity).setPlatform(thirdShareType)
                        .withText(AppUtils.getAppName())
                        .withMedia(image)
                        .setCallback(null).share();
            }
        });
        shareChoiceDialog.show(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to UMShareAPI so the share SDK can finish its flow, before the
        // edit results are handled.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Result 200 from the edit screen replaces the current entry with the returned DjsInfo and
        // refreshes that page.
        if (resultCode == 200 && requestCode == 1010) {
            if (!isDestroyed()) {
                mDjsList.set(currItem, (DjsInfo) data.getSerializableExtra("DJS_Info"));
                ((DetailFragment) mPagerAdapter.getItem(currItem)).refreshData((DjsInfo) data.getSerializableExtra("DJS_Info"));
            }
        } else if (resultCode == 202 && requestCode == 1010) {
            if (!isDestroyed()) {
                // Result 202 means the entry was deleted. It is removed from both the list and the
                // adapter at the same index, keeping them aligned, and the screen closes when
                // nothing remains.
                mDjsList.remove(currItem);
                if (mDjsList.size() > 0) {
                    mPagerAdapter.removeFragment(currItem);
                    mPagerAdapter.notifyDataSetChanged();

                    // Jumps back to the first page: deleting page 2 of 3 leaves the title "1/2".
                    currItem = 0;
                    mViewPager.setOffscreenPageLimit(mDjsList.size());
                    mViewPager.setCurrentItem(currItem);
                    pageTittleTv.setText(currItem + 1 + "/" + mDjsList.size());
                } else {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("onBackPressed");
        // When set, back opens MainActivity and finishes instead of returning to the previous
        // screen.
        if (fromWidget) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed(); // 按下返回键
        }
    }
}
