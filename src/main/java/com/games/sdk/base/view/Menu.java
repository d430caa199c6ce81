/*
 * Draws a draggable floating button over the game activity that expands into a horizontal bar of
 * SDK entry icons, shows a one-time hint bubble on first launch, and tucks itself half past the
 * screen edge after idle delays. The constructor fixes the start position from a saved "x;y"
 * preference or an anchor code, then nudges it clear of any display cutout; onDraw re-applies
 * those cutout nudges and picks what to draw from the state field. Touch-up is handled in
 * onTouchEvent and everything else goes through a GestureDetector: pressing the button toggles the
 * bar, dragging moves it with a frame animation, releasing snaps it to the nearer edge, and a tap
 * on the bar is mapped through visibleIndices to an item that opens a screen. A MenuHandler runs
 * the delayed hide, the hint collapse and the drag-frame advance, all through fields it shares
 * with the view.
 */
package com.games.sdk.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.games.sdk.SdkPlatform;
import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkPayActivity;
import com.games.sdk.activity.SdkPayChannelActivity;
import com.games.sdk.activity.SdkPersonCenterActivity;
import com.games.sdk.activity.SdkWebActivity;
import com.games.sdk.base.event.EventReportManager;
import com.games.sdk.base.notchfit.NotchFitHelper;
import com.games.sdk.base.notchfit.args.NotchProperty;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.LocaleContextWrapper;
import com.games.sdk.base.util.ScreenUtils;
import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;
import com.games.sdk.base.util.GlobalState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A single View whose position field holds the button's top-left corner; touch coordinates from
 * getX and getY are compared with it directly, so position, screenWidth and screenHeight all live
 * in this view's own coordinate space.
 */
public class Menu extends View {


    /**
     * Starting in STATE_NOTICE sends the first onDraw through the hint branch, which then decides
     * from a preference whether the hint is shown at all.
     */
    int state = STATE_NOTICE;

    private int screenWidth;
    private int screenHeight;
    /**
     * States are plain ints switched on in onDraw, onTouchEvent and the gesture listener;
     * STATE_HIDE selects the half-hidden edge images and makes hideToEdge return early.
     */
    private static final int STATE_NULL = -1;  // 普通状态
    private static final int STATE_CONTROL_PRESSED = 0; // 按下菜单按钮
    private static final int STATE_SCROLLING = 1;  // 滚动中
    private static final int STATE_ITEM_PRESSED = 2; // 按下展开菜单中的项
    private static final int STATE_EXPANDED = 3; // 菜单展开
    private static final int STATE_HIDE = 5; // 隐藏
    private static final int STATE_NOTICE = -2;  // 显示公告界面

    /**
     * Receives every touch event except ACTION_UP, which onTouchEvent handles itself before the
     * detector can see it.
     */
    private GestureDetector gestureDetector;

    //button icon
    public static int[] itemIcons = {
            R.drawable.sdk_menu_ico_connect,// 关联账号
            R.drawable.sdk_menu_ico_charge_other,// 充值
            R.drawable.sdk_menu_ico_bbs,// 论坛
            R.drawable.sdk_menu_ico_share,//  分享
            R.drawable.sdk_menu_ico_help,// 客服
            R.drawable.sdk_menu_ico_custom,// 自定义工具栏
    };
    // button visible
    private static boolean[] itemEnabled = {true, false, true, true, false, true};
    // button width
    private int itemWidth;
    // indices of the items actually drawn, in drawing order
    private List<Integer> visibleIndices;

    /**
     * Static and reset to 0 in initView, so later it only serves as the lower clamp in moveBy and
     * as the default corner before the anchor code adjusts it.
     */
    private static int margin = 5;

    /**
     * Anchor codes 1 to 6 pick left or right and top, middle or bottom; any other value leaves the
     * default top-left corner.
     */
    int anchor = 1;
    /**
     * Set to margin + controlSize in initView, so with margin at 0 it equals the button size and
     * is the width used when clamping the button to the right edge.
     */
    private int totalSize = 5;

    /**
     * True when the button sits on the right half; the bar and hint then grow leftwards from
     * position.x, otherwise rightwards from the button's right edge.
     */
    boolean onRight = false;
    /**
     * True while the item bar or the hint bubble is open; the gesture listener only hit-tests the
     * bar while it is set.
     */
    boolean expanded = false;
    /**
     * Keeps the MSG_ANIMATING loop alive; onTouchEvent clears it on every ACTION_UP, which stops
     * the loop at its next message.
     */
    private boolean animating = false;
    /**
     * Bar length in pixels, recomputed by refreshItems on each expanded draw; it stays 0 until at
     * least one item has been enabled.
     */
    private int expandedWidth;

    private int controlSize;
    /**
     * Computed as controlSize / 10 * 5 with integer division, so a 48 px button gives 4 * 5 = 20
     * px, not 24, of overhang when hidden.
     */
    private int hideOffset;
    /**
     * Vertical inset of the bar and hint backgrounds, taken from resources in initView, so they
     * are drawn thinner than the button.
     */
    private int padding = 10;
    /**
     * Added to the resource item width in initView; with 0 the slot width is the dimension
     * resource unchanged.
     */
    private int extraWidth = 0;
    /**
     * Nine-patch stretched to the right of the button when it is on the left side; leftPatch is
     * the mirror used when onRight is true.
     */
    private Bitmap rightBitmap;

    private NinePatch rightPatch;
    private Bitmap leftBitmap;
    private NinePatch leftPatch;
    Paint paint;

    // the menu's position
    Point position;

    /**
     * Context carrying the game's chosen language, used for every string shown; context is the
     * unwrapped Activity used for resources and starting screens.
     */
    public Context localContext;//游戏的语言的
    public Context context;

    /**
     * Twelve drag frames drawn in STATE_SCROLLING; frameIndex walks through them under
     * MSG_ANIMATING.
     */
    Bitmap[] frames = null;
    private int frameIndex = 0;
    /**
     * Milliseconds between drag frames, so 80 ms gives 12.5 frames per second.
     */
    private int frameDelay = 80; // frame animation delay

    /**
     * Number of true entries in itemEnabled, counted in refreshItems; drawItems, handleTap and
     * onDown all use it to size the bar.
     */
    int enabledCount = 0;

    MenuHandler handler;

