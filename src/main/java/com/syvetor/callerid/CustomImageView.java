/*
 * Fills itself white and draws one CustomImage that the user drags with one finger, turns with two
 * and pinches to scale. setSticker replaces the image and places its centre at half the bitmap's
 * size, so the bitmap starts at the top-left corner. onTouchEvent hands every event to both
 * detectors, then moves or turns the image by the change since the previous event, kept in initX,
 * initY and preAngle. The pinch scale lives in scaleValue and is copied into the image.
 */
package com.syvetor.callerid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomImageView extends View {
    Context ctx ;
    Paint paint ;
    Bitmap frame ;
    public CustomImage selectedPhoto;
    public  Drawable themeDrawable;

    int selectedSticker = -1;

    public static boolean edited;
    public static int image_touched = -1;

    float initX;
    float initY;
    float scaleValue = 1.0f;

    boolean erase;

    public CustomImageView(Context context) {
        super(context);
        paint = new Paint();
        init(context);
    }

    ScaleGestureDetector mScaleDetector;
    GestureDetector.SimpleOnGestureListener myGestureListener;
    GestureDetector myGestureDetector;
    void init(Context context) {
        paint.setColor(Color.WHITE);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureListener());

        myGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        };
        myGestureDetector = new GestureDetector(context, myGestureListener);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        if (selectedPhoto != null)
            selectedPhoto.drawPhoto(canvas);


    }
    public void setSticker(Bitmap mySticker) {
        CustomImage customSticker = new CustomImage(mySticker, mySticker.getWidth() / 2,
                mySticker.getHeight()/2);

        selectedPhoto= customSticker;

        invalidate();
    }

    public void setFrame(Bitmap myframe) {
        // Call after layout: before it, getWidth and getHeight are 0 and createScaledBitmap
        // rejects a zero size.
        frame = Bitmap.createScaledBitmap(myframe, getWidth(), getHeight(), true);
        invalidate();
    }

    public Drawable getThemeDrawable() {
        return themeDrawable;
    }
    float preAngle ;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mScaleDetector.onTouchEvent(event);
        myGestureDetector.onTouchEvent(event);

        // getAction is compared whole, so pointer-down and pointer-up events match no case and go
        // to super.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                initX = event.getX();
                initY = event.getY();
                invalidate();

                // Returning true claims the gesture, so the following move and up events come
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:

                    if (event.getPointerCount() < 2) {
                        // Moves by the change since the last event: with initX at 100, a move to
                        // 108 shifts cx by 8, then initX becomes 108. selectedPhoto must be set
                        // first.
                        selectedPhoto.displacePosition(event.getX() - initX, event.getY() - initY);
                    } else {
                        float newAngle = rotationAngle(event);

                        // preAngle changes only on two-finger moves, so the first such move
                        // compares with the angle left by the last gesture (0 at first). A jump
                        // over 20 degrees is dropped by setAngle, and later steps are small.
                        selectedPhoto.setAngle(newAngle - preAngle);


                        preAngle = newAngle;
                        rotationAngle(event);
                    }
                    invalidate();
                    initX = event.getX();
                    initY = event.getY();

                break;
            case MotionEvent.ACTION_UP:

                invalidate();
                break;


        }

        // call the original onTouchEvent()
        return super.onTouchEvent(event);
    }
    private float rotationAngle(MotionEvent event){
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        // Angle of the line from pointer 1 to pointer 0, from -180 to 180 degrees.
        return (float) Math.toDegrees(radians);
    }




private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor compounds across events and is clamped: 4.0 times 1.5 gives 6.0, which is
        // held at 5.0.
        scaleValue *= detector.getScaleFactor();
        // Don't let the object get too small or too large.
        scaleValue = Math.max(0.5f, Math.min(scaleValue, 5.0f));
        if (selectedPhoto != null)
            selectedPhoto.setScalefactor(scaleValue);
        invalidate();
        return true;
    }
}
}
