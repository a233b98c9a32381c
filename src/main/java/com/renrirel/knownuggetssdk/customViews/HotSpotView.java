/*
 * Draws closed polygons from lists of HotSpot points onto the view and reports whether a tap lands
 * inside them. onDraw rebuilds a single Path from every polygon list, strokes it with a fully
 * transparent paint, and turns the path into a Region clipped to the path's bounds. onTouchEvent
 * tests ACTION_DOWN coordinates against that Region and passes true or false to the
 * HotSpotCallback. region is only assigned in onDraw, so touches rely on the view having been
 * drawn at least once.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renrirel.knownuggetssdk.modelClasses.HotSpot;

import java.util.ArrayList;

import callbacks.HotSpotCallback;

public class HotSpotView extends View {

    private Paint paint;
    private Canvas canvas;
    private Path path;
    private Region region;
    /**
     * Each inner list is one polygon, with its vertices in the order the edges are drawn.
     */
    private ArrayList<ArrayList<HotSpot>> hotSpots = new ArrayList<>(); //stores all the polygon coordinates
    private boolean enabled;
    private HotSpotCallback clickListener;

    /**
     * Only the list reference is stored, so later changes the caller makes to it show up at the
     * next draw.
     */
    public HotSpotView(Context context, ArrayList<ArrayList<HotSpot>> hotSpots, boolean enabled, HotSpotCallback clickListener){
        super(context);
        this.hotSpots = hotSpots;
        this.enabled = enabled;
        this.clickListener = clickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("hotspotview", "draw called");

        if(this.paint != null){
            this.paint = null;
        }

        // A fresh Path on every draw keeps polygons from earlier frames from piling up in the
        // shape and the hit region.
        path = new Path();

        if(this.hotSpots != null){

            for (int i = 0; i < hotSpots.size(); i++){
                ArrayList<HotSpot> drawPoints = hotSpots.get(i);
                for (int j = 0; j < drawPoints.size(); j ++){
                    // The first vertex of each polygon starts a new subpath, later vertices add
                    // edges, and close() joins the last vertex back to the first.
                    if(j == 0){
                        path.moveTo(drawPoints.get(j).getX(), drawPoints.get(j).getY());
                    }else{
                        path.lineTo(drawPoints.get(j).getX(), drawPoints.get(j).getY());
                    }
                    Log.d("imageViewProp", "scaled x " + drawPoints.get(j).getX());
                    Log.d("imageViewProp", "scaled y " + drawPoints.get(j).getY());

                }
                path.close();
            }
        }

        if(this.paint != null){
            this.paint = null;
        }

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
        // setAlpha has to follow setColor because setColor also sets the alpha from Color.RED;
        // with alpha 0 the outline is invisible and the shapes act only as hit areas.
        paint.setAlpha(0);

        this.canvas = canvas;
        canvas.drawPath(path, paint);

        RectF rectF = new RectF();
        // The float bounds are cast to int for the clip rectangle, so 10.7 becomes 10 and 99.9
        // becomes 99.
        path.computeBounds(rectF, true);
        region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch event calls invalidate, which makes onDraw rebuild region. Returning true
        // keeps the view receiving the rest of the gesture.
        ArrayList<Point> arrPoints = new ArrayList<Point>();
        Point point = new Point();
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        arrPoints.add(point);
        invalidate();
        Log.d("hotspotview", "point: " + point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (region.contains(point.x, point.y)) {

                Log.d("hotspotview", "Touch IN");
                if(clickListener != null){
                    clickListener.onHotSpotClicked(true);
                }

            } else {

                Log.d("hotspotview", "Touch OUT");
                if(clickListener != null){
                    clickListener.onHotSpotClicked(false);
                }
            }
        }
        return true;
    }
}
