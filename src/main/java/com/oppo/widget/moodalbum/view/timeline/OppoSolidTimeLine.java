/*
 * Draws a timeline strip: a fixed timeline bitmap and its background, a date-and-time caption, and
 * a circle bitmap rotated by an accumulated angle. Callers drive it in two ways. updateDgree spins
 * the circle and, on state 0, resets the angle and refreshes the caption to the current time.
 * updateTime sets the caption directly. The three bitmaps are decoded at construction, recycled on
 * detach and decoded again on the next attach, while all pixel offsets come from dimension
 * resources read once in the constructor.
 */
package com.oppo.widget.moodalbum.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.oppo.widget.moodalbum.R;

public class OppoSolidTimeLine extends View {

    /**
     * Pixel offsets for each drawn element, truncated to int from dimension resources in the
     * constructor.
     */
    private final int TIME_LINE_X_OFFSET;
    private final int TIME_LINE_YEAR_X_OFFSET;
    private final int TIME_LINE_HOUR_X_OFFSET;
    private final int TIME_LINE_BG_X_OFFSET;
    private final int TIME_LINE_BG_Y_OFFSET;
    private final int TIME_LINE_CIRCLE_X_OFFSET;
    private final int TIME_LINE_CIRCLE_Y_OFFSET;
    private final int TIME_LINE_TEXT_YEAR_Y_OFFSET;
    private final int TIME_LINE_TEXT_HOUR_Y_OFFSET;

    private Context mContext;
    private String mDate;
    private Paint mPaint;

    /**
     * Circle rotation in degrees; 10 is the rest angle that updateDgree restores on state 0.
     */
    private float mDegree = 10;

    private Bitmap mTimeLineBitmap;
    private Bitmap mTimeBg;
    private Bitmap mCircleBitmap;

    private Paint mTimeYearTextPaint;
    private Paint mTimeHourTextPaint;
    private float mDensity;

    /**
     * The circle bitmap's size, used for the rotation pivot and refreshed whenever the bitmaps are
     * decoded.
     */
    private int mWidth;
    private int mHeight;

