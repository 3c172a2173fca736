/*
 * Holds one bitmap placed by its centre (cx, cy), with a rotation in degrees and a uniform scale.
 * drawPhoto rotates and scales the canvas about that centre and draws the bitmap centred there. It
 * then restores the canvas so later drawing is unaffected. isTouched turns the touch point back by
 * the same angle and tests it against the scaled bitmap bounds, so hits match what is drawn.
 */
package com.syvetor.callerid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class CustomImage 
{
	
	private float angle, height, width;
	private Bitmap photo; 		 			 //Bitmap.
	float cx, cy;			
	private float scalefactor = 1.0f;							 //scale factor
	private Paint paint = new Paint();
	
	public CustomImage(Bitmap newphoto, float x, float y)
	{
		photo = newphoto;
		cx = x;
		cy = y;	
		paint.setAntiAlias(true);	
	}
	
	//draw the image
	void drawPhoto(Canvas canvas)
	{
		if(photo == null)
		{
			Log.d("Collage","photo null");

		}
		else
		{
			canvas.save();									
			canvas.rotate(angle,cx,cy);
			canvas.scale(scalefactor, scalefactor,cx,cy);			
			// Offsetting by half the size centres the bitmap: a 200-pixel-wide image at cx 100
			// starts at x 0.
			canvas.drawBitmap(photo,(float)(cx-photo.getWidth()*.5),(float)(cy-photo.getHeight()*.5),paint);			
			canvas.restore();
		}
		
	}
	
	boolean isTouched(float x,float y)
	{			
		return isPointInsideRectangle((int) x, (int) y);	
	}
	
	//displace image
	void displacePosition(float dx,float dy)
	{
		this.cx = cx + dx; 
		this.cy = cy + dy; 
	}	
	
	//getters-setters
	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public float getCx() {
		return cx;
	}

	public void setCx(float cx) {
		this.cx = cx;
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.cy = cy;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
	
	public float getScalefactor() {
		return scalefactor;
	}

	public void setScalefactor(float scalefactor) {
		this.scalefactor = scalefactor;
	}	

	public float getAngle() {
		return angle;
	}
	
	public void setAngle(float dAngle)
	{
		// Steps over 20 degrees are dropped: when the two-finger angle wraps from 170 to -170, the
		// step is -340 and is ignored instead of spinning the image.
		if (Math.abs(dAngle)>20.f)
			return;
		
		this.angle = this.angle + dAngle;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	//test whether a point lies inside a rectangle
	boolean isPointInsideRectangle(int x, int y)
	{
		// Rotates the point by -angle about the centre, into the unrotated frame of the image.
		double rotatedx = Math.cos(-angle * Math.PI / 180) * (x - cx) - Math.sin(-angle * Math.PI / 180) * (y - cy) + cx;
		double rotatedy = Math.sin(-angle * Math.PI / 180) * (x - cx) + Math.cos(-angle * Math.PI / 180)  * (y - cy) + cy;


		// Needs a non-null photo; the bounds grow with scalefactor.
		double rx1 = cx - photo.getWidth() * scalefactor/ 2 ;
        double rx2 =  cx + photo.getWidth() * scalefactor / 2;
		double ry1 = cy - photo.getHeight() * scalefactor / 2 ;
		double ry2 = cy + photo.getHeight()* scalefactor / 2;

		if ((rx1 <= rotatedx && rotatedx<=rx2) && ry1 <= rotatedy && rotatedy <= ry2) {
			return true;
		} else {
			return false;
		}
	}
}
