/*
 * A ScrollView that tells a listener when a touch gesture moved more than 20px vertically between
 * finger down and finger up, while the actual scrolling stays with ScrollView. The listener comes
 * from the extra constructors or from setListener; the XML constructor sets neither, so
 * setListener must be called before didScroll can fire.
 */
package com.hm.eJobsUsers.ui.profil.edit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	
	public interface listeners {
		
		public void didScroll();
	}
	
	private listeners Listener = null;
	Activity act = null;
	public CustomScrollView(Context context, listeners listener, Activity fragmentActivity, float initialYp) {
		super(context);
		Listener = listener;
		act = fragmentActivity;
		initialY = initialYp;
	}
	
	public CustomScrollView(Context context, AttributeSet attrs, listeners listener, Activity fragmentActivity, float initialYp) {
		super(context, attrs);
		Listener = listener;
		act = fragmentActivity;
		initialY = initialYp;
	}
	
	public CustomScrollView(Context context, AttributeSet attrs, int defStyle, listeners listener, Activity fragmentActivity, float initialYp ) {
		super(context, attrs, defStyle);
		Listener = listener;
		act = fragmentActivity;
		initialY = initialYp;
	}
	
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Field initializers run before constructor bodies, so an initialYp passed to a constructor
	 * replaces this 0.
	 */
	float initialY = 0;
	
	public void setListener(listeners listener, Activity fragmentActivity)
	{
		Listener = listener;
		act = fragmentActivity;
	}

	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

   @Override
   public boolean onTouchEvent(MotionEvent ev) {
       float currentY = 0;
	   // Example: down at y=100 and up at y=130 gives a distance of 30 and fires didScroll; up at
	   // y=85 gives 15 and does not.
	   if (ev.getAction() == MotionEvent.ACTION_UP)
       {
           currentY = ev.getY();
           float dist = currentY - initialY;
           if(dist < 0) dist = dist * -1.0f;

           // a vertical drag of more than 20px counts as a scroll
           if(dist > 20)
           {
        	   if(Listener != null)
        		   Listener.didScroll();
        		   
           }
       }
       else if(ev.getAction() == MotionEvent.ACTION_DOWN) {
           initialY = ev.getY();
       }
       return super.onTouchEvent(ev);
   }

}