    public OppoSolidTimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoSolidTimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Decoding does not depend on the offsets read below, so it can run first.
        init(context);
        TIME_LINE_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_offset_x);
        TIME_LINE_YEAR_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_year_x_offset);
        TIME_LINE_HOUR_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_hour_x_offset);
        TIME_LINE_BG_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_bg_offset_x);
        TIME_LINE_BG_Y_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_bg_offset_y);
        TIME_LINE_CIRCLE_X_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_circle_x_offset);
        TIME_LINE_CIRCLE_Y_OFFSET = (int) context.getResources().getDimension(
                R.dimen.timeline_circle_y_offset);
        TIME_LINE_TEXT_YEAR_Y_OFFSET = (int) context.getResources()
                .getDimension(R.dimen.timeline_solid_text_offset_y);
        TIME_LINE_TEXT_HOUR_Y_OFFSET = (int) context.getResources()
                .getDimension(R.dimen.timeline_solid_text_h_offset_y);

        mTimeYearTextPaint = new Paint();
        mTimeHourTextPaint = new Paint();
        // Text sizes are resource integers scaled by density; for example, 14 at density 3.0 gives
        // a 42-pixel size.
        mTimeYearTextPaint.setTextSize(getResources().getInteger(
                R.integer.oppo_year_text_size)
                * mDensity);
        mTimeYearTextPaint.setColor(getResources().getColor(
                R.color.oppo_time_line_text_color));

        mTimeHourTextPaint.setColor(getResources().getColor(
                R.color.oppo_time_line_text_color));
        mTimeHourTextPaint.setTextSize(getResources().getInteger(
                R.integer.oppo_hour_text_size)
                * mDensity);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
    }

    /**
     * Decodes all three bitmaps together, which is why onAttachedToWindow can test only the circle
     * to find out whether the set was recycled.
     */
    private void init(Context context) {
        mTimeLineBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.solid_time_line);
        mTimeBg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.time_line_bg);
        mCircleBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.circle);
        mWidth = mCircleBitmap.getWidth();
        mHeight = mCircleBitmap.getHeight();
    }

    /**
     * In the exp region with no system date format set, holdOldStr rebuilds the date part of the
     * formatted string and keeps its time tail. Otherwise the pattern is formatted as it is.
     */
    private CharSequence getCurrentDateWithMinute(Context context) {
        String stringDate = OppoExpHelper.getCurrentDateWithMinuteNew(mContext);
        CharSequence mString;

        if (OppoExpHelper.isExp() && OppoExpHelper.isRegional(mContext)) {
            String OldStr = DateFormat.format(stringDate, System.currentTimeMillis()).toString();
            mString = OppoExpHelper.holdOldStr(context, System.currentTimeMillis(), OldStr);
        } else {
            mString = DateFormat.format(stringDate, System.currentTimeMillis());
        }
        return mString;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached again after a detach, which recycled the bitmaps
        if (mCircleBitmap == null) {
            init(mContext);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }

    /**
     * Each field is set to null after recycling, so a repeated call does nothing and a later
     * attach sees the bitmaps as gone.
     */
    private void recycleBitmap() {
        if (mTimeLineBitmap != null) {
            mTimeLineBitmap.recycle();
            mTimeLineBitmap = null;
        }
        if (mTimeBg != null) {
            mTimeBg.recycle();
            mTimeBg = null;
        }
        if (mCircleBitmap != null) {
            mCircleBitmap.recycle();
            mCircleBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The static layers and the caption are drawn first, so the rotated circle lands on top of
        // them.
        drawTimeLineSolidBitmap(canvas);

        // 绘制图片
        canvas.save();
        // The filter adds anti-aliasing and bitmap filtering for this draw only; the restore below
        // undoes it along with the translate.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // 创建一个默认的图形变换对象
        Matrix matrix = new Matrix();
        // Rotates about the circle's centre, found by halving its size with integer division,
        // before the canvas translate moves it to its offset.
        matrix.preRotate(mDegree, mWidth / 2, mHeight / 2);
        canvas.translate(TIME_LINE_CIRCLE_X_OFFSET, TIME_LINE_CIRCLE_Y_OFFSET);
        canvas.drawBitmap(mCircleBitmap, matrix, mPaint);
        canvas.restore();
    }

    void updateDgree(float offset, int state) {
        // Each 390 units of offset is one full turn in the opposite direction: an offset of 39
        // subtracts 36 degrees, and an offset of -195 adds 180.
        mDegree += (-offset / 390) * 360;
        // Only state 0 resets and redraws here; other states just accumulate the angle until
        // something else invalidates the view.
        if (state == 0) {
            mDegree = 10;
            if (mContext != null) {
                mDate = (String) getCurrentDateWithMinute(mContext);
            } else {
                mDate = "                ";
            }
            invalidate();
        }
    }

    /**
     * The caption is drawn only if the string has exactly 16 characters.
     */
    void updateTime(String date) {
        mDate = date;
        invalidate();
    }

    void drawTimeLineSolidBitmap(Canvas canvas) {
        canvas.drawBitmap(mTimeLineBitmap, TIME_LINE_X_OFFSET, 0, null);
        canvas.drawBitmap(mTimeBg, TIME_LINE_BG_X_OFFSET, TIME_LINE_BG_Y_OFFSET, null);

        String yString = "", hString = "", hourString = "";
        // Relies on the layout of the 16-character patterns: the date in positions 0 to 9, a space
        // at 10, the time in 11 to 15, and the hour in 11 and 12.
        if (mDate != null && mDate.length() == 16) {
            yString = mDate.substring(0, 10);
            hString = mDate.substring(11);
            hourString = mDate.substring(11, 13);

            int hour = Integer.parseInt(hourString);
            String strTimeFormat = Settings.System.getString(mContext.getContentResolver(),
                    Settings.System.TIME_12_24);
            // In the exp region with the 12-hour setting, hours above 12 drop by 12 and are
            // re-padded, so 15:30 becomes 03:30. Hours up to 12 are kept, and no AM or PM is
            // added.
            if (OppoExpHelper.isExp() && "12".equals(strTimeFormat)) {
                if (hour > 12) {
                    hour = hour - 12;
                    if (hour < 10) {
                        hString = "0" + hour + mDate.substring(13);
                    } else {
                        hString = hour + mDate.substring(13);
                    }
                }
            } else {
                // In all other cases, only an hour of 24 is rewritten, and it is shown as 00.
                if (hour == 24) {
                    hString = "00" + mDate.substring(13);
                }
            }

            // Only the date part gets the locale's separator; the time keeps its colon.
            yString = OppoExpHelper.checkOldStr(mContext, yString).toString();
            canvas.drawText(yString, TIME_LINE_YEAR_X_OFFSET, TIME_LINE_TEXT_YEAR_Y_OFFSET,
                    mTimeYearTextPaint);
            canvas.drawText(hString, TIME_LINE_HOUR_X_OFFSET, TIME_LINE_TEXT_HOUR_Y_OFFSET,
                    mTimeHourTextPaint);
        }
    }

}
