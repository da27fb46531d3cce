/*
 * Feeds an activity's touches to gesture and scale detectors, records text views to mask, and
 * passes capture and stop requests to the UxCamCore singleton. Both detectors are built on the
 * first touch after TouchListenerRegistry has a listener, so touches before that are ignored.
 * updateCapture sets the capture flag, fills CaptureState.maskedFields from the view tree, and
 * only then attaches the activity.
 */
package com.uxcam.session;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.uxcam.UxCamCore;
import com.uxcam.gesture.TouchListenerRegistry;
import com.uxcam.log.Logger;
import com.uxcam.model.SdkConfig;
import com.uxcam.screenshot.CaptureState;
import com.uxcam.tracking.EventCategory;
import com.uxcam.tracking.MaskedField;

import java.lang.ref.WeakReference;

public class ActivityData {
    private static final String tag = "f";
    private Activity activity;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Each detector is created at most once and uses the registry's listener for gesture,
     * double-tap and scale callbacks. The event that triggers creation is passed to the new
     * detector right away, so it is not dropped.
     */
    public void dispatchTouchEvent(MotionEvent motionEvent) {
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(motionEvent);
        } else if (TouchListenerRegistry.instance().listener() != null) {
            this.gestureDetector = new GestureDetector(EventCategory.context, TouchListenerRegistry.instance().listener());
            this.gestureDetector.setOnDoubleTapListener(TouchListenerRegistry.instance().listener());
            this.gestureDetector.onTouchEvent(motionEvent);
        }
        if (this.scaleGestureDetector != null) {
            // Errors from the scale detector are logged and not passed on to the caller.
            try {
                this.scaleGestureDetector.onTouchEvent(motionEvent);
            } catch (Exception e) {
                Logger.forTag("UXCamActivityData -> dispatchTouchEvent").warn(e);
            }
        } else if (TouchListenerRegistry.instance().listener() != null) {
            this.scaleGestureDetector = new ScaleGestureDetector(EventCategory.context, TouchListenerRegistry.instance().listener());
            this.scaleGestureDetector.onTouchEvent(motionEvent);
        }
    }

    /**
     * The info message is logged only after the stop call returns without throwing; any exception
     * is logged as a warning.
     */
    public void stopServices() {
        try {
            UxCamCore.getInstance().stopServices(EventCategory.context);
            Logger.forTag(tag).info("Stopping all uxcam services");
        } catch (Exception e) {
            Logger.forTag(tag).warn(e);
        }
    }

    public ActivityData(Activity activity) {
        this.activity = activity;
    }

    /**
     * Walks the tree depth-first, checking only views that are not ViewGroups. A TextView whose
     * input type is 128 or 129 gets an enabled MaskedField, and so does each EditText once
     * SdkConfig.started is true. Each MaskedField holds only a weak reference, so it does not keep
     * the view alive.
     */
    void maskTextFields(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof ViewGroup) {
                maskTextFields((ViewGroup) childAt);
            } else if (childAt != null) {
                MaskedField maskedField;
                if (childAt instanceof TextView) {
                    int inputType = ((TextView) childAt).getInputType();
                    if (inputType == 128 || inputType == 129) {
                        maskedField = new MaskedField();
                        maskedField.setView(new WeakReference(childAt));
                        maskedField.setEnabled(true);
                        CaptureState.maskedFields.add(maskedField);
                    }
                }
                if ((childAt instanceof EditText) && SdkConfig.started) {
                    maskedField = new MaskedField();
                    maskedField.setView(new WeakReference(childAt));
                    maskedField.setEnabled(true);
                    CaptureState.maskedFields.add(maskedField);
                }
            }
        }
    }

    public void updateCapture(boolean captureFlag) {
        try {
            if (this.activity != null) {
                UxCamCore.getInstance().setCaptureFlag(captureFlag);
                // The walk starts from getRootView, so it covers the whole hierarchy containing
                // the found view. Fields are recorded before the activity is attached.
                maskTextFields((ViewGroup) this.activity.findViewById(16908290).getRootView());
                UxCamCore.getInstance().attachActivity(this.activity);
            }
        } catch (Exception e) {
        }
    }
}
