/*
 * Runs an Android bound service that puts a draggable, edge-docking icon over the host activity's
 * window and polls the server for the tab list shown in the user center. onBind wires the views to
 * the Activity held by UnionSDK, and FloatWindowBinder is the caller's entry point. Tab results
 * from the Timer thread, and the binder's show and play-time requests, pass through mHandler so
 * that window changes run on the main thread. The first tab list to arrive shows the icon; later
 * lists refresh the red-point state and are rebroadcast. Touch handling, the slide animators and
 * setFloatWindowImg all share the icon position in mParams and the full-or-half-shown state, which
 * each started slide flips.
 */
package com.brareto.user_center.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareto.core.UnionSDK;
import com.brareto.core.beans.TabBean;
import com.brareto.core.common.bean.DeviceInfo;
import com.brareto.core.common.bean.SdkInfo;
import com.brareto.core.common.bean.ServiceInfo;
import com.brareto.core.common.bean.UnionUserInfo;
import com.brareto.core.common.constants.UnionCode;
import com.brareto.core.interfaces.UnionCallBack;
import com.brareto.core.server.push.PushManager;
import com.brareto.core.utils.GsonCreator;
import com.brareto.core.utils.LogUtil;
import com.brareto.core.utils.PreferenceUtil;
import com.brareto.core.utils.UiUtil;
import com.brareto.user_center.internal.FloatWindowWebSocketManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Acts as its own animation, click and touch listener for the floating icon, so all three kinds of
 * callback read and write the same fields directly.
 */
public class FloatWindowService extends Service implements Animator.AnimatorListener, View.OnClickListener, View.OnTouchListener {

    private WindowManager mWM; // 窗口总管
    /**
     * Layout of the icon window. x and y are offsets from the top-left corner; dragging and edge
     * snapping rewrite them, and updateViewLayout applies them.
     */
    private WindowManager.LayoutParams mParams; // 窗口属性
    /**
     * Shared by the drag-to-close hint and the play-time notice. Whichever of createTrip or
     * createAddictionTrip builds it last sets its position.
     */
    private WindowManager.LayoutParams mTripParams; // 窗口属性
    private ViewGroup mView; // 悬浮窗布局
    private ViewGroup mTripView;// 提示是否关闭悬浮窗
    private ViewGroup mAddictionView; // 防沉迷提示
    private ImageButton floatWindowImgBtn;// 悬浮窗
    private TextView tripTv;
    private TextView mTvAddictionTime;
    private Button btToAddication;
    /**
     * Raw screen coordinates of the last processed touch event. ACTION_MOVE resets them after
     * every step, so dx and dy are per-event deltas rather than totals since the press.
     */
    private int startX;
    private int startY;
    //屏幕的总宽高
    private Point mDisplaySize;
    /**
     * Measured size of the last notice that was built, used to centre it and by isPointInTrip for
     * hit testing.
     */
    private int tripWidth;
    private int tripHeight;
    private UnionUserInfo userInfo;
    private Timer timer;//循环拉取标签信息
    private AnimatorSet animatorSet;//整体动画
    private ObjectAnimator translateAnimation = null;
    private ObjectAnimator rotationAnimation;
    private AnimatorSet animatorSetShow;//整体动画
    private ObjectAnimator translateAnimationShow = null;
    private ObjectAnimator rotationAnimationShow;
    private boolean isIntercept;//防止view重复执行动画，可以拦截点击事件，和touch事件
    private boolean isDownShowNot = true;//触摸时是否取消正在进行的动画

    private ArrayList<TabBean> tabLists = null; // 悬浮窗标签列表

    /**
     * Holds either SHOW_NOT (0) or SHOW_TOTAL_FLOAT_WINDOW (0x100). onAnimationStart flips it by
     * subtracting it from 0x100, and setFloatWindowImg adds it into the drawable level.
     */
    private int isShowTotalFloatWindow;
    /**
     * Holds either SHOW_NOT or SHOW_RED_POINT, recomputed from every tab list that mHandler
     * receives.
     */
    private int isShowRedPoint = 0;//使用哪一个红点的悬浮窗背景图
    private static final int SHOW_TOTAL_FLOAT_WINDOW = 0x100;//展示完整悬浮窗
    private static final int SHOW_NOT = 0;//未完整展示悬浮窗
    private static final int SHOW_RED_POINT = 0x10;//展示悬浮窗有红点

