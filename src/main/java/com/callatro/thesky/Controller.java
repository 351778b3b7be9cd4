/*
 * Turns touch and tap input into model calls. On each run it advances the model by the seconds
 * elapsed since the previous run.
 */
package com.callatro.thesky;

import android.os.SystemClock;
import android.view.MotionEvent;

public class Controller implements Runnable {

    public static final int FPS = 30;

    private Model model;
    private float previousX;
    private long lastTimestamp;

    public Controller(Model model) {
        this.model = model;
    }
    
    public void onTouchEvent(MotionEvent event){
        final float x = event.getX();
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            //Drag (actually it's more a scroll then a drag)
            final float deltaX = x - previousX;
            model.screenDragged(deltaX);
        }
        // Saved on every action, so ACTION_DOWN sets the baseline and the first move reports only
        // the distance from the touch point.
        previousX = x;
    }

    public void run() {
        final long timestamp = SystemClock.uptimeMillis();
        final long timeDelta = timestamp - lastTimestamp;
        // Zero until a timestamp exists; otherwise 33 ms becomes 0.033 s. onResume resets the
        // timestamp so time spent paused is not counted.
        final float delta = lastTimestamp > 0 ? timeDelta / 1000f : 0;
        lastTimestamp = timestamp;
        update(delta);
    }

    public void update(float delta) {
        model.update(delta);
    }

    public void onResume() {
        lastTimestamp = SystemClock.uptimeMillis();
    }

    public void onTapEvent() {
        model.userTapped();
    }

}
