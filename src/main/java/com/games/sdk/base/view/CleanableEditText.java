/*
 * An EditText that shows a clear icon on one side and, for phone input, a country-code label drawn
 * as a bitmap on the other side. SdkUtils.isRtl decides the sides: in LTR the clear icon sits in
 * the right compound slot and the label in the left; in RTL they swap. The view installs itself as
 * its own touch and focus listener through super, and keeps the listeners set from outside so it
 * can forward events to them. On ACTION_UP inside the clear area it empties the text. Inside the
 * label area it opens SdkCountryListActivity, whose selection callback updates countryCode and
 * redraws the label. countryCodeShown records whether the label is up, and getCountryCode reports
 * the code only while it is.
 */
package com.games.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.games.sdk.activity.R;
import com.games.sdk.activity.SdkCountryListActivity;
import com.games.sdk.base.util.ImageHelper;
import com.games.sdk.base.util.SdkUtils;
import com.games.sdk.base.util.SdkUtils2;

/**
 * It implements the text, focus and touch callbacks itself, and init registers this view for all
 * three.
 */
public class CleanableEditText extends AppCompatEditText implements TextWatcher,
		View.OnFocusChangeListener, View.OnTouchListener {
	/**
	 * 清除icon
	 */
	private Drawable clearIcon;
	/**
	 * 清除按钮与国家代码区域的点击监听
	 */
	private EditTextListener listener;
	/**
	 * 外部设置的touch监听
	 */
	private OnTouchListener touchListener;
	/**
	 * 外部设置的焦点改变监听
	 */
	private OnFocusChangeListener focusChangeListener;
	//配置当前输入框是否显示国家代码区域，true -- 不显示
	private boolean neverShowCountryCodeArea = false;
	/**
	 * Set true by showCountryCode. It is cleared by hideCountryCode, and by
	 * setClearIconVisible(false) on non-phone input. getCountryCode returns an empty string while
	 * it is false.
	 */
	private boolean countryCodeShown = false;

	//国家代码
	String countryCode = "";

	/**
	 * 按键改变事件接口
	 */
	public interface EditTextListener {
		/**
		 * 当清除按钮被点击的时候需要回调的函数
		 */
		void onClear();
		/**
		 * Called after SdkCountryListActivity has been started from a tap on the label area.
		 */
		void onCountryAreaClick();
	}

	/**
	 * 设置listener的方法，供外部调用<br>
	 * 当清除按钮被点击的时候会调用listener的onClear()方法<br>
	 * 
	 * @param listener
	 */
	public void setListener(EditTextListener listener) {
		this.listener = listener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// Only stores the listener, because init has already put this view in the framework slot
		// through super. onTouch forwards to it any event that neither icon area consumed.
		touchListener = l;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener f) {
		// Stored rather than installed. onFocusChange calls it on every focus change, before it
		// updates the country label.
		focusChangeListener = f;
	}

	/**
	 * 当前View的构造器
	 * 
	 * @param context
	 */
	public CleanableEditText(Context context) {
		super(context);
		init();
	}

	/**
	 * 当前View的构造器
	 * 
	 * @param context
	 * @param attrs
	 */
	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CleanableEditText);
		// Read before init runs, because init may call showCountryCode, which returns early when
		// this flag is set. The one-argument constructor keeps the default of false.
		this.neverShowCountryCodeArea = typedArray.getBoolean(R.styleable.CleanableEditText_nevershowcountrycode,false);
		typedArray.recycle();
		init();
	}

	/**
	 * 当前View的构造器
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public CleanableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CleanableEditText);

		this.neverShowCountryCodeArea = typedArray.getBoolean(R.styleable.CleanableEditText_nevershowcountrycode,false);
		typedArray.recycle();
		init();
	}

	// 初始化操作
	private void init() {
		// 获取图标drawable
		clearIcon = getCompoundDrawables()[2];
		// If the layout gave no right drawable, a built-in close drawable is used; API 21 and
		// above get the ripple variant.
		if (clearIcon == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				clearIcon = getResources().getDrawable(R.drawable.sdk_common_close_ripple);
			} else {
				clearIcon = getResources().getDrawable(R.drawable.sdk_common_close);
			}
		}
		// 实例化drawable
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

		countryCode = SdkUtils2.getCountryCode();
		// This is an exact equality test, so an input type that adds variation or flag bits to
		// TYPE_CLASS_PHONE does not match and gets no label here.
		if (getInputType() == InputType.TYPE_CLASS_PHONE) {
			showCountryCode();
		}
		// editText本身的onTouchEvent,我们必须要覆盖
		super.setOnTouchListener(this);
		// editText本身的setOnFocusChangeListener,我们必须要也需要覆盖
		super.setOnFocusChangeListener(this);
		// 在文字改变事件中加入自己的操作
		addTextChangedListener(this);
		// Every caller except setEnabled(false) passes true, so the clear icon normally stays in
		// place. The call also sets the trailing padding.
		setClearIconVisible(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		return;
	}

	// 触摸图标的事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The side decides which compound slot acts as the clear button and which acts as the
		// country area.
		if (!SdkUtils.isRtl(getContext())) {
			/**
			 * 本部分实现EdiText内部两个drawable的事件监听,根据x,y的坐标和图片的范围来判断
			 * 判断触摸点是否在水平范围内
			 */
			boolean isInnerWidth;

			//判断右
			if (getCompoundDrawables()[2] != null) {
				// Only the horizontal position is tested. For example, width 600, right padding 36
				// and icon width 48 put the area at x > 516. Only ACTION_UP acts; DOWN and MOVE
				// fall through to the forwarding step below.
				isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth()));
				if (isInnerWidth && event.getAction() == MotionEvent.ACTION_UP) {
					this.setText("");
					this.requestFocus();
					setClearIconVisible(true);
					// Non-phone fields lose the country label on clear, while phone fields keep
					// it.
					if (getInputType() != InputType.TYPE_CLASS_PHONE) {
						hideCountryCode();
					}

					// 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
					// EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
					// 竖直方向没有考虑
					if (listener != null)
						listener.onClear();
					// Returning true consumes the UP, so neither the forwarded listener nor the
					// EditText's own touch handling sees it.
					return true;
				}
			}

			if (getCompoundDrawables()[0] != null) {
				// The left slot holds the country label when it is shown, so its width bounds the
				// tappable area: x < paddingLeft + drawable width.
				isInnerWidth = (event.getX() < (getPaddingLeft() + getCompoundDrawables()[0].getIntrinsicWidth()));
				if (isInnerWidth && event.getAction() == MotionEvent.ACTION_UP) {

					// The callback is registered before the activity starts, so the selection
					// comes back to this view and redraws the label with the new code.
					SdkCountryListActivity.setCountrySelectListener(new SdkCountryListActivity.CountrySelectListener() {
						@Override
						public void onCountrySelected(String selectedCountry) {
							countryCode = selectedCountry;
							showCountryCode();
						}
					});
					Intent intent = new Intent();
					intent.setClass(getContext(), SdkCountryListActivity.class);
					// getActivity walks the ContextWrapper chain to find the Activity that hosts
					// this view.
					getActivity(this).startActivity(intent);
					if (listener != null)
						listener.onCountryAreaClick();

					return true;
				}
			}
		} else {
			//判断左
			if (getCompoundDrawables()[0] != null) {
				/**
				 * 判断触摸点是否在水平范围内
				 */
				boolean isInnerWidth = (event.getX() < (getPaddingLeft() + getCompoundDrawables()[0].getIntrinsicWidth()));
				
				// As in the LTR branch, only ACTION_UP inside the area clears the text.
				if (isInnerWidth && event.getAction() == MotionEvent.ACTION_UP) {
					// Mirrors the LTR clear action, with the clear icon in the left slot.
					this.setText("");
					this.requestFocus();
					setClearIconVisible(true);
					if (getInputType() != InputType.TYPE_CLASS_PHONE) {
						hideCountryCode();
					}

					// 当我们按下的位置在 EditText的宽度 - 图标到控件右边的间距 - 图标的宽度 和
					// EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，
					// 竖直方向没有考虑
					if (listener != null && event.getAction() == MotionEvent.ACTION_UP)
						listener.onClear();
					return true;
				}
			}

			if (getCompoundDrawables()[2] != null) {
				boolean isInnerWidth;
				// In RTL the country label occupies the right slot, so the area is measured from
				// the right edge.
				isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth()));

				if (isInnerWidth && event.getAction() == MotionEvent.ACTION_UP) {
					SdkCountryListActivity.setCountrySelectListener(new SdkCountryListActivity.CountrySelectListener() {
						@Override
						public void onCountrySelected(String selectedCountry) {
							countryCode = selectedCountry;
							showCountryCode();
						}
					});
					Intent intent = new Intent();
					intent.setClass(getContext(), SdkCountryListActivity.class);
					getActivity(this).startActivity(intent);
					if (listener != null)
						listener.onCountryAreaClick();

					return true;
				}
			}


		}

		// Reached only when neither icon area consumed the event. Returning false lets the
		// EditText handle the touch normally.
		if (touchListener != null) {
			return touchListener.onTouch(v, event);
		}
		return false;
	}

	/**
	 * 焦点变化时显示清除图标，失去焦点时根据内容是否为手机号显示或隐藏国家代码
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		SdkUtils.logDebug("onFocusChange:","Text:" + this.getText().toString() + "hasFocus:" + hasFocus);
		setClearIconVisible(true);
		if (focusChangeListener != null) {
			focusChangeListener.onFocusChange(v, hasFocus);
		}

		// On losing focus with non-empty text, the label follows whether the trimmed text passes
		// SdkUtils.isPhoneNumber. Empty text leaves the label as it is.
		if(!hasFocus && getText() != null && !TextUtils.isEmpty(getText())){
			if(SdkUtils.isPhoneNumber(getText().toString().trim())){
				// Skips rebuilding the bitmap when the label is already shown.
				if(!countryCodeShown){
					showCountryCode();
				}
			}else{
				hideCountryCode();
			}
		}
	}

	/**
	 * 显示国家代码，并未判断当前输入框是否是phone输入状态
	 */
	public void showCountryCode(){
		// This flag overrides every caller, including setCountryCode and a selection made in the
		// country list.
		if(neverShowCountryCodeArea){
			return;
		}
		// A fresh bitmap is drawn from the current countryCode on each call.
		Drawable drawable = createCountryCodeDrawable(countryCode);
		countryCodeShown = true;
		if(!SdkUtils.isRtl(getContext())) {

			// Replaces only the leading slot and keeps the other three drawables.
			this.setCompoundDrawables(drawable, this.getCompoundDrawables()[1],
					this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);

		}else {

			this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
					drawable, this.getCompoundDrawables()[3]);
		}
	}

	/**
	 * 隐藏国家代码区域
	 */
	public void hideCountryCode(){

		// Acts only if the label was shown, so a slot that never held the label is not cleared.
		if(countryCodeShown){
			countryCodeShown = false;
			if(SdkUtils.isRtl(getContext())) {
				this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1],
						null, this.getCompoundDrawables()[3]);
			}else {
				this.setCompoundDrawables(null, this.getCompoundDrawables()[1],
						this.getCompoundDrawables()[2], this.getCompoundDrawables()[3]);
			}
		}

	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (isFocused()) {
			setClearIconVisible(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 设置清除图标的显示与隐藏
	 * 
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		// For non-phone input, hiding marks the label as not shown, so getCountryCode returns an
		// empty string afterward.
		if(!visible) {
			if (getInputType() != InputType.TYPE_CLASS_PHONE){
				countryCodeShown = false;
			}
		}

		boolean wasVisible;
		// The test only checks whether the trailing slot is non-null, not whether it holds
		// clearIcon.
		if(!SdkUtils.isRtl(getContext()))
			wasVisible = (getCompoundDrawables()[2] != null);
		else
			wasVisible = (getCompoundDrawables()[0] != null);

		// Acts only on a change, so repeated calls with true do nothing once the trailing slot is
		// filled.
		if (visible != wasVisible) {
			Drawable icon = visible ? clearIcon : null;

			if(!SdkUtils.isRtl(getContext())) {
				// The trailing padding is fixed at 12dp, and the other three sides keep their
				// values.
				setPadding(
						getPaddingLeft(),
						getPaddingTop(),
						ImageHelper.dip2px(12,SdkUtils.getAppContext()),
						getPaddingBottom()
				);
				// While toggling, non-phone input also drops whatever is in the leading slot;
				// phone input keeps its country label.
				setCompoundDrawables(
						(getInputType() == InputType.TYPE_CLASS_PHONE) ? getCompoundDrawables()[0] : null,
						getCompoundDrawables()[1],
						icon,
						getCompoundDrawables()[3]
				);
			}else{
				setPadding(
						ImageHelper.dip2px(12,SdkUtils.getAppContext()),
						getPaddingTop(),
						getPaddingRight(),
						getPaddingBottom()
				);
				setCompoundDrawables(
						icon,
						getCompoundDrawables()[1],
						(getInputType() == InputType.TYPE_CLASS_PHONE) ? getCompoundDrawables()[2] : null,
						getCompoundDrawables()[3]
				);
			}

			invalidate();
		}
	}

	public Drawable createCountryCodeDrawable(String countryCode){

		float textSize = this.getTextSize();
		// The label font size is the view's text size passed through dip2pxFloat; it sets the
		// bitmap height and the text width.
		textSize = ImageHelper.dip2pxFloat(textSize,SdkUtils.getAppContext());
		SdkUtils.logInfo("","地区码字体大小:" + textSize);
		Drawable iconDrawable;
		if(!SdkUtils.isRtl(getContext())){
			// The trailing slot, normally the clear icon, supplies the extra width and the base
			// height.
			iconDrawable = this.getCompoundDrawables()[2];
		}else{
			iconDrawable = this.getCompoundDrawables()[0];
		}
		int paddingLR = iconDrawable==null?20:iconDrawable.getIntrinsicWidth();
		// The cast applies to textSize before the multiplication. For example, size 40 and "+86"
		// give 120, plus a 48px icon, plus 12dp (36px at density 3), for a width of 204.
		int drawableWidth = (int)textSize*(countryCode.length()) + paddingLR + ImageHelper.dip2px(12,SdkUtils.getAppContext());
		int drawableHeight = iconDrawable == null ? getHeight() : iconDrawable.getIntrinsicHeight(); //两侧自动填充
		// The height is the icon height, or the view height if there is no icon, plus one text
		// size.
		drawableHeight = (int) (drawableHeight + textSize);

		Bitmap bitmap = Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(getResources().getColor(R.color.sdk_color_font_text_primary));
		paint.setTextLocale(getTextLocale());

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();

		float length = fontMetrics.bottom - fontMetrics.top;
		float top = length / 2 - fontMetrics.bottom; // 基线中间点的y轴计算公式
		// (bottom - top)/2 - bottom is the offset from the text box center to the baseline. Adding
		// half the bitmap height centers the text vertically.
		float baseLineY = top + drawableHeight/2 ; // 基线中间点的y轴计算公式

		String txtShow;
		if (!SdkUtils.isRtl(getContext()))
			txtShow = countryCode + "  >";
		else {
			// RTL moves a leading "+" to the end and puts the chevron first, so "+86" is drawn as
			// "<  86+".
			String realCountryCode = countryCode;
			if(countryCode.startsWith("+")){
				realCountryCode = countryCode.substring(countryCode.indexOf("+") + 1);

			}
			txtShow = "<  " + realCountryCode + "+";
		}

		// With Align.CENTER, an x of half the bitmap width centers the text horizontally.
		canvas.drawText(txtShow, drawableWidth / 2, baseLineY, paint);
		canvas.save();

		Drawable result = new BitmapDrawable(bitmap);
		// Bounds must be set because setCompoundDrawables does not set them itself; they match the
		// bitmap's size.
		result.setBounds(0, 0, result.getMinimumWidth(), result.getMinimumHeight());
		return result;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
		// Shows the label at once unless neverShowCountryCodeArea is set.
		showCountryCode();
	}

	public String getCountryCode() {
		// Returns an empty string whenever the label is hidden, whatever code is stored.
		if(!countryCodeShown){
			return "";
		}

		return countryCode;
	}

	public static Activity getActivity(View view) {
		Context context = view.getContext();
		// Unwraps ContextWrapper layers until it finds an Activity, and returns null if the chain
		// holds none.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public void setNeverShowCountryCodeArea(boolean neverShowCountryCodeArea) {
		// Affects only later showCountryCode calls; a label already shown stays in place.
		this.neverShowCountryCodeArea = neverShowCountryCodeArea;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if(!enabled){
			// Disabling removes the clear icon. Re-enabling does not add it back here; the next
			// focus change, or a text change while focused, does.
			setClearIconVisible(false);
		}
	}
}