    private static final int SHOW_RIGHT = 1;//吸附在右边
    private boolean isAdded = false;//是否已经添加
    private Activity activity;
    private boolean isUserHide = false; //是否被用户隐藏
    private boolean isUserShow = false; //是否被用户显示
    private boolean isShouldRemove = false; //是否应该移除
    private Handler handler = new Handler();
    /**
     * True while the drag-to-close hint is in the window. ACTION_MOVE checks it before createTrip,
     * so the hint is added once per drag.
     */
    boolean tripIsAdded = false;
    /**
     * Counts timer ticks since the last exit-push load; resetLoop and each load set it back.
     */
    private int mExitPushTime = 0;
    /**
     * Ticks between exit-push loads: 2 on the free interval and 10 otherwise, reset on every tick.
     */
    private int mIntervalMultiple = 2;
    /**
     * Last tab name received by FloatWindowReceiver.
     */
    private String mTargetTab;

    /**
     * Built with the no-argument constructor while the service is created on the main thread, so
     * it handles messages on the main looper. Timer results and binder requests arrive here, which
     * keeps all window calls on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries a tab list from the polling timer.
            if (msg.what == 0) {
                // The first list is stored before showFloatWindow because that method does nothing
                // while tabLists is null. Later lists skip this block and only refresh.
                if (tabLists == null) {
                    tabLists = (ArrayList<TabBean>) msg.obj;
                    showFloatWindow();
                }
                tabLists = (ArrayList<TabBean>) msg.obj;
                // A tab needs a red point when its server count is above the count stored under
                // its event key, or equals -1. One match is enough, so the loop stops there. The
                // new level reaches the icon at the next setFloatWindowImg, for example when a
                // slide ends.
                isShowRedPoint = SHOW_NOT;
                for (TabBean tab : tabLists) {
                    if (tab.getTab_point() > PreferenceUtil.getInt(getApplicationContext(), tab.getEvent()) || tab.getTab_point() == -1) {
                        LogUtil.d("使用红点悬浮窗 : " + tab.getEvent());
                        isShowRedPoint = SHOW_RED_POINT;
                        break;
                    }
                }
                // Every poll rebroadcasts the fresh list under the user-center update action, in
                // the extra tab_list.
                Intent intent = new Intent();
                intent.setAction(UnionCode.IntentParam.getUserCenterUpdate(FloatWindowService.this));
                intent.putExtra("tab_list", tabLists);
                sendBroadcast(intent);
                LogUtil.d("sendBroadcast ACITON_USER_CENTER_UPDATE");
            }
            // 101 comes from FloatWindowBinder.show.
            if (msg.what == 101) {
                showFloatWindow();
            }

            // 102 comes from FloatWindowBinder.createAddictionTrip, which puts the type in arg1
            // and the hours in arg2.
            if (msg.what == 102) {
                int type = msg.arg1;
                int time = msg.arg2;
                createAddictionTrip(time, type);
            }
        }

    };
    private FloatWindowReceiver floatWindowReceiver;

    /**
     * Reads the display size and prepares the icon window's parameters. mView is inflated by
     * resource name from the host package, so the layout must exist there.
     */
    private void initView() {
        mWM = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mDisplaySize = new Point();
        // getSize needs API 13; older devices fall back to getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            mWM.getDefaultDisplay().getSize(mDisplaySize);
        else {
            mDisplaySize.x = mWM.getDefaultDisplay().getWidth();
            mDisplaySize.y = mWM.getDefaultDisplay().getHeight();
        }
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touch modal: key input stays with the activity, and touches
        // outside the icon reach the windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 设置图片格式，效果为背景透明
        mParams.format = PixelFormat.TRANSLUCENT;
        // An attached dialog window needs its parent's token. Here that is the activity decor
        // view's window token, which is only non-null once the decor view is attached.
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        mParams.token = activity.getWindow().getDecorView().getWindowToken();
        mParams.gravity = Gravity.START | Gravity.TOP;
        // Starts docked at the left edge, half way down the screen; on a 1920 px tall display y is
        // 960.
        mParams.x = 0;
        mParams.y = mDisplaySize.y / 2;
        mView = (ViewGroup) (View.inflate(this, activity.getResources().getIdentifier("dalan_uc_server_float_window", "layout", activity.getPackageName()), null));

    }

