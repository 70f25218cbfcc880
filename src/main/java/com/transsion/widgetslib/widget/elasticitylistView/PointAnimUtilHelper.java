/*
 * Animates three dots laid out in a vertical column beside a center point. The constructor loads
 * dot size and spacing. setLayoutDir and setCetnerPosition must be called before
 * initCirclePosition builds the dots into the caller's list. start then stamps the clock and calls
 * update. Each update call moves only the first two dots for the elapsed time and invalidates the
 * target view so it redraws them; the list is shared, so the view sees the moved points directly.
 */
package com.transsion.widgetslib.widget.elasticitylistView;

import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.transsion.widgetslib.R;
import com.transsion.widgetslib.util.Point;

import java.util.ArrayList;

public class PointAnimUtilHelper {
    /**
     * Static, so every new helper overwrites the dot size values that all instances read.
     */
    public static float CIRCLE_RADIU;
    public static int CIRCLE_SPACING;
    public static int POINT_OFFSET;
    private final View mTargetView;
    private final Interpolator mInterpolator;
    private boolean mSelected = false;
    private int mLayoutDir;
    //动画开始时间
    private long mStartTime;
    //动画持续时间
    private int mDuration = 300;

    //list中间位置
    private int mCenterX;
    private int mCenterY;
    //圆点集合
    private ArrayList<Point> mPoints;
    public static final int STATE_UNSELECTED = 1;
    public static final int STATE_CHANGING = 4;
    public int mState = STATE_UNSELECTED;


    public PointAnimUtilHelper(View view) {
        mTargetView = view;
        mInterpolator = new AccelerateInterpolator();
        Resources resource = mTargetView.getResources();
        CIRCLE_RADIU = resource.getDimension(R.dimen.os_overflowmenu_circle_radiu);
        CIRCLE_SPACING = (int) resource.getDimension(R.dimen.os_overflowmenu_circle_spacing);
        // Center-to-center distance of neighboring dots: the gap plus one diameter, e.g. radius 3
        // and spacing 6 give 12.
        POINT_OFFSET = (int) (CIRCLE_SPACING + 2 * CIRCLE_RADIU);
    }

    public void setLayoutDir(int layoutDir) {
        mLayoutDir = layoutDir;
    }

    public void setCetnerPosition(int centerX, int centerY) {
        mCenterX = centerX;
        mCenterY = centerY;
    }

    /**
     * Inserts at indices 0 to 2, so any existing entries shift behind the dots. The column sits
     * one offset right of center in LTR and one offset left otherwise, at y offsets -1, 0 and +1.
     */
    public void initCirclePosition(ArrayList circleList) {
        ArrayList<Point> points = circleList;
        if (mLayoutDir == View.LAYOUT_DIRECTION_LTR) {
            //初始化第一个圆起始位置坐标并添加到圆点位置集合
            int firstPointX = mCenterX + POINT_OFFSET;
            int firstPointY = mCenterY - POINT_OFFSET;
            Point firstPoint = new Point(firstPointX, firstPointY, CIRCLE_RADIU);

            //初始化第二个圆起始位置坐标并添加到圆点位置集合
            int secodPointX = firstPointX;
            int secondPointY = mCenterY;
            Point secondPoint = new Point(secodPointX, secondPointY, CIRCLE_RADIU);

            //初始化第三个圆起始位置坐标并添加到圆点位置集合
            int thirdPointX = firstPointX;
            int thirdPointY = mCenterY + POINT_OFFSET;
            Point thirPoint = new Point(thirdPointX, thirdPointY, CIRCLE_RADIU);

            points.add(0, firstPoint);
            points.add(1, secondPoint);
            points.add(2, thirPoint);

            //初始化第一、第二个圆的结束位置坐标
            firstPoint.setDestPos(firstPointX, firstPointY);
            secondPoint.setDestPos(secodPointX, secondPointY);

        } else {
            //初始化第一个圆起始位置坐标并添加到圆点位置集合
            int firstPointX = mCenterX - POINT_OFFSET;
            int firstPointY = mCenterY - POINT_OFFSET;
            Point firstPoint = new Point(firstPointX, firstPointY, CIRCLE_RADIU);


            //初始化第二个圆起始位置坐标并添加到圆点位置集合
            int secodPointX = firstPointX;
            int secondPointY = mCenterY;
            Point secondPoint = new Point(secodPointX, secondPointY, CIRCLE_RADIU);

            //初始化第三个圆起始位置坐标并添加到圆点位置集合
            int thirdPointX = firstPointX;
            int thirdPointY = mCenterY + POINT_OFFSET;
            Point thirPoint = new Point(thirdPointX, thirdPointY, CIRCLE_RADIU);

            points.add(0, firstPoint);
            points.add(1, secondPoint);
            points.add(2, thirPoint);

            //初始化第一、第二个圆的结束位置坐标
            firstPoint.setDestPos(firstPointX, firstPointY);
            secondPoint.setDestPos(secodPointX, secondPointY);

        }
        // The caller's list is kept by reference, so update writes positions into the same Point
        // objects the caller holds; update needs this to have run first.
        this.mPoints = circleList;
    }