    /**
     * The expanded bar hides after 2.5 s, the plain button after 5 s, and the first-launch hint
     * collapses after 5 s.
     */
    private static final int EXPANDED_ANIM_DELAY = 2500; // 展开后隐藏延时
    private static final int HIDE_DELAY = 5000; // 隐藏延时
    private static final int NOTICE_EXPANDED_ANIM_DELAY = 5000;

    /**
     * Message codes for MenuHandler: slide to the edge, collapse the hint, and advance a drag
     * frame.
     */
    private static final int MSG_HIDE = 100000; // check to hide message
    private static final int MSG_NOTICE_HIDE = 100001;
    private static final int MSG_ANIMATING = 100002; // frame animation message

    /**
     * Cutout side seen on the previous check; onDraw compares it with the current side to notice a
     * rotation and re-seat the button.
     */
    NotchProperty.CutOutLocation cutOutLocation;

    /**
     * Holds the view through a WeakReference, so delayed messages waiting in the queue do not keep
     * a strong reference to the Menu.
     */
    public static class MenuHandler extends Handler {
        private WeakReference<Menu> mOuter;

        public MenuHandler(Menu view) {
            mOuter = new WeakReference<Menu>(view);
        }

        /**
         * Every message is handled here by its what code; each branch reads and writes fields of
         * the outer Menu directly.
         */
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE:
                    // hideToEdge returns at once if the button is already hidden, so repeated
                    // MSG_HIDE messages are harmless.
                    mOuter.get().hideToEdge();
                    break;
                case MSG_NOTICE_HIDE:
                    // Collapses the hint bubble: clearing expanded and switching to STATE_NULL
                    // makes the next draw show the plain button, then the normal hide timer
                    // starts.
                    mOuter.get().expanded = false;
                    mOuter.get().state = STATE_NULL;
                    mOuter.get().postInvalidate();
                    mOuter.get().handler.sendEmptyMessageDelayed(MSG_HIDE,
                            HIDE_DELAY);
                    break;
                case MSG_ANIMATING:
                    // Loops only while animating is set, wrapping at the frame count: index 11
                    // becomes 12, which is not below 12, so it resets to 0. No redraw is requested
                    // here; the scrolling branch of onDraw calls invalidate itself.
                    if (mOuter.get().animating) {
                        mOuter.get().frameIndex += 1;
                        if (mOuter.get().frameIndex >= mOuter.get().frames.length) {
                            mOuter.get().frameIndex = 0;
                        }
                        mOuter.get().handler.sendEmptyMessageDelayed(MSG_ANIMATING,
                                mOuter.get().frameDelay);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The context must be an Activity, since initView casts it to read the display; the instance
     * is also published in GlobalState.menu.
     */
    public Menu(Context context, int anchor) {
        super(context);
        String gameLang = "";
        // An empty game language leaves localContext as the given context, so strings follow the
        // device language.
        if (TextUtils.isEmpty(SdkInfo.getInstance().gameLang)) {
            gameLang = "";
        } else {
            gameLang = SdkInfo.getInstance().gameLang;
        }
        //若没有获取到 gameLang 即游戏引擎提交参数或adk主动切换语言，就读取手机的默认语言
        if (!TextUtils.isEmpty(gameLang)) {
            localContext = LocaleContextWrapper.wrapLanguage(context, gameLang);//zh、en、ko、zh-tw
        } else {
            localContext = context;//系统默认
        }
        this.context = context;
        this.setFocusable(true);
        GlobalState.menu = this;
        this.anchor = anchor;
        initView(context);
    }

    private void initView(Context context) {
        // Decodes all twelve drag frames up front so the scrolling branch of onDraw only has to
        // index into the array.
        frames = new Bitmap[]{
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_0),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_1),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_2),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_3),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_4),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_5),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_6),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_7),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_8),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_9),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_10),
                BitmapFactory.decodeResource(getResources(), R.drawable.sdk_menu_content_11)
        };

        handler = new MenuHandler(this);
        paint = new Paint();
        paint.setAntiAlias(true);

        gestureDetector = new GestureDetector(context, new MenuGestureListener());

        displayMetrics = new DisplayMetrics();
        // The display metrics give the initial screen size; every position clamp below is measured
        // against these two values.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // On API 16 and up, a navigation bar that is not reported as a bottom inset is added to
        // the width only, treating it as a side bar the layout can extend under.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            if (ScreenUtils.hasNavigationBar(context) && !ScreenUtils.hasBottomInset(activity.getWindow())){
                screenWidth += ScreenUtils.getNavigationBarHeight(context);
            }
        }
        final NotchProperty property = NotchFitHelper.getNotchProperty(context);
        // From API 28 a cutout widens or heightens the usable area by its own size, depending on
        // which edge it is on.
        if (property != null && property.hasNotch() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            switch (property.getLocation()) {
                case LEFT:
                case RIGHT:
                    // 实际可用的屏幕大小应当是面板的长宽加上异形屏幕的尺寸
                    screenWidth += property.getNotchWidth();
                    break;
                case TOP:
                case BOTTOM:
                    // 实际可用的屏幕大小应当是面板的长宽加上异形屏幕的尺寸
                    screenHeight += property.getNotchHeight();
                    break;
            }
        }
        //兼容游戏自定义分辨率
        if (!TextUtils.isEmpty(SdkInfo.getInstance().screenWidth)) {
            if (screenWidth > Integer.valueOf(SdkInfo.getInstance().screenWidth)) {
                screenWidth = Integer.valueOf(SdkInfo.getInstance().screenWidth);
            }
        }
        itemWidth = (int) getResources().getDimension(
                R.dimen.sdk_dimen_menu_item_w)
                + extraWidth;
        controlSize = (int) getResources().getDimension(
                R.dimen.sdk_dimen_menu_control_wh);
        // Half the button, rounded down in steps of controlSize / 10, is what stays past the edge
        // when hidden.
        hideOffset = controlSize / 10 * 5;
        padding = (int) getResources().getDimension(
                R.dimen.sdk_dimen_menu_control_padding);
        margin = 0;//将icon位置起点设置为X Y坐标为0
        // With margin just set to 0, totalSize is exactly controlSize.
        totalSize = margin + controlSize;

        String positionInSettings = "";

        // Reads the "x;y" string written by savePosition; if it is missing, malformed or
        // off-screen, position stays null and the anchor code decides.
        positionInSettings = (String) SdkUtils.getPreference("MENUPOINT", "");
        if (!TextUtils.isEmpty(positionInSettings)) {
            String[] pointArr = positionInSettings.split(";");

            try {
                int x = Integer.valueOf(pointArr[0]);
                int y = Integer.valueOf(pointArr[1]);
                // A saved point inside the screen is forced to an edge: left half sets x to 0,
                // right half sets x to screenWidth - totalSize. Example: width 1920, totalSize 48,
                // saved x 1500 is above 960, so onRight becomes true and x becomes 1872; y is
                // kept.
                if ((screenWidth > x) && (x >= 0)
                        && (screenHeight > y) && (y >= 0)) {
                    if (x < (screenWidth / 2)) {
                        onRight = false;
                        if (x > 0) {
                            x = 0;
                        }
                    } else {
                        onRight = true;
                        x = screenWidth - totalSize;
                    }
                    position = new Point(x, y);
                }
            } catch (NumberFormatException e) {

            }
        }

        // Anchor fallback. For code 5 with height 1080 and totalSize 48, y = 540 - 24 = 516 and x
        // = 1920 - 48 = 1872 on a 1920 px screen.
        if (position == null) {

            position = new Point(margin, margin);

            switch (anchor) {
                case 1: // 左上
                    onRight = false;
                    break;
                case 2: // 左中
                    onRight = false;
                    position.y = screenHeight / 2 - totalSize / 2;
                    break;
                case 3: // 左下
                    onRight = false;
                    position.y = screenHeight - totalSize;
                    break;
                case 4: // 右上
                    onRight = true;
                    position.x = screenWidth - totalSize;
                    break;
                case 5: // 右中
                    onRight = true;
                    position.x = screenWidth - totalSize;
                    position.y = screenHeight / 2 - totalSize / 2;
                    break;
                case 6: // 右下
                    onRight = true;
                    position.x = screenWidth - totalSize;
                    position.y = screenHeight - totalSize;
                    break;
                default:
                    break;
            }
        }

        // Moves the start position off the cutout, but only on the cutout's side: a left cutout
        // only shifts a left-side button and a right cutout only a right-side one, while top and
        // bottom cutouts shift any button.
        if (property != null && property.hasNotch()) {

            if (property.getLocation() == NotchProperty.CutOutLocation.LEFT) {
                cutOutLocation = NotchProperty.CutOutLocation.LEFT;
                if (!onRight) {
                    if (position.x < property.getNotchWidth()) {
                        position.x = position.x + property.getNotchWidth();
                    }
                }
            } else if (property.getLocation() == NotchProperty.CutOutLocation.RIGHT) {
                cutOutLocation = NotchProperty.CutOutLocation.RIGHT;
                if (onRight) {
                    // 如果此时icon位置在右侧，还未实现吸边动画，位置与异形屏发生碰撞，需要移位
                    if (screenWidth - controlSize - position.x < property.getNotchWidth()) {
                        position.x = position.x - property.getNotchWidth();
                    }
                }
            } else if (property.getLocation() == NotchProperty.CutOutLocation.TOP) {
                cutOutLocation = NotchProperty.CutOutLocation.TOP;
                if (position.y < property.getNotchHeight()) {
                    position.y = position.y + property.getNotchHeight();
                }
            } else if (property.getLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                cutOutLocation = NotchProperty.CutOutLocation.BOTTOM;
                // 判断的时候需要把自身高度考虑进去
                if (screenHeight - position.y - controlSize <= property.getNotchHeight()) {
                    position.y = screenHeight - controlSize - property.getNotchHeight();
                }
            }
        }

        // Nine-patch chunks let the bar background stretch to any length computed later without
        // distorting its ends.
        rightBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sdk_menu_content_right);// 右边条状背景
        rightPatch = new NinePatch(rightBitmap,
                rightBitmap.getNinePatchChunk(), null);

        leftBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.sdk_menu_content_left);// 左边条状背景
        leftPatch = new NinePatch(leftBitmap,
                leftBitmap.getNinePatchChunk(), null);

    }

    /**
     * @return 0 不显示 ，1显示Facebook 分享，2 显示VK 分享， 3 显示分享所有
     */
    private int getShareMode() {
        // Returns 0 without control info or with both share switches off; with only the first
        // switch on it returns 1; with only the second on it returns 2 if SdkUtils2.isVKAvailable,
        // else 0; with both on it returns 3.
        if (GlobalState.controlInfo == null)
            return 0;// 都不显示

        if (GlobalState.controlInfo.getShare_onoff_control()
                || GlobalState.controlInfo.getVkshare_onoff_control()) {
            if (GlobalState.controlInfo.getShare_onoff_control()
                    && !GlobalState.controlInfo.getVkshare_onoff_control())
                return 1;
            else if (!GlobalState.controlInfo.getShare_onoff_control()
                    && GlobalState.controlInfo.getVkshare_onoff_control()) {
                if (SdkUtils2.isVKAvailable())
                    return 2;
                else
                    return 0;
            } else
                return 3;
        } else
            return 0;
    }

    /**
     * Copies server switches into the static itemEnabled array; slots 0 and 4 are never written
     * here, so they keep their initial true and false.
     */
    private void refreshItems() {

        itemEnabled[2] = GlobalState.controlInfo.getForum_onoff_control();
        itemEnabled[1] = GlobalState.controlInfo.getMenu_topupentry_control();
        // 分享
        itemEnabled[3] = getShareMode() != 0;
        //自定义工具栏
        itemEnabled[5] = GlobalState.controlInfo.getCustom_onoff_control();


        // Counts the enabled slots; this count sizes the bar and is also the number of slots
        // handleTap and onDown test against.
        enabledCount = 0;
        for (boolean value : itemEnabled) {
            if (value)
                enabledCount++;
        }
        if (enabledCount == 0)
            return;// keep the previous width when no item is enabled

        // Example: item width 60, four enabled items and totalSize 48 give 60 * 4 + 24 = 264 px of
        // bar.
        expandedWidth = itemWidth
                * enabledCount
                + totalSize / 2;
    }

    /**
     * Runs the cutout re-seating on every frame first, so a rotation that moves the cutout is
     * picked up on the next draw, then draws according to state.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        final NotchProperty property = NotchFitHelper.getNotchProperty(context);
        // The side is re-derived from x on every draw, since drag and snap may have moved the
        // button across the middle.
        if (property != null && property.hasNotch()) {
            // 根据点的位置判断控件在哪一侧
            onRight = position.x > screenWidth / 2;
            // 如果是左侧部分出现水滴屏
            if (property.getLocation() == NotchProperty.CutOutLocation.LEFT) {
                // 之前是右侧
                if (cutOutLocation == NotchProperty.CutOutLocation.RIGHT) {
                    // The cutout moved from right to left: a right-side button goes back flush to
                    // the right edge and a left-side one to just past the cutout, each shifted by
                    // hideOffset again if it was hidden.
                    if (onRight) {
                        position.x = screenWidth - controlSize;
                        if (state == STATE_HIDE) {
                            position.x += hideOffset;
                        }
                    } else {
                        position.x = property.getNotchWidth();
                        if (state == STATE_HIDE) {
                            position.x -= hideOffset;
                        }
                    }
                }
                cutOutLocation = NotchProperty.CutOutLocation.LEFT;
            } else if (property.getLocation() == NotchProperty.CutOutLocation.RIGHT) {
                // 之前是左侧
                if (cutOutLocation == NotchProperty.CutOutLocation.LEFT) {
                    // 如果此时icon位置在右侧，位置减去自身宽度和水滴屏宽度
                    if (onRight) {
                        // The cutout moved from left to right: a right-side button sits just
                        // inside the cutout, a left-side one goes back to 0, again keeping the
                        // hidden overhang.
                        position.x = screenWidth - controlSize - property.getNotchWidth();
                        if (state == STATE_HIDE) {
                            position.x += hideOffset;
                        }
                    } else {
                        position.x = 0;
                        if (state == STATE_HIDE) {
                            position.x -= hideOffset;
                        }
                    }
                }
                cutOutLocation = NotchProperty.CutOutLocation.RIGHT;
            } else if (property.getLocation() == NotchProperty.CutOutLocation.TOP) {
                // Only a change from bottom to top re-checks y against the new top cutout; while
                // the cutout stays on one side nothing is moved here.
                if (cutOutLocation == NotchProperty.CutOutLocation.BOTTOM) {
                    if (position.y < property.getNotchHeight()) {
                        position.y = property.getNotchHeight();
                    }
                }
                cutOutLocation = NotchProperty.CutOutLocation.TOP;
            } else if (property.getLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                if (cutOutLocation == NotchProperty.CutOutLocation.TOP) {
                    if (screenHeight - position.y - controlSize < property.getNotchHeight()) {
                        // 判断的时候需要把自身高度考虑进去
                        position.y = screenHeight - controlSize - property.getNotchHeight();
                    }
                }
                cutOutLocation = NotchProperty.CutOutLocation.BOTTOM;
            }
        }

        // The preference limits the notice to one showing per install. Later starts go straight to
        // the normal button and start the hide timer. While the notice shows (expanded), redraws
        // keep drawing it until MSG_NOTICE_HIDE collapses it.
        if (state == STATE_NOTICE) {//首次登陆游戏，展示用户公告
            // The preference is set the first time the hint is drawn, and MSG_NOTICE_HIDE is
            // queued only then; later redraws while expanded still draw the hint but queue nothing
            // more.
            boolean menu_isshow = (boolean) SdkUtils.getPreference("menu_isshow", false);
            // 公告只展示一次
            if (menu_isshow && !expanded) {
                drawControl(canvas, R.drawable.sdk_menu_control_normal);
                state = STATE_NULL;
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY);
            } else {
                expanded = true;
                drawNotice(canvas);
                if (!menu_isshow) {
                    SdkUtils.putPreference("menu_isshow", true);
                    handler.sendEmptyMessageDelayed(MSG_NOTICE_HIDE, NOTICE_EXPANDED_ANIM_DELAY);
                }
            }
        } else if (state == STATE_EXPANDED) {// 点击按钮后展开菜单
            // Refreshing on every expanded draw means a change to the server switches shows up the
            // next time the bar is drawn.
            refreshItems();
            if (expandedWidth > 0) {
                if (onRight) {
                    // Right side: the bar ends at the button's left edge. Example: x 1872 and bar
                    // 264 give a background from 1608 to 1872, inset by padding top and bottom.
                    int left = position.x - expandedWidth;
                    int right = position.x;
                    RectF rf = new RectF(left, position.y + padding, right,
                            position.y + controlSize - padding);
                    leftPatch.draw(canvas, rf);
                } else {
                    // Left side: the bar starts at the button's right edge and runs expandedWidth
                    // further.
                    int left = position.x + controlSize;
                    int right = position.x + expandedWidth + controlSize;
                    RectF rf = new RectF(left, position.y + padding, right,
                            position.y + controlSize - padding);
                    rightPatch.draw(canvas, rf);
                }

                paint.setAlpha(255);
                if (onRight) {
                    drawControl(canvas, R.drawable.sdk_menu_control_pressed_right);
                } else {
                    drawControl(canvas, R.drawable.sdk_menu_control_pressed_left);
                }

                drawItems(canvas);
                // Each expanded redraw queues another MSG_HIDE; all queued copies are removed
                // together when onDown sees a press on the button or bar.
                handler.sendEmptyMessageDelayed(MSG_HIDE, EXPANDED_ANIM_DELAY);
            } else {
                // No item has ever been enabled, so the bar has no width; it falls back to the
                // plain button and the normal hide delay.
                state = STATE_NULL;
                drawControl(canvas, R.drawable.sdk_menu_control_normal);
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY);
            }
        } else if (state == STATE_NULL) {
            drawControl(canvas, R.drawable.sdk_menu_control_normal);
        } else if (state == STATE_SCROLLING) { // 拖动中
            // Centres the frame vertically on position.y but never above 0. Example: frame height
            // 100 and y 30, where 30 is not above 50, so top stays 0.
            int top = 0;
            if (position.y > (frames[frameIndex].getHeight() / 2)) {
                top = position.y - frames[frameIndex].getHeight() / 2;
            }
            canvas.drawBitmap(frames[frameIndex], position.x,
                    top, paint);// 绘制拖动动画帧
            // Requests another frame at once, so the frameIndex changes made by MSG_ANIMATING keep
            // showing while dragging.
            invalidate();
        } else if (state == STATE_HIDE) {//隐藏
            // Hidden state uses side-specific images drawn at the offset position that setOffsetX
            // gave.
            if (onRight) {
                drawControl(canvas, R.drawable.sdk_menu_control_hide_right);
            } else {
                drawControl(canvas, R.drawable.sdk_menu_control_hide_left);
            }
        } else {
            drawControl(canvas, R.drawable.sdk_menu_control_normal);
        }
    }

    /**
     * Sets the target density to the density of the resource file that getValue resolves, which is
     * also the source density decodeResource reads, so the decoded bitmap keeps the file's pixel
     * size.
     */
    private BitmapFactory.Options createDecodeOptions(int resId) {
        BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
        TypedValue tValue = new TypedValue();
        context.getResources().getValue(resId, tValue, true);
        decodeOpts.inTargetDensity = tValue.density;
        return decodeOpts;
    }

    /**
     * 在当前位置绘制菜单按钮
     *
     * @param canvas
     * @param resId  按钮图片资源id
     */
    private void drawControl(Canvas canvas, int resId) {
        // Decoded again on each call and drawn at the bitmap's own size, so the button's pixel
        // size comes from the image file rather than from controlSize.
        Bitmap control = BitmapFactory.decodeResource(context.getResources(),
                resId, createDecodeOptions(resId));
        canvas.drawBitmap(control, null, new RectF(position.x, position.y,
                position.x + control.getWidth(), position.y + control.getHeight()), paint);
    }

    DisplayMetrics displayMetrics;

    /**
     * Rebuilds visibleIndices on every draw in drawing order, so slot n on screen maps to
     * itemIcons index visibleIndices.get(n) when handleTap runs.
     */
    private void drawItems(Canvas canvas) {
        int count = itemEnabled.length;
        if (visibleIndices == null)
            visibleIndices = new ArrayList<Integer>();
        else
            visibleIndices.clear();
        int enableIndex = 0;

        for (int i = 0; i < count; i++) {
            if (itemEnabled[i]) {
                int itemIcon = itemIcons[i];
                // 分享按钮根据参数决定显示
                if (i == 3) {
                    // Only slot 3 changes icon: the share mode picks the single-target or combined
                    // share image, and mode 0 keeps the base icon.
                    switch (getShareMode()) {
                        case 1:// Facebook分享
                            itemIcon = R.drawable.sdk_menu_ico_share;
                            break;

                        case 2:// VK分享
                            itemIcon = R.drawable.sdk_menu_ico_share_vk;
                            break;

                        case 3:// 分享所有
                            itemIcon = R.drawable.sdk_menu_ico_share_all;
                            break;

                        default:
                            break;
                    }
                }
                // The decode options come from the base icon's resource even when the share icon
                // was swapped.
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), itemIcon, createDecodeOptions(itemIcons[i]));


                // Right side lays slots out leftwards from x. Example: x 1872, 4 enabled, item
                // width 60, image 40: slot 0 at 1872 - 240 + 10 = 1642, slot 3 at 1872 - 60 + 10 =
                // 1822.
                if (onRight) {
                    canvas.drawBitmap(image,
                            position.x
                                    - (enabledCount - enableIndex)
                                    * itemWidth
                                    + (itemWidth - image.getWidth()) / 2,
                            position.y
                                    + (controlSize - image.getHeight()) / 2, paint);
                } else {
                    // Left side lays slots out after the button. Example: x 0, totalSize 48, item
                    // width 60, image 40: slot 1 at 0 + 48 + 60 + 10 = 118.
                    canvas.drawBitmap(image,
                            position.x + totalSize + itemWidth * enableIndex
                                    + (itemWidth - image.getWidth()) / 2,
                            position.y
                                    + (controlSize - image.getHeight()) / 2, paint);
                }
                // A badge is added to slot 2 when the user has a new post and to slot 5 when a
                // custom notice is pending; it sits two badge widths in from the slot's right edge
                // and one badge height down.
                if ((i == 2 && GlobalState.currentUser != null && GlobalState.currentUser.hasNewPost())//添加“有新帖子”红点标志
                        || (i == 5 && GlobalState.currentUser != null && GlobalState.currentUser.hasCustomNotice)) { //添加自定义工具栏的红点
                    Bitmap tag = BitmapFactory.decodeResource(context.getResources(), R.drawable.sdk_menu_ico_tag);
                    if (onRight) {
                        canvas.drawBitmap(tag, position.x
                                        - (enabledCount - enableIndex) * itemWidth
                                        + (itemWidth - tag.getScaledWidth(displayMetrics)*2),
                                position.y + tag.getScaledHeight(displayMetrics), paint);
                    } else {
                        canvas.drawBitmap(tag, position.x + totalSize + itemWidth * enableIndex
                                        + (itemWidth - tag.getScaledWidth(displayMetrics)*2),
                                position.y + tag.getScaledHeight(displayMetrics), paint);
                    }
                }
                // enableIndex counts drawn slots, not array indices, so disabled items leave no
                // gaps in the bar.
                enableIndex++;
                visibleIndices.add(i);
            }
        }
    }

    // 绘制公告
    private void drawNotice(Canvas canvas) {
        // The hint width is 10 px plus the sum of the measured glyph widths, so the bubble fits
        // the localized text.
        String message = localContext.getString(R.string.sdk_menu_notice_drag);
        //18sp转化为pix
        float textSize = ImageHelper.dip2pxFloat(18, SdkUtils.getDensity());
        float[] widths = new float[message.length()];

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#01aed9"));
        textPaint.setTextSize(textSize);
        textPaint.getTextWidths(message, widths);

        int noticeWidth = 10;
        for (int j = 0; j < widths.length; j++) {
            noticeWidth += widths[j];
        }
        // The bubble extends half a button beyond the text: right side it runs from x - width -
        // controlSize / 2 to x, left side from the button's right edge onward.
        if (onRight) {
            int left = position.x - noticeWidth - controlSize / 2;
            int right = position.x;
            RectF rf = new RectF(left, position.y + padding, right,
                    position.y + controlSize - padding);
            leftPatch.draw(canvas, rf);
        } else {
            int left = position.x + controlSize;
            int right = position.x + noticeWidth + controlSize + controlSize / 2;
            RectF rf = new RectF(left, position.y + padding, right,
                    position.y + controlSize - padding);
            rightPatch.draw(canvas, rf);
        }

        paint.setAlpha(255);
        if (onRight) {
            drawControl(canvas, R.drawable.sdk_menu_control_pressed_right);
        } else {
            drawControl(canvas, R.drawable.sdk_menu_control_pressed_left);
        }

        if (onRight) {
            // Baseline lies half the spare height above the bottom less padding. Example: button
            // 48, text 27, padding 6 gives y + 48 - 10.5 - 6 = y + 31.5.
            canvas.drawText(message, position.x - noticeWidth, position.y + controlSize
                    - (controlSize - textSize) / 2 - padding, textPaint);
        } else {
            canvas.drawText(message, position.x + controlSize, position.y + controlSize
                    - (controlSize - textSize) / 2 - padding, textPaint);
        }
    }

    /**
     * ACTION_UP ends every gesture here and returns false; all other events go to the gesture
     * detector, whose onDown sets the state that this method acts on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            final NotchProperty property = NotchFitHelper.getNotchProperty(context);
            // 停止拖动帧动画
            animating = false;
            // A press that began on the button toggles the bar: opening sets STATE_EXPANDED and
            // clamps the position, closing returns to STATE_NULL and restarts the hide timer.
            if (state == STATE_CONTROL_PRESSED) {
                if (!expanded) {
                    state = STATE_EXPANDED;
                    expanded = true;
                    // Before expanding, the button is pulled clear of the cutout on its side, so
                    // the bar and button are drawn outside the cutout.
                    if (property != null && property.hasNotch()) {
                        // 如果是左侧部分出现水滴屏
                        if (property.getLocation() == NotchProperty.CutOutLocation.LEFT) {
                            // 如果此时icon位置在左侧，位置与异形屏发生碰撞，需要移位
                            if (!onRight) {
                                if (position.x < property.getNotchWidth()) {
                                    position.x = property.getNotchWidth();
                                }
                            } else {
                                if (position.x > (screenWidth - totalSize)) {
                                    position.x = screenWidth - totalSize;
                                }
                            }
                        }
                        // 如果是右侧部分出现水滴屏
                        if (property.getLocation() == NotchProperty.CutOutLocation.RIGHT) {
                            // 如果此时icon位置在右侧，位置与异形屏发生碰撞，需要移位
                            if (onRight) {
                                if (screenWidth - position.x - controlSize < property.getNotchWidth()) {
                                    // 判断的时候需要把自身宽度考虑进去
                                    position.x = screenWidth - controlSize - property.getNotchWidth();
                                }
                            } else {
                                // A hidden left button has a negative x; bringing it to 0 shows
                                // the full button when the bar opens.
                                if (position.x < 0) {
                                    position.x = 0;
                                }
                            }
                        }
                        // 如果是顶部部分出现水滴屏
                        if (property.getLocation() == NotchProperty.CutOutLocation.TOP) {
                            if (position.y < property.getNotchHeight()) {
                                // 位置碰撞异形屏区域，位移
                                position.y = property.getNotchHeight();
                            }
                        }
                        // 如果是底部部分出现水滴屏
                        else if (property.getLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                            // 位置碰撞异形屏区域，位移；判断的时候需要把自身高度考虑进去
                            if (screenHeight - position.y - controlSize < property.getNotchHeight()) {
                                position.y = screenHeight - controlSize - property.getNotchHeight();
                            }
                        }
                    } else {
                        // 没有异形屏情况时要判定显示状态位置溢出吸边
                        if (position.x < 0) {
                            position.x = 0;
                        } else if (position.x > (screenWidth - totalSize)) {
                            position.x = screenWidth - totalSize;
                        }
                    }
                } else {
                    state = STATE_NULL;
                    expanded = false;
                    handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY);
                }
                postInvalidate();
            } else if (state == STATE_ITEM_PRESSED) {

                // The tap position picks the item before the bar collapses; visibleIndices still
                // holds the order from the last expanded draw.
                handleTap(x, y);
                expanded = false;
                state = STATE_NULL;
                postInvalidate();
                // 点击后恢复隐藏计时
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY);
            } else if (state == STATE_SCROLLING) {
                // Ending a drag clears the frames and starts the edge snap, which restarts the
                // hide timer when it ends.
                state = STATE_NULL;
                postInvalidate();
                snapToEdge();
            }
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    // 吸边
    private void snapToEdge() {
        // Snapping starts from the current x; animateSnap chooses the nearer edge from it.
        animateSnap(position.x);
    }

    // 滚动中
    public void moveBy(int dx, int dy) {
        // Clamps the moved point inside the screen. Example: x 1900 + dx 40 on width 1920 with
        // totalSize 48 is limited to 1872.
        int x = position.x + dx;
        int y = position.y + dy;

        if (x < margin) {
            x = margin;
        }
        if (x > (screenWidth - totalSize)) {
            x = screenWidth - totalSize;
        }

        if (y < margin) {
            y = margin;
        }
        if (y > screenHeight - totalSize) {
            y = screenHeight - totalSize;
        }
        position.x = x;
        position.y = y;
        // Dragging across the middle flips the side, which decides snap direction and where the
        // bar opens.
        if (x > screenWidth / 2) {
            onRight = true;
        } else {
            onRight = false;
        }
        // The first move starts the frame loop; later moves return early from loop because
        // animating is already set.
        loop();
    }

    private void loop() {
        if (animating) // Already in loop
            return;
        // Redraws once so the scrolling frame appears; the scrolling branch of onDraw keeps
        // invalidating after that.
        postInvalidate();
        animating = true;
        handler.sendEmptyMessageDelayed(MSG_ANIMATING, frameDelay);

    }

    // 根据点击位置找出被点击的菜单项
    private void handleTap(int x, int y) {
        // No bar has been drawn since creation or clear, so there is nothing to map the tap to.
        if (visibleIndices == null)
            return;
        int item = -1;
        int left = -1;

        // Bar left edge: right side x - enabledCount * itemWidth, left side x + totalSize.
        // Example: x 0, totalSize 48, width 60, tap at 130 lies in 108 to 168, so slot 1.
        if (onRight) {
            left = position.x - enabledCount * itemWidth;
        } else {
            left = position.x + totalSize;
        }
        for (int i = 0; i < enabledCount; i++) {
            if (x > left + itemWidth * i
                    && x < left + itemWidth * i + itemWidth) {
                if (y > position.y && y < position.y + totalSize) {
                    item = i;
                    break;
                }
            }
        }
        // Slot numbers are converted to itemIcons indices; a tap between slots or off the bar
        // selects nothing.
        if (item >= 0 && item < visibleIndices.size()) {
            item = visibleIndices.get(item);
            onItemSelected(item);
        }
    }

    private void onItemSelected(int item) {
        // The language wrapper is rebuilt on each tap, so a game language set after construction
        // applies to notices and dialogs.
        String currentLang = "";
        if (TextUtils.isEmpty(SdkInfo.getInstance().gameLang)) {
            currentLang = "";
        } else {
            currentLang = SdkInfo.getInstance().gameLang;
        }
        if (!TextUtils.isEmpty(currentLang)) {
            localContext = LocaleContextWrapper.wrapLanguage(context, currentLang);
        } else {
            localContext = context;//系统默认
        }
        final Context activity = context;
        boolean isNetOk = SdkUtils.isNetworkAvailable(activity);

        // Without a network nothing opens and no event is reported.
        if (!isNetOk) {
            SdkUtils.showNotice((Activity) activity, localContext.getString(R.string.sdk_common_net_disable));
            return;
        }
        // A refund block on the current user replaces the top-up screen with the refund dialog.
        if (item == 1) {
            if (GlobalState.currentUser != null && GlobalState.currentUser.refundBlock != 0) {
                showRefundDialog();
                return;
            }
        }

        // Cases use the itemIcons indices that handleTap produced, not screen slots.
        switch (item) {

            case 0:
                activity.startActivity(new Intent(activity,
                        SdkPersonCenterActivity.class));
                break;
            case 1:
                // 充值
                if (GlobalState.currentUser == null || TextUtils.isEmpty(GlobalState.currentUser.sid) ||
                        TextUtils.isEmpty(GlobalState.currentUser.uid)) {//sid || uid 未获取到
                    SdkUtils.showNotice((Activity) activity, localContext.getString(R.string.sdk_menu_notice_relogin));
                } else if (GlobalState.controlInfo != null && "1".equals(GlobalState.controlInfo.getCharge_display_type())) {
                    //如果服务端控制直接显示三方充值页面
                    activity.startActivity(new Intent(activity, SdkPayChannelActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, SdkPayActivity.class));
                }
                break;
            case 2:
                SdkPlatform.showBBS((Activity) activity);

                // 显示帖子后，本地把红点标志设为false
                if (GlobalState.currentUser != null) {
                    GlobalState.currentUser.setHasNewPost(false);
                }
                break;
            case 3:
                // 分享
                int shareMode = getShareMode();
                if (shareMode == 1) {
                    SdkUtils2.share((Activity) activity,
                            new String[]{"facebook"}, "", "", "", 2);// 分享到Facebook
                } else if (shareMode == 2) {
                    SdkUtils2.share((Activity) activity,
                            new String[]{"vk"}, "", "", "", 2);// 分享到VK
                } else {
                    SdkUtils2.share((Activity) activity, new String[]{"facebook",
                            "vk"}, "", "", "", 2);// 分享到 Facebook,VK
                }
                break;
            case 5:
                //自定义工具栏
                activity.startActivity(new Intent(activity, SdkWebActivity.class).putExtra("type", "3"));
                //点击后把红点标志置为false
                if (GlobalState.currentUser != null && GlobalState.currentUser.hasCustomNotice) {
                    GlobalState.currentUser.hasCustomNotice = false;
                }
                break;
            default:
                // Index 4 and any other value return here, so neither a screen nor an event
                // follows.
                return;
        }
        //埋点数据上报
        try {
            // Each handled item maps to one event id; any exception from reporting is printed and
            // does not affect the opened screen.
            String eventId = null;
            switch (item) {
                case 0:
                    eventId = "sdk_uc_ucenter";
                    break;
                case 1:
                    eventId = "sdk_uc_pay";
                    break;
                case 2:
                    eventId = "sdk_uc_forum";
                    break;
                case 3:
                    eventId = "sdk_uc_share";
                    break;
                case 5:
                    eventId = "sdk_uc_custom";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(eventId)) {
                EventReportManager.reportData(eventId, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The TranslateAnimation only moves the drawn image; position.x is set when it ends, through
     * setOffsetX(0). Example: left, start 300 gives a -300 px slide to x 0; right, width 1920,
     * button 48, x 1700 gives a 172 px slide to 1872.
     */
    public void animateSnap(float startX) {
        TranslateAnimation anim;

        final NotchProperty property = NotchFitHelper.getNotchProperty(context);
        if (startX < screenWidth / 2) {
            float endX = -startX;
            // 如果有异形屏，并且是左侧方向出现刘海屏才需要重置offset位置（不发生碰撞）
            if (property != null && property.hasNotch() && property.getLocation() == NotchProperty.CutOutLocation.LEFT) {
                // A left cutout shortens the slide so the button stops just past the cutout,
                // matching what setOffsetX later stores.
                endX += property.getNotchWidth();
            }
            anim = new TranslateAnimation(0, endX, 0, 0);
        } else {
            float toXDelta = screenWidth - controlSize - position.x;
            // 如果有异形屏，并且是右侧方向出现刘海屏才需要重置offset位置（不发生碰撞）
            if (property != null && property.hasNotch() && property.getLocation() == NotchProperty.CutOutLocation.RIGHT) {
                toXDelta -= property.getNotchWidth();
            }
            anim = new TranslateAnimation(0, toXDelta, 0, 0);
        }

        // 如果异形屏在顶部
        if (property != null && property.hasNotch()) {
            if (property.getLocation() == NotchProperty.CutOutLocation.TOP) {
                // 位置碰撞异形屏区域，位移
                if (position.y < property.getNotchHeight()) {
                    position.y = property.getNotchHeight();
                }
            }
            // 如果异形屏在底部
            else if (property.getLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                // 位置碰撞异形屏区域，位移；判断的时候需要把自身高度考虑进去
                if (screenHeight - position.y - controlSize < property.getNotchHeight()) {
                    position.y = screenHeight - controlSize - property.getNotchHeight();
                }
            }
        }

        // The overshoot interpolator makes the button pass the edge slightly and settle back over
        // 1.5 seconds.
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(1500);
        anim.setStartOffset(0); // startTime

        // Keeps the translated image in place after the end until clearAnimation runs in the end
        // listener.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Clearing the animation before changing position stops the kept translation from
                // stacking on top of the new x.
                Menu.this.clearAnimation();
                Menu.this.setOffsetX(0);
                // If a press expanded the bar during the slide, the state is left alone so the bar
                // stays open; otherwise the button idles and the hide timer starts.
                if (!expanded) {
                    state = STATE_NULL;
                    handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY);
                }
            }
        });
        startAnimation(anim);
    }

    // 隐藏到边上
    public void hideToEdge() {
        // Already hidden, so no second overhang is added.
        if (state == STATE_HIDE)
            return;
        TranslateAnimation anim;
        // The side is taken from x at the start; the button slides hideOffset px past the nearer
        // edge.
        if (position.x < screenWidth / 2) {
            anim = new TranslateAnimation(0, -hideOffset, 0, 0);
        } else {
            anim = new TranslateAnimation(0, hideOffset, 0, 0);
        }
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(500);
        anim.setStartOffset(0); // startTime
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Clears the kept translation first, as in animateSnap, so only the new position is
            // drawn.
            public void onAnimationEnd(Animation animation) {
                Menu.this.clearAnimation();
                // setOffsetX then places the button so that hideOffset pixels overhang the edge.
                // The bar is no longer drawn, so it no longer takes presses either.
                state = STATE_HIDE;
                expanded = false;

                // Side is judged from the pre-move x; setOffsetX applies the same test, so both
                // choose the same edge.
                if (position.x < screenWidth / 2) {
                    setOffsetX(-hideOffset);
                } else {

                    setOffsetX(hideOffset);

                }
            }
        });
        startAnimation(anim);
    }

    /**
     * Places the button flush with the nearer edge plus offsetX. Example: width 1920, button 48,
     * offset 20 on the right gives 1892; with an 80 px right cutout, 1812.
     */
    private void setOffsetX(int offsetX) {
        final NotchProperty property = NotchFitHelper.getNotchProperty(context);
        if (position.x < screenWidth / 2) {
            position.x = offsetX;
            // 如果有异形屏，并且是左侧方向出现刘海屏才需要重置offset位置（不发生碰撞）
            if (property != null && property.hasNotch() && property.getLocation() == NotchProperty.CutOutLocation.LEFT) {
                position.x += property.getNotchWidth();
            }
        } else {
            position.x = screenWidth - controlSize + offsetX;
            // 如果有异形屏，并且是右侧方向出现刘海屏才需要重置offset位置（不发生碰撞）
            if (property != null && property.hasNotch() && property.getLocation() == NotchProperty.CutOutLocation.RIGHT) {
                position.x -= property.getNotchWidth();
            }
        }
        // Vertical clearance from a top or bottom cutout is applied on every placement, just as in
        // animateSnap.
        if (property != null && property.hasNotch()) {
            if (property.getLocation() == NotchProperty.CutOutLocation.TOP) {
                // 位置碰撞异形屏区域，位移
                if (position.y < property.getNotchHeight()) {
                    position.y = property.getNotchHeight();
                }
            }
            // 如果异形屏在底部
            else if (property.getLocation() == NotchProperty.CutOutLocation.BOTTOM) {
                // 位置碰撞异形屏区域，位移；判断的时候需要把自身高度考虑进去
                if (screenHeight - position.y - controlSize < property.getNotchHeight()) {
                    position.y = screenHeight - controlSize - property.getNotchHeight();
                }
            }
        }
        // Direct invalidate, so this is meant to run on the UI thread, as it does from the
        // animation end listeners.
        this.invalidate();
    }

    // The gesture listener - control the actions of menu button
    class MenuGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Coordinates of the latest ACTION_DOWN, in the same view coordinates as position.
         */
        int downX = 0;
        int downY = 0;

        /**
         * Returning true claims the gesture for the button or the open bar, so the detector goes
         * on to report scroll and fling; a press anywhere else returns false.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            //按在菜单按钮上
            if (downX > position.x
                    && downX < position.x + controlSize
                    && downY > position.y
                    && downY < position.y + controlSize) {
                // A press cancels the pending hint collapse and hide timers; onTouchEvent or the
                // snap end queues new ones.
                handler.removeMessages(MSG_NOTICE_HIDE);
                handler.removeMessages(MSG_HIDE);
                // Pressing a hidden button clears expanded, so the following ACTION_UP opens the
                // bar instead of closing it.
                if (state == STATE_HIDE) {
                    expanded = false;
                }
                state = STATE_CONTROL_PRESSED;
                return true;
            } else if (expanded) {

                // Bar hit test: right side from x - enabledCount * itemWidth to x; left side from
                // x to x + totalSize + enabledCount * itemWidth, which includes the button's own
                // span.
                if (downY > position.y && downY < position.y + controlSize) {
                    if ((onRight && downX < position.x
                            && downX > position.x - enabledCount * itemWidth)
                            || (!onRight
                            && downX < position.x + totalSize
                            + enabledCount * itemWidth && downX > position.x)) {
                        state = STATE_ITEM_PRESSED;
                        handler.removeMessages(MSG_NOTICE_HIDE);
                        handler.removeMessages(MSG_HIDE);
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A fling snaps at once; the following ACTION_UP then snaps again from the scrolling
            // state.
            snapToEdge();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The detector's distance is the previous point minus the current one, so it is
            // negated to follow the finger; any drag also closes the bar.
            state = STATE_SCROLLING;
            expanded = false;
            moveBy((int) -distanceX, (int) -distanceY);

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Both tap callbacks only log and defer to the base class; taps are resolved in
            // onTouchEvent instead.
            System.out.println("onSingleTapUp");
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            System.out.println("onSingleTapConfirmed");
            return super.onSingleTapConfirmed(event);
        }
    }

    /**
     * Dropping the list makes handleTap ignore taps until drawItems builds it again.
     */
    public void clear() {
        if (visibleIndices != null) {
            visibleIndices.clear();
            visibleIndices = null;
        }
    }

    //保存menu的位置
    public void savePosition() {
        // Stored as "x;y", the format initView splits on ';' when the menu is created again.
        String positionStr = position.x + ";" + position.y;
        SdkUtils.putPreference("MENUPOINT", positionStr);
    }

    /**
     * Shown instead of the top-up screen when the user has a refund block; it cannot be dismissed
     * by back or an outside touch, only by its two buttons.
     */
    private void showRefundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(localContext.getString(R.string.sdk_common_notice))
                .setMessage(localContext.getString(R.string.sdk_common_pay_block_refund_notice))
                .setPositiveButton(localContext.getString(R.string.sdk_common_refund_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                // The confirm button opens the web screen with a type extra and
                                // uses the plain context, not the language wrapper.
                                intent.setClass(context, SdkWebActivity.class);
                                intent.putExtra("type", "5");
                                context.startActivity(intent);
                            }
                        }
                )
                .setNegativeButton(localContext.getString(R.string.sdk_common_btn_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        // AlertDialog creates its buttons while showing, so getButton is only called after show to
        // recolor them.
        AlertDialog dialog = builder.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(context.getResources().getColor(R.color.sdk_color_font_text_accent));
        negativeButton.setTextColor(context.getResources().getColor(R.color.sdk_color_font_text_primary));
        // Outside touches are also blocked on the shown dialog, matching setCancelable(false) on
        // the builder.
        dialog.setCanceledOnTouchOutside(false);
    }
}