    /**
     * Must run after initView because it finds the button inside mView. The tag stays on the view
     * that onClick later passes to UiUtil.onClick.
     */
    private void initVariable() {
        floatWindowImgBtn = (ImageButton) mView.findViewById(activity.getResources().getIdentifier("dalan_imgBtn_float_window", "id", activity.getPackageName()));
        floatWindowImgBtn.setTag("sdk_user_open");
        registerReceiver();
    }

    private void initListener() {
        floatWindowImgBtn.setOnTouchListener(this);
        floatWindowImgBtn.setOnClickListener(this);
    }

    /**
     * Builds the views only when UnionSDK's context is an Activity. The order is initView, then
     * initVariable, then initListener, because each step needs fields set by the one before. The
     * binder is returned in both cases.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("FloatWindowService onBind");
        Context context = UnionSDK.getInstance().getContext();
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
            initView();
            initVariable();
            initListener();
        } else {
            LogUtil.e("FloatWindowService Activity is null:" + context);
        }
        return new FloatWindowBinder();
    }


    /**
     * Builds the hint when either the shared params or the hint view is missing, then adds it to
     * the window on every call; ACTION_MOVE calls it only while tripIsAdded is false.
     */
    public void createTrip() {
        if (mTripParams == null || mTripView == null) {
            mTripView = (ViewGroup) (View.inflate(this,
                    activity.getResources().getIdentifier("dalan_windows_trip", "layout", activity.getPackageName()), null));
            mTripParams = new WindowManager.LayoutParams();
            mTripParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mTripParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mTripParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 设置图片格式，效果为背景透明
            mTripParams.format = PixelFormat.TRANSLUCENT;
            mTripParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            mTripParams.token = activity.getWindow().getDecorView().getWindowToken();
            mTripParams.gravity = Gravity.START | Gravity.TOP;
            tripTv = (TextView) mTripView.findViewById(activity.getResources().getIdentifier("tv_trip", "id", activity.getPackageName()));
            // UNSPECIFIED specs let the hint measure at its natural size before it is attached,
            // which is needed to centre it.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mTripView.measure(w, h);
            tripWidth = mTripView.getMeasuredWidth();
            mTripView.measure(w, h);
            tripHeight = mTripView.getMeasuredHeight();
            LogUtil.e("ll_sendHeight = " + tripWidth);
            // Centres the hint: on a 1080 x 1920 display with a 400 x 200 hint, x is 540 - 200 =
            // 340 and y is 960 - 100 = 860.
            mTripParams.x = (mDisplaySize.x) / 2 - tripWidth / 2;
            mTripParams.y = (mDisplaySize.y) / 2 - tripHeight / 2;
        }
        mWM.addView(mTripView, mTripParams);
        tripIsAdded = true;
    }

