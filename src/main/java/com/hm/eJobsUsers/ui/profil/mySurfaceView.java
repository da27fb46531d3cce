/*
 * SurfaceView that draws a circular progress ring on its own canvas. It paints a grey full disc,
 * then a gradient wedge starting at the top that sweeps currentDrawValue times 360 degrees, then a
 * smaller disc in the background colour that hides the wedge centres. The constructors turn on
 * onDraw, and the geometry comes from the two dp-based constants rather than the view's measured
 * size. onDraw reads currentDrawValue each time it runs.
 */
package com.hm.eJobsUsers.ui.profil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.hm.eJobsUsers.config;

public class mySurfaceView extends SurfaceView {

	/**
	 * Pixel sizes computed once when the class loads: SURFACE_MAX bounds the circle and
	 * SURFACE_DELTA_TOP moves it down.
	 */
	public static final int SURFACE_MAX = (int)config.convertDpToPixel(100);
	public static final int SURFACE_DELTA_TOP = (int)config.convertDpToPixel(40);

    public mySurfaceView(Context context) {
        super(context);
        
        // SurfaceView skips onDraw by default; clearing this flag lets the canvas drawing run.
        this.setWillNotDraw(false);
    }

    public mySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
    }

    public mySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setWillNotDraw(false);
    }
    
    // fraction of the full circle to fill (0..1)
    public float currentDrawValue = 0f;
    
    @Override
    protected void onDraw(Canvas canvas) {

    	canvas.drawColor(Color.parseColor("#f2f2f2"));

        Paint paint;
        
    	paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(0xffe1e1e1);
        
        // Square bounds from (10, top+10) to (MAX-20, top+MAX-20), so the circle is MAX-30 pixels
        // across; useCenter true makes filled wedges.
        canvas.drawArc(new RectF(10, SURFACE_DELTA_TOP + 10, SURFACE_MAX -20, SURFACE_DELTA_TOP + SURFACE_MAX - 20), -90,360,true, paint);
        
        
        paint = new Paint();        
        paint.setAntiAlias(true);
        
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        
        int[] gradientColors = new int[2];
        gradientColors[0] = android.graphics.Color.parseColor("#d55636");
        gradientColors[1] = android.graphics.Color.parseColor("#4d2d64");
        
        // Vertical gradient from the first colour at y 0 to the second at SURFACE_MAX, clamped
        // beyond that; this is the shader set on the progress wedge.
        Shader mShader = new LinearGradient(0, 0, 0, SURFACE_MAX,android.graphics.Color.parseColor("#d55636"), android.graphics.Color.parseColor("#4d2d64"),  Shader.TileMode.CLAMP);
       
        SweepGradient gradient = new SweepGradient(SURFACE_MAX / 2, SURFACE_MAX / 2, gradientColors, null);
        paint.setShader(mShader);
        
        // The sweep starts at -90 degrees, straight up, and runs clockwise. For example, 0.25
        // gives a 90 degree wedge ending at the right, and values of 1 or more fill the whole
        // circle.
        canvas.drawArc(new RectF(10, SURFACE_DELTA_TOP + 10 , SURFACE_MAX -20, SURFACE_DELTA_TOP + SURFACE_MAX - 20),-90,currentDrawValue * 360,true, paint);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(0xfff2f2f2);
        
        RectF scaledRect = new RectF(10, SURFACE_DELTA_TOP + 10, SURFACE_MAX -20, SURFACE_DELTA_TOP + SURFACE_MAX - 20);
        // Shrinking the same bounds to 85% around their centre and filling them with the
        // background colour covers the middle of the wedge, leaving a ring about 7.5% of the
        // diameter wide on each side.
        scale(scaledRect, 0.85f);
        canvas.drawArc(scaledRect,-90, 360,true, paint);
       	
    }
    
    /**
     * Scales the rectangle about its centre, in place; a factor below 1 makes the deltas negative.
     * Example: a rect 100 wide with 0.85 gives a widthPlus of -7.5, so left moves in by 7.5, right
     * moves in by 7.5, and the width becomes 85.
     */
    private void scale(RectF rect, float scale_factor) {
        float widthPlus = (rect.right - rect.left) * (scale_factor - 1) / 2;
        float heightPlus = (rect.bottom - rect.top) * (scale_factor - 1) / 2;

        rect.left = rect.left - widthPlus;
        rect.right = rect.right + widthPlus;
        rect.top = rect.top - heightPlus;
        rect.bottom = rect.bottom + heightPlus;
        
        
    }
}