    public void start(boolean selected, int dir) {
        mSelected = selected;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mState = STATE_CHANGING;
        update();
    }

    public void update() {
        //当前时间
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        //当前时间与起始时间差值
        float animtionTimeDifference = currentTime - mStartTime;
        //当前动画运行时间占其持续时间的百分比
        float animationRate = Math.min((animtionTimeDifference) / (1f * mDuration), 1f);
        //使用插值器算法计算在当前时间下对数值的影响
        float rate = mInterpolator.getInterpolation(animationRate);
        ////////////计算当前位置的坐标///////////
        if (mPoints.size() < 3) {
            return;
        }
        //获取第一、二个圆
        Point firstPoint = mPoints.get(0);
        Point secondPoint = mPoints.get(1);
        if (mLayoutDir == View.LAYOUT_DIRECTION_LTR) {
            if (mSelected) {
                // Selected moves from x1/y1 along a fixed path scaled by rate: the first dot one
                // offset left and one down, the second two offsets left and one down. At rate 1
                // with offset 12, the first ends 12 left and 12 down of x1/y1.
                firstPoint.x = (int) (firstPoint.x1 - POINT_OFFSET * rate);
                firstPoint.y = (int) (firstPoint.y1 + POINT_OFFSET * rate);
                secondPoint.x = (int) (secondPoint.x1 - POINT_OFFSET * 2 * rate);
                secondPoint.y = (int) (secondPoint.y1 + POINT_OFFSET * rate);
            } else {
                // Unselected closes a fraction rate of the remaining gap from the current position
                // to x1/y1 on each call, so the path depends on how often update runs. With x 100,
                // x1 140 and rate 0.25 the new x is 110, and rate 1 lands exactly on x1; the int
                // cast truncates.
                firstPoint.x = (int) (firstPoint.x + (firstPoint.x1 - firstPoint.x) * rate);
                firstPoint.y = (int) (firstPoint.y + (firstPoint.y1 - firstPoint.y) * rate);
                secondPoint.x = (int) (secondPoint.x + (secondPoint.x1 - secondPoint.x) * rate);
                secondPoint.y = (int) (secondPoint.y + (secondPoint.y1 - secondPoint.y) * rate);
            }
        } else {
            if (mSelected) {
                // Mirror of the LTR case: both dots move right instead of left by the same
                // amounts.
                firstPoint.x = (int) (firstPoint.x1 + POINT_OFFSET * rate);
                firstPoint.y = (int) (firstPoint.y1 + POINT_OFFSET * rate);
                secondPoint.x = (int) (secondPoint.x1 + POINT_OFFSET * 2 * rate);
                secondPoint.y = (int) (secondPoint.y1 + POINT_OFFSET * rate);
            } else {
                firstPoint.x = (int) (firstPoint.x + (firstPoint.x1 - firstPoint.x) * rate);
                firstPoint.y = (int) (firstPoint.y + (firstPoint.y1 - firstPoint.y) * rate);
                secondPoint.x = (int) (secondPoint.x + (secondPoint.x1 - secondPoint.x) * rate);
                secondPoint.y = (int) (secondPoint.y + (secondPoint.y1 - secondPoint.y) * rate);
            }
        }
        // Requests a redraw so the target view draws the dots at their new positions.
        mTargetView.invalidate();
    }
}