    public void cancelTrip() {
        if (mTripView != null) {
            try {
                // The flag is cleared before removal, so it reads false even if
                // removeViewImmediate throws, as it does for a view that is not attached.
                tripIsAdded = false;
                mWM.removeViewImmediate(mTripView);
            } catch (Exception e) {
                LogUtil.w(e.toString());
            }
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private boolean isPointInTrip(int x0, int y0) {
        LogUtil.d("x = " + x0 + "mTripParams.x = " + mTripParams.x + " tripWidth = " + tripWidth + " tripHeight = " + tripHeight);
        return ((x0 > mTripParams.x && y0 > mTripParams.y) &&
                (x0 < mTripParams.x + tripWidth && y0 < mTripParams.y + tripHeight));
    }


    /**
     * Returns true to consume the event for a press on the half-hidden icon, or for any event
     * after the gesture was intercepted. Otherwise it returns false, and the button's own click
     * handling still runs.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isBreak = false;
        LogUtil.d("animatorSet.isStarted() = " + animatorSet.isStarted());
        // Any new touch event cancels running slides, except during the gesture that just started
        // expanding the icon. There isDownShowNot is false so the expansion can finish.
        if (isDownShowNot) {
            if (animatorSet != null && animatorSet.isStarted()) {
                animatorSet.cancel();
            }
            if (animatorSetShow != null && animatorSetShow.isStarted()) {
                animatorSetShow.cancel();
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.d("ACTION_DOWN");
                LogUtil.d("isShowTotalFloatWindow　＝　" + isShowTotalFloatWindow);
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                // A press on the half-hidden icon only slides it fully out. It also intercepts the
                // rest of the gesture, so that gesture neither drags nor clicks.
                if (isShowTotalFloatWindow == SHOW_NOT) {
                    isDownShowNot = false;
                    LogUtil.d("展示整个~~~~");
                    setFloatWindowImg();
                    updateViewLayoutToShow();
                    isBreak = true;
                    isIntercept = true;
                } else {
                    isDownShowNot = true;
                    // On the fully shown icon the gesture may drag or click. Clickability is
                    // restored here because an earlier drag may have turned it off.
                    isIntercept = false;
                    floatWindowImgBtn.setClickable(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.d("move+++++");

                if (isIntercept) {
                    isBreak = true;
                    break;
                }

                int endX = (int) event.getRawX();
                int endY = (int) event.getRawY();
                int dx = endX - startX;
                int dy = endY - startY;
                LogUtil.d("ViewConfiguration.get(this).getScaledTouchSlop() = " + ViewConfiguration.get(this).getScaledTouchSlop());
                // Compares the squared step length with four times the touch slop, so a step must
                // be longer than twice the square root of the slop. With a slop of 16 the limit is
                // 64, an 8 px step. Past it, the release no longer counts as a click.
                if (dx * dx + dy * dy > ViewConfiguration.get(this).getScaledTouchSlop() * 4) {
                    LogUtil.d("禁止点击事件");
                    floatWindowImgBtn.setClickable(false);
                }
                // A push outward while already docked tucks the icon away after a 10 ms delay and
                // intercepts the rest of the gesture. The push must go past the edge by more than
                // the square root of the slop, 4 px for a slop of 16.
                if (((mParams.x == 0) && (dx < -Math.sqrt(ViewConfiguration.get(this).getScaledTouchSlop())))
                        || ((mParams.x == mDisplaySize.x - floatWindowImgBtn.getWidth()) && (dx > Math.sqrt(ViewConfiguration.get(this).getScaledTouchSlop())))) {
                    LogUtil.d("动画收起来");
                    floatWindowImgBtn.setEnabled(false);
                    updateViewLayoutToHide(10);
                    isIntercept = true;
                    if (tripIsAdded) {
                        cancelTrip();
                    }
                    break;
                } else {
                    LogUtil.d("拖动");
                }

                // Clamps the icon onto the screen. x stays between 0 and the display width minus
                // the button width (0 to 930 for 1080 and 150), and y is limited the same way
                // vertically.
                mParams.x = Math.max(0, mParams.x + dx);
                mParams.y = Math.max(0, mParams.y + dy);

                if (mParams.x > mDisplaySize.x - floatWindowImgBtn.getWidth()) {
                    mParams.x = mDisplaySize.x - floatWindowImgBtn.getWidth();
                }
                if (mParams.y > mDisplaySize.y - floatWindowImgBtn.getHeight()) {
                    mParams.y = mDisplaySize.y - floatWindowImgBtn.getHeight();
                }

                mWM.updateViewLayout(mView, mParams);

                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                LogUtil.e("start x = " + startX + "startY = " + startY);

                // The close hint appears on the first drag step and stays until the gesture ends.
                if (!tripIsAdded) {
                    createTrip();
                }
                // Holding the finger over the hint marks the icon for removal on release; moving
                // away clears the mark.
                if (isPointInTrip(startX, startY)) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tripTv.getLayoutParams();
                    tripTv.setText("松开关闭悬浮窗");
                    tripTv.setTextColor(Color.RED);
                    tripTv.setLayoutParams(params);
                    isShouldRemove = true;
                } else {
                    tripTv.setText("拖到此处关闭悬浮窗");
                    tripTv.setTextColor(Color.WHITE);
                    isShouldRemove = false;
                }
                break;
            // A cancelled gesture only removes the hint and does not snap the icon to a side.
            case MotionEvent.ACTION_CANCEL:
                if (tripIsAdded) {
                    LogUtil.d("关闭提示");
                    cancelTrip();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tripIsAdded) {
                    LogUtil.d("关闭提示");
                    cancelTrip();
                }
                // Re-enables slide cancelling for the next gesture.
                isDownShowNot = true;
                if (isIntercept) {
                    isBreak = true;
                    break;
                }
                // Releasing over the hint removes the icon and sets isUserHide. While isUserShow
                // is false, showFloatWindow then does nothing.
                if (isShouldRemove) {
                    hideFloatWindow();
                    isUserHide = true;
                } else {
                    // Otherwise the icon snaps to the nearer side by the release point, so x 400
                    // on a 1080 wide screen docks left. The tuck-away starts after 3 s.
                    if (event.getRawX() < (mDisplaySize.x / 2)) {
                        LogUtil.d("图标icon吸附在左边");
                        mParams.x = 0;
                        setFloatWindowImg();
                        updateViewLayoutToHide(3000);
                    } else {
                        LogUtil.d("图标icon吸附在右边");
                        mParams.x = mDisplaySize.x - floatWindowImgBtn.getMeasuredWidth();
                        setFloatWindowImg();
                        updateViewLayoutToHide(3000);
                    }
                }
                break;
            default:
                break;
        }
        return isBreak;
    }

    /**
     * Cancels both slide sets and removes the icon. isAdded is cleared first so that a later
     * showFloatWindow adds the icon again.
     */
    public void hideFloatWindow() {
        LogUtil.d("hideFloatWindow");
        try {
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            if (animatorSetShow != null) {
                animatorSetShow.cancel();
            }
            if (mView != null) {
                try {
                    isAdded = false;
                    mWM.removeViewImmediate(mView);
                } catch (Exception e) {
                    LogUtil.w(e.toString());
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d("FloatWindowService onDestroy");
        // Unregisters the broadcast receiver and cancels the polling Timer, whose own thread would
        // otherwise keep running ticks.
        super.onDestroy();
        unRegisterReceiver();
        if (timer != null) {
            timer.cancel();
        }
        isAdded = false;
    }


    /**
     * Slides the icon from its current offset back to 0 with a full turn over 200 ms. It then
     * schedules the tuck-away with a 3 s delay, so an expanded icon hides again by itself.
     */
    public void updateViewLayoutToShow() {
        LogUtil.d("updateViewLayoutToShow");
        // The button stays disabled until a slide ends, when onAnimationEnd re-enables it.
        floatWindowImgBtn.setEnabled(false);
        mWM.updateViewLayout(mView, mParams);
        translateAnimationShow = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", floatWindowImgBtn.getTranslationX(), 0);
        rotationAnimationShow = ObjectAnimator.ofFloat(floatWindowImgBtn, "rotation", 0, 360);
        animatorSetShow = new AnimatorSet();
        animatorSetShow.setTarget(floatWindowImgBtn);
        animatorSetShow.playTogether(translateAnimationShow, rotationAnimationShow);
        animatorSetShow.setDuration(200);
        animatorSetShow.setStartDelay(1);
        animatorSetShow.start();
        // The listener is attached to the translate animator only, so each set flips the shown
        // state once, not twice.
        translateAnimationShow.addListener(this);
        updateViewLayoutToHide(3000);
    }

    /**
     * Picks the tuck direction from mParams.x. At x 0 the icon slides left by half its measured
     * width; at any other x it slides right, so a 120 px icon moves 60 px past the edge. A running
     * tuck set is cancelled and replaced, and time is the start delay in ms.
     */
    public void updateViewLayoutToHide(int time) {
        LogUtil.d("updateViewLayoutToHide");
        LogUtil.d("隐藏mParams.x >>>>>>>>>>>>>>>>  " + mParams.x);
        mWM.updateViewLayout(mView, mParams);
        if (mParams.x == 0) {
            LogUtil.d("floatWindowImgBtn.getWidth()>>>>>>>>>>>>>>" + floatWindowImgBtn.getMeasuredWidth());
            translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0, (0 - floatWindowImgBtn.getMeasuredWidth() / 2));
            LogUtil.d("左移");
        } else {
            translateAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "translationX", 0, floatWindowImgBtn.getMeasuredWidth() / 2);
            LogUtil.d("右移");
        }
        rotationAnimation = ObjectAnimator.ofFloat(floatWindowImgBtn, "rotation", 0, 360);
        if (animatorSet != null && animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.setTarget(floatWindowImgBtn);
        animatorSet.playTogether(translateAnimation, rotationAnimation);
        animatorSet.setDuration(200);
        animatorSet.setStartDelay(time);
        animatorSet.start();
        translateAnimation.addListener(this);
    }


    @Override
    public void onClick(View v) {
        // A click on the icon opens the user center with no preselected tab. Every click,
        // whichever view it came from, is then passed to UiUtil.onClick.
        int id = v.getId();
        if (id == floatWindowImgBtn.getId()) {
            showUserCenterDialogWithUI(null);
        } else
        if (id == btToAddication.getId()) {

        }
        UiUtil.onClick(this, v);
    }

    /**
     * Needs the SDK protocol and a user set through updateUser. The app id and channel are written
     * onto that user, and device extras and role info are passed as JSON strings.
     */
    private void showUserCenterDialogWithUI(String targetTab) {
        if (UnionSDK.getInstance().getSdkProtocol() != null) {
            userInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
            userInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
            UnionSDK.getInstance().getSdkProtocol().showUsercenter(activity, userInfo, tabLists, targetTab, GsonCreator.create().toJson(DeviceInfo.getInstance().getExtraData()), GsonCreator.create().toJson(SdkInfo.getInstance().getRoleInfo()));
        }
    }

    /**
     * Sends the same request as showUserCenterDialogWithUI; the binder's realShowFloat calls it
     * with a target tab.
     */
    private void showUserCenterDialog(Context context, String targetTab) {
        if (UnionSDK.getInstance().getSdkProtocol() != null) {
            userInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
            userInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
            UnionSDK.getInstance().getSdkProtocol().showUsercenter(activity, userInfo, tabLists, targetTab, GsonCreator.create().toJson(DeviceInfo.getInstance().getExtraData()), GsonCreator.create().toJson(SdkInfo.getInstance().getRoleInfo()));
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        LogUtil.d("onAnimationStart");
        LogUtil.d("开始动画偏移值getTranslationX>>>>>>>>>>>>>>>>>>" + floatWindowImgBtn.getTranslationX());
        floatWindowImgBtn.setEnabled(true);
        LogUtil.d("开始动画是否展示全部悬浮窗 isShowTotalFloatWindow = " + isShowTotalFloatWindow);
        isShowTotalFloatWindow = SHOW_TOTAL_FLOAT_WINDOW - isShowTotalFloatWindow;
        floatWindowImgBtn.setEnabled(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LogUtil.d("onAnimationEnd");
        LogUtil.d("结束动画偏移值onAnimationEnd isShowTotalFloatWindow = " + isShowTotalFloatWindow);
        setFloatWindowImg();
        floatWindowImgBtn.setEnabled(true);
        LogUtil.d("结束动画偏移值getTranslationX>>>>>>>>>>>>>>>>>>" + floatWindowImgBtn.getTranslationX());
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LogUtil.d("取消动画onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        LogUtil.d("onAnimationRepeat");
    }

    /**
     * Adds the icon once tabs exist and the user has not closed it, shows it fully, then tucks it
     * away after 3 s. On any failure isAdded goes back to false so the next call tries addView
     * again.
     */
    public void showFloatWindow() {
        LogUtil.e(" isUserHide = " + isUserHide);
        if (!isUserHide || isUserShow) {
            try {
                LogUtil.w("showFloatWindow");
                // Clears any tuck offset left by an earlier slide.
                floatWindowImgBtn.setTranslationX(0);
                if (tabLists != null) {
                    LogUtil.w("showFloatWindow-------------------------------------");
                    if (!isAdded) {
                        isAdded = true;
                        LogUtil.w("showFloatWindow----------------isAdded = " + isAdded);
                        LogUtil.w("showFloatWindow------------ 当前线程是否主线程 = " + Thread.currentThread());
                        mWM.addView(mView, mParams);
                        LogUtil.w("showFloatWindow----------------isAdded2222 = " + isAdded);
                    }

                    // Measuring at natural size gives getMeasuredWidth a value before layout; the
                    // tuck distance and the right-edge snap both use it.
                    floatWindowImgBtn.measure(View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0,
                                    View.MeasureSpec.UNSPECIFIED));
                    // Set to full here because the start of the tuck animation flips it to half.
                    isShowTotalFloatWindow = SHOW_TOTAL_FLOAT_WINDOW;
                    setFloatWindowImg();
                    updateViewLayoutToHide(3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                isAdded = false;
            }
        }
    }


    /**
     * Shows the play-time notice for 5 s. Any notice already showing is removed first, with its
     * pending removal, so repeated calls do not stack.
     */
    public void createAddictionTrip(final int time, int type) {
        cancelAddictionTrip();
        // Inflated once. mTripParams is shared with the drag hint, and tripWidth and tripHeight
        // are overwritten with the notice's size.
        if (mTripParams == null || mAddictionView == null) {
            mAddictionView = (ViewGroup) (View.inflate(this,
                    activity.getResources().getIdentifier("darkhorse_1_hour_time", "layout", activity.getPackageName()), null));
            mTripParams = new WindowManager.LayoutParams();
            mTripParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mTripParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mTripParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // 设置图片格式，效果为背景透明
            mTripParams.format = PixelFormat.TRANSLUCENT;
            mTripParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            mTripParams.token = activity.getWindow().getDecorView().getWindowToken();
            mTripParams.gravity = Gravity.START | Gravity.TOP;
            btToAddication = (Button) mAddictionView.findViewById(activity.getResources().getIdentifier("darkhorse_bt_to_addiction", "id", activity.getPackageName()));
            mTvAddictionTime = (TextView) mAddictionView.findViewById(activity.getResources().getIdentifier("darkhorse_tv_time", "id", activity.getPackageName()));
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mAddictionView.measure(w, h);
            tripWidth = mAddictionView.getMeasuredWidth();
            mAddictionView.measure(w, h);
            tripHeight = mAddictionView.getMeasuredHeight();
            LogUtil.e("ll_sendHeight = " + tripWidth);
            mTripParams.x = (mDisplaySize.x) / 2 - tripWidth / 2;
            mTripParams.y = (mDisplaySize.y) / 2 - tripHeight / 2;
        }
        // time is shown as a count of hours.
        mTvAddictionTime.setText("当前已游戏：" + time + "小时");
        // Type 0 shows only the message; any other type also shows the button, and its click goes
        // through onClick.
        if (type == 0) {
            btToAddication.setVisibility(View.GONE);
        } else {
            btToAddication.setVisibility(View.VISIBLE);
            btToAddication.setOnClickListener(this);
        }

        mWM.addView(mAddictionView, mTripParams);
        // Clears every callback and message pending on handler before posting the new 5 s removal.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    cancelAddictionTrip();
                } catch (Exception e) {
                }
            }
        }, 5000);
    }

    /**
     * removeViewImmediate throws for a view that is not attached, for example when the timed
     * removal runs after an earlier one; the exception is logged.
     */
    public void cancelAddictionTrip() {
        if (mAddictionView != null) {
            try {
                mWM.removeViewImmediate(mAddictionView);
            } catch (Exception e) {
                LogUtil.w(e.toString());
            }
        }
    }


    /**
     * show and createAddictionTrip go through mHandler to reach the main thread; hide,
     * setUserInfo, resetTrainLoop and realShowFloat run on the caller's thread.
     */
    public class FloatWindowBinder extends Binder {

        void show() {
            Message message = new Message();
            message.what = 101;
            mHandler.sendMessage(message);
        }

        void createAddictionTrip(int time,int type) {
            Message message = new Message();
            message.what = 102;
            message.arg1 = type;
            message.arg2 = time;
            mHandler.sendMessage(message);

        }

        void invokeRealName(int authType) {
        }

        void hide() {
            hideFloatWindow();
        }

        void setUserInfo(UnionUserInfo userInfo) {
            updateUser(userInfo);
        }

        void resetTrainLoop(int type) {
            resetLoop(type);
        }

        void realShowFloat(Context context, String tagetTab) {
            showUserCenterDialog(context, tagetTab);
        }
    }

    /**
     * Replacing the user restarts the timer, so the following ticks use the new token and account.
     */
    public void updateUser(UnionUserInfo userInfo) {
        this.userInfo = userInfo;
        loopFloatingTabInfo(userInfo);
    }

    private boolean canShowWindow71() {
        return Build.VERSION.SDK_INT < 25 || Settings.canDrawOverlays(this);
    }

    /**
     * 重置定时轮询间隔，并重新开始轮询
     *
     * @param timeType 1:使用 free 间隔，其他:使用 normal 间隔
     */
    private void resetLoop(int timeType) {
        int time;
        if (timeType == 1) {
            time = FloatWindowWebSocketManager.getInstance().getFree_interval_time();
        } else {
            time = FloatWindowWebSocketManager.getInstance().getNormal_interval_time();
        }
        FloatWindowWebSocketManager.getInstance().setIntervalTime(time);
        // Zeroing the counter makes the first tick of the new loop load exit-push info.
        mExitPushTime = 0;
        if (userInfo != null) {
            loopFloatingTabInfo(userInfo);
        }
    }

    /**
     * Polls on the Timer's thread: the first tick runs at once, then one every getIntervalTime()
     * milliseconds.
     */
    public void loopFloatingTabInfo(final UnionUserInfo userInfo) {

        // A cancelled Timer cannot schedule tasks again, so each restart replaces it with a new
        // one.
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        LogUtil.e("间隔 = " + FloatWindowWebSocketManager.getInstance().getIntervalTime());
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                LogUtil.d("timer run");
                LogUtil.d(userInfo.toString());
                // Failures are ignored; the next tick asks again.
                getFloatingTabInfo(userInfo, new UnionCallBack<ArrayList<TabBean>>() {
                    @Override
                    public void onSuccess(ArrayList<TabBean> tabs) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = tabs;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });

                // With a multiple of 2, the counter goes 0 (load, reset, then 1), 1 to 2, then 2
                // (load, back to 1), so loads fall on ticks 1, 3 and 5. With 10 they fall on ticks
                // 1, 11 and 21.
                if (FloatWindowWebSocketManager.getInstance().getIntervalTime() == FloatWindowWebSocketManager.getInstance().getFree_interval_time()) {
                    mIntervalMultiple = 2;
                } else {
                    mIntervalMultiple = 10;
                }
                if (mExitPushTime % mIntervalMultiple == 0) {
                    PushManager pushManager = new PushManager();
                    pushManager.loadExitPushInfo(userInfo);
                    mExitPushTime = 0;
                }
                mExitPushTime += 1;
            }
        }, 0, FloatWindowWebSocketManager.getInstance().getIntervalTime());

    }


    /**
     * Starts from the public server params and adds the token and account. It runs the signing
     * step, then adds a verify map naming the action, and sends the result over the float socket.
     * callBack receives the reply.
     */
    public void getFloatingTabInfo(UnionUserInfo userInfo, UnionCallBack callBack) {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", userInfo.getAccess_token());
        params.put("union_user_account", userInfo.getUnion_user_account());
        params = ServiceInfo.putSignAndExtraData(params);
        Map<String, Object> verify = new TreeMap<>();
        verify.put("action", "getFloatingTabInfo");
        params.put("verify", verify);
        FloatWindowWebSocketManager.getInstance().startFloatSocket(params, callBack);
    }

    /**
     * The image level is the red point (0 or 0x10) plus the shown state (0 or 0x100), plus 1 when
     * docked right. A fully shown right-side icon with a red point uses 0x10 + 0x100 + 1 = 273.
     */
    public void setFloatWindowImg() {
        if (mParams.x == 0) {
            floatWindowImgBtn.setImageLevel(isShowRedPoint + isShowTotalFloatWindow);
            LogUtil.d("isShowRedPoint            >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowRedPoint);
            LogUtil.d("isShowTotalFloatWindow    >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowTotalFloatWindow);
            LogUtil.d("left                      >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        } else {
            floatWindowImgBtn.setImageLevel(isShowRedPoint + isShowTotalFloatWindow + SHOW_RIGHT);
            LogUtil.d("isShowRedPoint            >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowRedPoint);
            LogUtil.d("isShowTotalFloatWindow    >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + isShowTotalFloatWindow);
            LogUtil.d("right                     >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    private void registerReceiver() {
        floatWindowReceiver = new FloatWindowReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UnionCode.IntentParam.getUserCenterTarget(this));
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED; earlier
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(floatWindowReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(floatWindowReceiver, intentFilter);
        }
        LogUtil.d("registerReceiver ACITON_USER_CENTER_TARGET");
    }

    private void unRegisterReceiver() {
        if (floatWindowReceiver != null) {
            unregisterReceiver(floatWindowReceiver);
        }
    }

    /**
     * Opens the user center at the tab named by the target_tab extra, and keeps that name in
     * mTargetTab.
     */
    public class FloatWindowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("FloatWindowReceiver onReceive = " + intent.getStringExtra("target_tab"));
            mTargetTab = intent.getStringExtra("target_tab");
            showUserCenterDialogWithUI(mTargetTab);
        }
    }
}
