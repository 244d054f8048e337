/*
 * FrameLayout that shows one adapter-supplied page at a time and turns pages with a curling-corner
 * effect, driven by touch or by setCurrentIndex. dispatchTouchEvent picks the peeled corner from
 * where a drag starts, loads the neighbouring page into frontView/backView and moves touchPoint
 * with the finger. On release it either starts a Scroller animation or snaps back to rest. Each
 * frame, dispatchDraw recomputes the fold from touchPoint and the corner, drawChild paints the
 * current page outside the curl and the next page inside it, and the flap and its shadows go on
 * top. computeScroll feeds the Scroller into touchPoint and, when the animation ends, steps
 * currentIndex and reports it; the drawing methods share clipPath, areaPath and touchDegrees, so
 * they depend on that order within a frame.
 */
package com.dravanix.xuehanzi.app.HappyEnglish;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;

public class PageWidget extends FrameLayout
{
  /**
   * Rotation in degrees for the fold shadows. drawNextPage sets it from the two control points,
   * and drawBackPage reuses it later in the same frame.
   */
  float touchDegrees;   
  /**
   * Distance from touchPoint to the peeled corner, set in calcBezierPoints. canFlip compares it
   * with screenWidth/8, and drawNextPage makes its shadow a quarter of it wide.
   */
  float touchDistance;  
  ColorMatrixColorFilter shadowFilter;
  /**
   * Gradient strips about 25 px wide that drawFoldShadow draws along the flap's edges: the
   * left/top pair for reversed corners, the right/bottom pair otherwise.
   */
  GradientDrawable cornerShadowLeft;
  GradientDrawable cornerShadowRight;
  GradientDrawable cornerShadowTop;
  GradientDrawable cornerShadowBottom;
  /**
   * Shadow along the fold line on the flap, drawn by drawBackPage; Left is used for reversed
   * corners, Right otherwise.
   */
  GradientDrawable frontShadowRight;
  GradientDrawable frontShadowLeft;
  /**
   * Shadow on the next page beside the fold, drawn by drawNextPage; Left is used for reversed
   * corners, Right otherwise.
   */
  GradientDrawable bgShadowRight;
  GradientDrawable bgShadowLeft;
  int[] bgColors;
  int[] cornerColors; 
  float[] mMatrixArray = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0f };
  Matrix matrix;
  Paint fillPaint;
  /**
   * True from the start of a flip animation until computeScroll sees the Scroller finish. While it
   * is true, calcBezierPoints skips its half-width clamp, so the fold can travel across the whole
   * widget.
   */
  private boolean isAnimating = false;  
  /**
   * Receives onPageTouch when an animation starts and onPageTurn when a drag loads a neighbouring
   * page. It receives onPageMove after a finished turn, a cancelled drag or a new adapter; it may
   * be null.
   */
  private PageFlipListener pageTurnListener;
  /**
   * Page view drawn outside the curl; drawChild tells it apart from other children with equals.
   */
  private View currentView = null;  
  /**
   * After a drag starts, frontView and backView hold the same view: drawChild paints it as the
   * next page and dispatchDraw paints it again as the folded flap. Both are hidden when the page
   * comes back to rest.
   */
  View frontView = null;
  View backView = null;
  /**
   * Moves touchPoint during a flip animation; computeScroll reads its position each frame.
   */
  Scroller scroller;  
  /**
   * Diagonal of the widget, set in onMeasure. It is the length of every shadow strip, so a strip
   * still spans the fold at any rotation.
   */
  float diagonal;
  /**
   * Outline of the curled corner. drawCurrentPage builds it each frame, and drawNextPage,
   * drawFoldShadow and drawBackPage reuse it as a clip.
   */
  private Path clipPath;
  /**
   * Scratch outline that each drawing method resets and rebuilds before clipping to it.
   */
  private Path areaPath; 

  /**
   * Widget size, taken from the first measure that has a width or from setScreen. Corner choice,
   * the flip threshold and move clamping all use it.
   */
  private int screenWidth = 0;  
  private int screenHeight = 0;  

  /**
   * Corner being peeled, either 0 or the widget's width/height. (0,0) with touchPoint at
   * (0.01,0.01) is the rest state, which gives a near-empty curl. setCurrentIndex sets ±30 only to
   * pick a direction.
   */
  private int cornerX = 0;  
  private int cornerY = 0;  



  /**
   * Point where the flap's second edge meets the top or bottom border, or bezierControl2 when that
   * point stays on screen; drawFoldShadow sets it.
   */
  PointF crossPoint;   

  /**
   * True when the peeled corner is bottom-left or top-right; it selects the mirrored shadow
   * drawables and offsets.
   */
  boolean isReversed;   

  /**
   * Current fold tip: the finger while dragging, the Scroller position while animating, and
   * (0.01,0.01) at rest.
   */
  PointF touchPoint = new PointF();   

  /**
   * Fold geometry, rebuilt by calcBezierPoints each frame. Start, Control and Vertex2 shape the
   * curve on the corner's horizontal edge; End, Control2 and Vertex4 shape the one on its vertical
   * edge; Vertex1 and Vertex3 are the midpoints of those curves.
   */
  PointF bezierStart = new PointF();    
  PointF bezierControl = new PointF();    
  PointF bezierVertex1 = new PointF();    
  PointF bezierVertex2 = new PointF();    
  PointF bezierEnd = new PointF();    
  PointF bezierControl2 = new PointF(); 
  PointF bezierVertex3 = new PointF();   
  PointF bezierVertex4 = new PointF();    
  
  /**
   * Supplies page views. Its getItem must return an ArrayList indexable by page position, which
   * dispatchTouchEvent checks before a drag.
   */
  BaseAdapter adapter = null;
  /**
   * Index of the page shown in currentView, or -1 when the adapter is empty.
   */
  int currentIndex = -1;
  private int pageCount = 0;

  /**
   * When true, touches reach only the children, and the widget neither starts nor tracks a curl.
   */
  public boolean isTouchLocked = false; 

  private long downTime = 0;  
  /**
   * Set on ACTION_DOWN and cleared once the neighbouring page is loaded or the finger lifts, so a
   * page is loaded at most once per gesture.
   */
  private boolean isDragging = false;  
  /**
   * Set when a drag starts on a side that has no further page; it keeps later move events from
   * moving the fold.
   */
  private boolean isBlocked = false;  
  /**
   * X of ACTION_DOWN. On release, the finger must end past it, away from the peeled side, for the
   * flip to finish.
   */
  private float downX = 0;
  float middleX;
  float middleY;
  
  /**
   * Far end of the second shadow area in drawFoldShadow.
   */
  PointF tempEnd = new PointF();
 
  /**
   * Widget corners, set in onMeasure and used to intersect the flap edge with the top or bottom
   * border.
   */
  PointF topLeft = new PointF();
  PointF topRight = new PointF();
  PointF bottomLeft = new PointF();
  PointF bottomRight = new PointF();
  
  public PageWidget(Context context)
  {
    super(context);
    this.initView();
  }

  public PageWidget(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.initView();
  }
 
  /**
   * Starts a Scroller run that carries touchPoint to the opposite vertical edge, one pixel in, at
   * the corner's own top or bottom. Example: in 800x1200 with corner (800,1200) and touch
   * (500,900), the offsets are (-499,299), ending at (1,1199). Only the sign of cornerX matters,
   * so setCurrentIndex's ±30 picks the direction.
   */
  private void startAnimation(int duration)
  {
	if(pageTurnListener!=null){
		pageTurnListener.onPageTouch(null);
	}
    int offsetX = cornerX > 0 ? (int) (1.0f-touchPoint.x) : (int) (screenWidth-touchPoint.x-1.0f);
    int offsetY = cornerY > 0 ? (int) (screenHeight-touchPoint.y-1.0f) : (int) (1.0f-touchPoint.y);
    this.scroller.startScroll((int)touchPoint.x, (int)touchPoint.y, offsetX, offsetY, duration);
  }   
  /**
   * Draws the shadow the folded flap casts on the current page as two clipped gradient strips, one
   * along each flap edge. Each area is a quadrilateral that starts at a point 35.35 px from
   * touchPoint and passes through the touch point and that edge's control point. The XOR with
   * clipPath keeps the shadow on the uncurled page. The reversed and normal branches differ in
   * signs, drawables and strip offsets.
   */
  private void drawFoldShadow(Canvas canvas){
	    double rad;
	  if(this.isReversed){
		   rad=0.25*Math.PI-Math.atan2(bezierControl.y-touchPoint.y,touchPoint.x-bezierControl.x);
		   //如果阴影区域转得太大，就不显示了	   
		   if(Math.toDegrees(rad)>220){
			   return;
		   }
		   //start point for the linear gradient     
		   double xx=35.35 * Math.cos(rad);
		   double yy=35.35 * Math.sin(rad);
		   float xstart= (float) (touchPoint.x+xx);
		   float ystart= (float) (touchPoint.y+yy);
		   
		   //area of the shadow, used with clipPath
		   areaPath.reset();
		   areaPath.moveTo(xstart, ystart);//start point
		   areaPath.lineTo(touchPoint.x, touchPoint.y);//touch point 
		   areaPath.lineTo(bezierControl.x, bezierControl.y);//异侧控制点
		   areaPath.lineTo(bezierStart.x,bezierStart.y);//异侧边界点
		   areaPath.close();
		   
		   canvas.save();
		   canvas.clipPath(clipPath, Region.Op.XOR);
		   canvas.clipPath(areaPath, Region.Op.INTERSECT);
		   int left,right;
		   GradientDrawable foldshadow=null;   
		   left=(int) (bezierControl.x);
		   right=(int) bezierControl.x+25;
		   foldshadow=cornerShadowLeft;

		   // Turns the canvas so the strip's long side lies along the touchPoint–bezierControl
		   // edge.
		   float rotateDegrees=(float) Math.toDegrees(Math.atan2(touchPoint.x-bezierControl.x, bezierControl.y-touchPoint.y));
		   canvas.rotate(rotateDegrees, bezierControl.x,bezierControl.y);
		   foldshadow.setBounds(left,(int)(bezierControl.y-diagonal),right,(int)(bezierControl.y));   
		   foldshadow.draw(canvas);
		   canvas.restore();
		   
		   //along the bezier2
		   //闭合区域
		   int offset=30*(cornerX>0?1:-1);
		   // When bezierControl2 lies above or below the widget, the strip is anchored where the
		   // touch–control2 line crosses that border.
		   if(bezierControl2.y<0){
			   crossPoint=this.getCrossPoint(topLeft, topRight, touchPoint, bezierControl2);
			   tempEnd.x=crossPoint.x-offset;
			   tempEnd.y=crossPoint.y;
		   }
		   else if(bezierControl2.y>screenHeight){
			   crossPoint=this.getCrossPoint(bottomLeft, bottomRight, touchPoint, bezierControl2);
			   tempEnd.x=crossPoint.x-offset;
			   tempEnd.y=crossPoint.y;
		   }
		   else{
			   crossPoint=bezierControl2;
			   tempEnd=bezierEnd;
		   }

		   areaPath.reset();
		   areaPath.moveTo(xstart, ystart);//start point
		   areaPath.lineTo(touchPoint.x, touchPoint.y);
		   areaPath.lineTo(crossPoint.x, crossPoint.y);//new end point
		   areaPath.lineTo(tempEnd.x,tempEnd.y);
		   areaPath.close();
		   
		   canvas.save();
		   canvas.clipPath(clipPath, Region.Op.XOR);
		   canvas.clipPath(areaPath, Region.Op.INTERSECT);
		   
		   int top,bottom;
		   top=(int) (crossPoint.y);
		   bottom=(int) (crossPoint.y+25);
		   foldshadow =cornerShadowTop;
		   rotateDegrees=(float) Math.toDegrees(Math.atan2(crossPoint.y-touchPoint.y, crossPoint.x-touchPoint.x));
		   
		   //along the bezierControl2
		   canvas.rotate(rotateDegrees,crossPoint.x, crossPoint.y);
		   foldshadow.setBounds((int)(crossPoint.x-diagonal),top,(int)(crossPoint.x),bottom);   
		   foldshadow.draw(canvas);
		   
		   canvas.restore();

	  }
	  else{
		   rad=0.25*Math.PI - Math.atan2(touchPoint.y-bezierControl.y,touchPoint.x-bezierControl.x);
		   //如果阴影区域转得太大，就不显示了	   
		   if(Math.toDegrees(rad)>220){
			   return;
		   }
		   float xstart= (float) (touchPoint.x+35.35 * Math.cos(rad));
		   float ystart= (float) (touchPoint.y-35.35 * Math.sin(rad));

		   areaPath.reset();
		   areaPath.moveTo(xstart, ystart);//start point
		   areaPath.lineTo(touchPoint.x, touchPoint.y);//touch point 
		   areaPath.lineTo(bezierControl.x, bezierControl.y);//异侧控制点
		   areaPath.lineTo(bezierStart.x,bezierStart.y);//异侧边界点
		   areaPath.close();
		   
		   canvas.save();
		   canvas.clipPath(clipPath, Region.Op.XOR);
		   canvas.clipPath(areaPath, Region.Op.INTERSECT);
		   int left,right;
		   GradientDrawable foldshadow=null;
		   left=(int) (bezierControl.x-25);
		   right=(int) bezierControl.x+1;
		   foldshadow=cornerShadowRight;
		   float rotateDegrees=(float) Math.toDegrees(Math.atan2(touchPoint.x-bezierControl.x, bezierControl.y-touchPoint.y));
		   canvas.rotate(rotateDegrees, bezierControl.x,bezierControl.y);
		   foldshadow.setBounds(left,(int)(bezierControl.y-diagonal),right,(int)(bezierControl.y));
		   foldshadow.draw(canvas);
		   
		   canvas.restore();
		   
		   //along the bezierControl2
		   //闭合区域 
		   int offset=30*(cornerX>0?1:-1);
		   if(bezierControl2.y<0){
			   crossPoint=this.getCrossPoint(topLeft, topRight, touchPoint, bezierControl2);
			   tempEnd.x=crossPoint.x-offset;
			   tempEnd.y=crossPoint.y;
		   }
		   else if(bezierControl2.y>screenHeight){
			   crossPoint=this.getCrossPoint(bottomLeft, bottomRight, touchPoint, bezierControl2);
			   tempEnd.x=crossPoint.x-offset;
			   tempEnd.y=crossPoint.y;

		   }
		   else{
			   crossPoint=bezierControl2;
			   tempEnd=bezierEnd;
		   }

		   areaPath.reset();
		   areaPath.moveTo(xstart, ystart);//start point
		   areaPath.lineTo(touchPoint.x, touchPoint.y);
		   areaPath.lineTo(crossPoint.x, crossPoint.y);//new end point
		   areaPath.lineTo(tempEnd.x,tempEnd.y);
		   areaPath.close();

		   canvas.save();
		   canvas.clipPath(clipPath, Region.Op.XOR);
		   canvas.clipPath(areaPath, Region.Op.INTERSECT);
		   int top,bottom;

		   top=(int) (crossPoint.y-25);
		   bottom=(int) (crossPoint.y);
		   foldshadow =cornerShadowBottom;
		   rotateDegrees=(float) Math.toDegrees(Math.atan2(crossPoint.y-touchPoint.y, crossPoint.x-touchPoint.x));
		   
		   canvas.rotate(rotateDegrees,crossPoint.x, crossPoint.y);
		   foldshadow.setBounds((int)(crossPoint.x-diagonal),top,(int)(crossPoint.x),bottom);
		   foldshadow.draw(canvas);
		   canvas.restore();
		}

}
  
  /**
   * Draws the current page everywhere except the curled corner. clipPath runs from bezierStart
   * along the first curve to the touch point, back along the second curve and on to the corner.
   * XOR with the full clip leaves the area outside that outline. Exceptions from the child's draw
   * are caught, so the frame continues.
   */
  private void drawCurrentPage(Canvas canvas, View view){
	    clipPath.reset();
	    clipPath.moveTo(bezierStart.x, bezierStart.y);
	    clipPath.quadTo(bezierControl.x, bezierControl.y, bezierVertex2.x, bezierVertex2.y);
	    clipPath.lineTo(touchPoint.x, touchPoint.y);
	    clipPath.lineTo(bezierVertex4.x, bezierVertex4.y);
	    clipPath.quadTo(bezierControl2.x, bezierControl2.y, bezierEnd.x, bezierEnd.y);
	    clipPath.lineTo(cornerX, cornerY);
	    clipPath.close();

	    canvas.save();
	    canvas.clipPath(clipPath, Region.Op.XOR);
	    try {
			view.draw(canvas);
		} catch (Exception e) {
		}
	    canvas.restore();

  }
  
  /**
   * Draws the next page inside the curl, limited to clipPath and to the straight-edged area
   * between the curve midpoints and the corner. It then draws a shadow strip touchDistance/4 wide
   * beside the fold. It relies on clipPath from drawCurrentPage and sets touchDegrees for
   * drawBackPage.
   */
  private void drawNextPage(Canvas canvas, View view){
	    areaPath.reset();
	    areaPath.moveTo(bezierStart.x, bezierStart.y);
	    areaPath.lineTo(bezierVertex1.x, bezierVertex1.y);
	    areaPath.lineTo(bezierVertex3.x, bezierVertex3.y);
	    areaPath.lineTo(bezierEnd.x, bezierEnd.y);
	    areaPath.lineTo(cornerX, cornerY);
	    areaPath.close();


	    //计算旋转的角度
	    touchDegrees =(float) Math.toDegrees(Math.atan2(bezierControl.x - cornerX, bezierControl2.y-cornerY ));
	    GradientDrawable shadow=null;
	    int left,right,top,bottom;
	    if(this.isReversed){
		    left=(int) bezierStart.x;
		    right=(int) (bezierStart.x+touchDistance/4);   
		    shadow =bgShadowLeft;  
	    }
	    else{
		    left=(int) (bezierStart.x-touchDistance/4);
		    right=(int) (bezierStart.x );    
	    	shadow=bgShadowRight;
	    }
	    top=(int) bezierStart.y;
	    bottom= (int) (bezierStart.y+diagonal);
	    	    
	    canvas.save();
	    canvas.clipPath(clipPath);
	    canvas.clipPath(areaPath, Region.Op.INTERSECT);
	    try {
			view.draw(canvas);
		} catch (Exception e) {
		}
	    canvas.rotate(this.touchDegrees, bezierStart.x, bezierStart.y);
	    shadow.setBounds(left,top,right,bottom);
	    shadow.draw(canvas);
	    canvas.restore();

  }
  
  /**
   * Builds the paths, shadow drawables, colour filter, matrix and Scroller; both constructors run
   * it.
   */
  private void initView(){
    setAlwaysDrawnWithCacheEnabled(true);
	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    clipPath = new Path();
    areaPath = new Path();
    this.initShadows();
    fillPaint = new Paint();
    fillPaint.setStyle(Paint.Style.FILL);
    
	ColorMatrix colorMatrix = new ColorMatrix();
	colorMatrix.set(new float[] {                      //改变颜色
						0.55f, 0, 0, 0, 80.0f,
						0, 0.55f, 0, 0, 80.0f, 
						0, 0, 0.55f, 0, 80.0f, 
						0, 0, 0, 0.20f, 0 });
	shadowFilter = new ColorMatrixColorFilter(colorMatrix);
	matrix = new Matrix();
	scroller = new Scroller(getContext());
  } 
  
  /**
   * Draws the folded flap. The page view is moved so that its point at the opposite horizontal
   * corner lands on touchPoint, then rotated to follow the flap's second edge. It is clipped to
   * the flap outline inside clipPath, and a shadow is drawn along the fold. Example: with width
   * 800 and corner (800,1200), src (0,1200) maps to the touch point; a one-point setPolyToPoly is
   * a pure translation.
   */
  private void drawBackPage(Canvas canvas, View view){
	 // width of the shadow along the fold
	 float shadowWidth = Math.abs((int)(bezierStart.x + bezierControl.x) / 2 - bezierControl.x);

	    //绘制翻过去那一页的图形区域
	    areaPath.reset();
	    areaPath.moveTo(bezierVertex3.x, bezierVertex3.y);
	    areaPath.lineTo(bezierVertex1.x, bezierVertex1.y);
	    areaPath.lineTo(bezierVertex2.x, bezierVertex2.y);
	    areaPath.lineTo(touchPoint.x, touchPoint.y);
	    areaPath.lineTo(bezierVertex4.x, bezierVertex4.y);
	    areaPath.close();
	    
	    GradientDrawable shadow;

	    int left,right,bottom,top;

	    // The shadow strip spans shadowWidth on the side away from the corner. With bezierStart.x
	    // 400 and bezierControl.x 500, shadowWidth is |450-500| = 50.
	    if(this.isReversed){
		    left=(int) (bezierStart.x-1);
		    right=(int) (bezierStart.x+shadowWidth+1);
		    shadow =frontShadowLeft;    
	    }
	    else{
		    left=(int) (bezierStart.x-shadowWidth-1);
		    right=(int) (bezierStart.x+1);
		    shadow=frontShadowRight;
	    }
	    
	    top=(int) bezierStart.y;
		bottom= (int) (bezierStart.y+diagonal);
	    
	    
	    canvas.save();
	    canvas.clipPath(clipPath);
	    canvas.clipPath(areaPath, Region.Op.INTERSECT);

	    float degree =(float) Math.toDegrees(Math.PI/2+Math.atan2(bezierControl2.y -touchPoint.y,bezierControl2.x -touchPoint.x));

	    if (cornerY == 0) {
	      degree = degree - 180;
	    }

	   
	    float[] src=new float[]{Math.abs(screenWidth-cornerX),cornerY};
	    float[] dst=new float[]{touchPoint.x,touchPoint.y};
	    matrix.reset();
        matrix.setPolyToPoly(src, 0, dst, 0, 1);//将此矩阵重置为将一个多边形映射到另一个多边形的变换。
        //将绘图表面绕ｚ轴旋转degree角
	    matrix.postRotate(degree, touchPoint.x, touchPoint.y);//rotate coordinate system
	    
	    // The inner save confines the matrix to the view, while the outer save still holds the
	    // flap clip for the shadow drawn after it.
	    canvas.save();
	    canvas.concat(matrix);
	    try {
			view.draw(canvas);
		} catch (Exception e) {
		}
	    canvas.restore();

	    canvas.rotate(this.touchDegrees,bezierStart.x, bezierStart.y);
	    shadow.setBounds(left,top,right+2,bottom);
	    shadow.draw(canvas);
	    canvas.restore();
  } 
  
  /**
   * Derives the fold from touchPoint and the corner. The perpendicular bisector of the
   * touch–corner segment meets the corner's horizontal edge at bezierControl and its vertical edge
   * at bezierControl2. bezierStart and bezierEnd lie a third further from the corner. Example:
   * corner (800,1200) and touch (500,900) give middle (650,1050), control (500,1200), control2
   * (800,900), start (400,1200) and end (800,800). At rest, the 0.01 offset keeps both divisors
   * non-zero.
   */
  private void calcBezierPoints(){
	 //控制点垂线的中点  
	 middleX = (touchPoint.x  + cornerX) / 2;
	 middleY = (touchPoint.y + cornerY) / 2;

	 
	 //控制点
	 bezierControl.x = middleX - (cornerY - middleY) * (cornerY - middleY) / (cornerX - middleX);
	 bezierControl.y = cornerY;
	 bezierControl2.x = cornerX;
	 bezierControl2.y = middleY - (cornerX - middleX) * (cornerX - middleX) / (cornerY - middleY);

	 //边界点
	 bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
	 bezierStart.y = cornerY;
	 // While dragging, if bezierStart passes the middle of the widget, touchPoint is scaled toward
	 // the corner along the touch–corner line by (screenWidth/2)/start distance. Every fold
	 // distance scales with it, so the recomputed bezierStart lands on screenWidth/2. The
	 // right-corner block does the same with distances measured from the right edge.
	 if (!isAnimating && cornerX == 0 && bezierStart.x >screenWidth/2) {
		 float f1 = Math.abs(cornerX - touchPoint.x);
		 float f2 = screenWidth/2 * f1 / bezierStart.x;
		 touchPoint.x = Math.abs(cornerX - f2);

		 float f3 = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / f1;
		 touchPoint.y = Math.abs(cornerY - f3);

		 middleX = (touchPoint.x + cornerX) / 2;
		 middleY = (touchPoint.y+ cornerY) / 2;

		 bezierControl.x = middleX - (cornerY - middleY) * (cornerY - middleY) / (cornerX - middleX);
		 bezierControl.y = cornerY;
		 bezierControl2.x = cornerX;
		 bezierControl2.y = middleY - (cornerX - middleX) * (cornerX - middleX) / (cornerY - middleY);
		 bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
	 }
	 
	 if (!isAnimating && cornerX ==screenWidth && bezierStart.x < screenWidth/2) {
		 bezierStart.x = screenWidth - bezierStart.x;
		 float f1 = Math.abs(cornerX - touchPoint.x);
		 float f2 = screenWidth /2* f1 / bezierStart.x;
		 touchPoint.x = Math.abs(cornerX - f2);

		 float f3 = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / f1;
		 touchPoint.y = Math.abs(cornerY - f3);

		 middleX = (touchPoint.x + cornerX) / 2;
		 middleY = (touchPoint.y+ cornerY) / 2;

		 bezierControl.x = middleX - (cornerY - middleY) * (cornerY - middleY) / (cornerX - middleX);
		 bezierControl.y = cornerY;
		 bezierControl2.x = cornerX;
		 bezierControl2.y = middleY - (cornerX - middleX) * (cornerX - middleX) / (cornerY - middleY);
		 bezierStart.x = bezierControl.x - (cornerX - bezierControl.x) / 3;
	 }
	 
	 this.bezierEnd.x = cornerX;
	 this.bezierEnd.y = bezierControl2.y - (cornerY - bezierControl2.y) / 3;
	 touchDistance = (float) Math.hypot(
			 touchPoint.x - cornerX,
			 touchPoint.y - cornerY);  
	
	 // Vertex2 and Vertex4 are where the flap edges (touch to each control point) meet the
	 // start–end chord. Vertex1 and Vertex3 are the midpoints of the quadratic curves, (P0 + 2·P1
	 // + P2)/4.
	 bezierVertex2=this.getCrossPoint(touchPoint, bezierControl, bezierStart, bezierEnd);
	 bezierVertex4 =this.getCrossPoint(touchPoint, bezierControl2, bezierStart, bezierEnd);
	 bezierVertex1.x = (bezierStart.x + 2 * bezierControl.x + bezierVertex2.x) / 4;
	 bezierVertex1.y = (2 * bezierControl.y + bezierStart.y + bezierVertex2.y) / 4;

	 bezierVertex3.x = (bezierEnd.x + 2 * bezierControl2.x + bezierVertex4.x) / 4;
	 bezierVertex3.y = (2 * bezierControl2.y+ bezierEnd.y + bezierVertex4.y) / 4;
  }
  
  /**
   * Each drawable is a linear gradient between two ARGB colours, one of which has zero alpha, so
   * every strip fades to transparent at one end.
   */
  private void initShadows(){
	    int[] frontColors = new int[] { 0x00333333, 0xB0333333 };
	    frontShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontColors);
	    frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    frontShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontColors);
	    frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    bgColors = new int[] { 0xFF111111, 0x111111 };
	    bgShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, bgColors);
	    bgShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    bgShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgColors);
	    bgShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    cornerColors = new int[] { 0x80111111, 0x111111 };
	    cornerShadowLeft = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, cornerColors);
	    cornerShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    cornerShadowRight = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, cornerColors);
	    cornerShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    cornerShadowTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, cornerColors);
	    cornerShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    
	    cornerShadowBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, cornerColors);
	    cornerShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);


  }
  
  /**
   * Intersects the infinite lines through p1–p2 and p3–p4 in slope/intercept form and returns a
   * new point. Example: (0,0)–(2,2) and (0,2)–(2,0) have slopes 1 and -1 and intercepts 0 and 2,
   * giving (1,1). A vertical or parallel pair divides by zero, which in float arithmetic yields
   * Infinity or NaN instead of throwing.
   */
  public PointF getCrossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
      PointF crossp = new PointF();       
      float a1 = (p2.y - p1.y) / (p2.x - p1.x);
      float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
      float a2 = (p4.y - p3.y) / (p4.x - p3.x);
      float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
      crossp.x = (b2 - b1) / (a1 - a2);
      crossp.y = a1 * crossp.x + b1;
      return crossp;
  }
  
  /**
   * Picks the peeled corner from the quadrant of the touch; a point exactly on a middle line goes
   * to the top or left. It flags the bottom-left and top-right corners as reversed. Example: in
   * 800x1200, (100,1100) gives corner (0,1200), which is reversed.
   */
  public void setTouchPoint(float touchX, float touchY){

    if (touchX <=screenWidth / 2)
      cornerX = 0;
    else
      cornerX =screenWidth;

    if (touchY <= screenHeight / 2)
      cornerY = 0;
    else
      cornerY = screenHeight;

    if ((cornerX == 0 && cornerY ==screenHeight)
      || (cornerX ==screenWidth && cornerY == 0))
      isReversed = true;
    else
      isReversed = false;
  }
  
  /**
   * True once the fold tip is more than an eighth of the width from the corner, for example over
   * 100 px when screenWidth is 800; screenWidth/8 is integer division.
   */
  public boolean canFlip() {
	  return touchDistance>screenWidth/8;
  }
  
  /**
   * The left side means turning back a page; the rest corner (0,0) and the -30 from
   * setCurrentIndex both count as left.
   */
  public boolean isLeftSide(){
	  return cornerX<=0;
  }
  
  /**
   * While the Scroller runs, copies its position into touchPoint each frame. Once an animation
   * ends, it moves currentIndex one page toward the corner's direction, kept within
   * 0..pageCount-1. It then fetches the view for the new index (offering the old currentView for
   * reuse), returns to the rest state and reports the new position.
   */
  @Override
  public void computeScroll()
  {
    super.computeScroll();

    if (this.scroller.computeScrollOffset())
    {
      float f1 =scroller.getCurrX(); 
      float f2 =scroller.getCurrY();
      touchPoint.x = f1;
      touchPoint.y = f2;
      postInvalidate();
    }
    
    if(this.isAnimating && scroller.isFinished()){
    	isAnimating = false;
    	if(isLeftSide()){
    		if(currentIndex>=1){
    			currentIndex--;
    		}
    	}
    	else if(currentIndex<=pageCount-2){
    		currentIndex++;
    	}
    	currentView = adapter.getView(currentIndex, currentView, null);

        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
        cornerX = 0;
        cornerY = 0;
        frontView.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.INVISIBLE);
        postInvalidate();

		if(pageTurnListener!=null){
			pageTurnListener.onPageMove(pageCount, currentIndex);
		}
    }
  } 
  
  /**
   * Geometry is recomputed before the children draw because drawChild's clips depend on it. The
   * shadow and flap are drawn on top afterwards, and only when pageCount is above 1.
   */
  @Override
  protected void dispatchDraw(Canvas canvas)
  {
	this.calcBezierPoints();
	  
    super.dispatchDraw(canvas);
    if(pageCount>1){
    	drawFoldShadow(canvas);
    	if(backView!=null && backView.getVisibility()==View.VISIBLE){
    		drawBackPage(canvas,backView);
    	}
    }
   
  } 
 
 
  /**
   * Calls super first, so children see every event while the widget is enabled. Returns false when
   * disabled or when the gesture cannot turn a page. Otherwise it returns true while unlocked and
   * super's result while locked.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    if(!isEnabled()){
    	return false;
    }
	boolean handled = super.dispatchTouchEvent(paramMotionEvent);

    if (!isTouchLocked) {
      if (adapter != null && 1 == paramMotionEvent.getPointerCount()) {
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
          if(pageCount<2){
        	  return false;
          }
          if (!scroller.isFinished()) {
        	  return false;
          }
          isDragging=true;
          isBlocked=false;
          setTouchPoint(paramMotionEvent.getX(), paramMotionEvent.getY());
          // A drag that starts on the left at the first page, or on the right at the last page, is
          // blocked, and the corner goes back to rest.
          if(isLeftSide()){
          	if(currentIndex<=0){
          		cornerX = 0;
          		cornerY = 0;
          		isBlocked=true;
          		return false;
          	}  
          }
          else if(currentIndex>=pageCount-1){
        	  cornerX = 0;
        	  cornerY = 0; 
              isBlocked=true;
        	  return false;
          }

          isAnimating = false;
          touchPoint.x = paramMotionEvent.getX();
          touchPoint.y = paramMotionEvent.getY();
          downX=touchPoint.x;
        } else if ( 
      		  (paramMotionEvent.getAction() == MotionEvent.ACTION_UP )
          ||  (paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL)
          ||  (paramMotionEvent.getAction() == MotionEvent.ACTION_OUTSIDE )
        ){
        	// The turn finishes only if the fold passed the threshold and the finger ended past
        	// downX, away from the peeled corner (rightward for a left corner, leftward for a
        	// right one); otherwise the page snaps back.
        	if(this.canFlip() && ((isLeftSide() && paramMotionEvent.getX()>downX) 
        				|| (!isLeftSide() && paramMotionEvent.getX()<downX))){
                  isAnimating = true; 
        		  this.startAnimation(50);        			
        	}
        	else{
              touchPoint.x = 0.01f;
              touchPoint.y = 0.01f;
              cornerX = 0;
              cornerY = 0;
              if (frontView != null){
                  frontView.setVisibility(View.INVISIBLE);
              }
              if(backView!=null){
                  backView.setVisibility(View.INVISIBLE);
              }
    		  if(pageTurnListener!=null){
    			  pageTurnListener.onPageMove(-1, -1);
    		  }
        	}
            postInvalidate();
            isDragging = false;
        }
          
        // Runs for every event of the gesture. The first event more than 20 px from touchPoint
        // horizontally, or more than 300 ms after the down, loads the neighbouring page once;
        // later events take the move branch.
        long eventTime=paramMotionEvent.getEventTime();
        long downTime=paramMotionEvent.getDownTime();
        if(Math.abs(paramMotionEvent.getX()-touchPoint.x)>20 || ( eventTime-downTime)>300){
          if(pageCount<2){
        	  return false;
          }
          if(this.isDragging && !this.isBlocked){
        	  isDragging = false;
        	  if(isLeftSide()){
        		  if(currentIndex<=0){
               	      cornerX = 0;
               	      cornerY = 0;
        			  return false;
        		  }
        		  else{
        			  int index=currentIndex-1;
        			  // The item from getItem(index) is cast to a list, and its element at index
        			  // must be non-null, or the drag is refused.
        			  Object ret=((ArrayList<Object>)adapter.getItem(index)).get(index);
        			  if(ret==null){
        	              cornerX = 0;
        	              cornerY = 0;
        				  return false;
        			  }
        			  frontView=adapter.getView(index, frontView, null);
        			  backView=frontView;
        		  }        		  
        	  }        	   
        	  else{        		  
        		  if(currentIndex>=pageCount-1){
                	  cornerX = 0;
                      cornerY = 0;
        			  return false;
        		  }
        		  else{
        			  if(currentIndex<0){
        				  currentIndex=0;
        			  }
        			  int index=currentIndex+1;
        			  Object ret=((ArrayList<Object>)adapter.getItem(index)).get(index);
        			  if(ret==null){
        	              cornerX = 0;
        	              cornerY = 0;
        				  return false;
        			  }
        			  frontView=adapter.getView(index, frontView, null);
        			  backView=frontView;        			  
        		  }
        	  }

			  // Reports the direction and the index from before the turn.
			  if(pageTurnListener!=null){
				  pageTurnListener.onPageTurn(isLeftSide(), currentIndex);
			  }

        	  // touchPoint jumps straight to the finger here, because this event skips the move
        	  // branch.
        	  isAnimating = false;
        	  touchPoint.x=paramMotionEvent.getX();
        	  touchPoint.y=paramMotionEvent.getY();
              frontView.setVisibility(View.VISIBLE);
              backView.setVisibility(View.VISIBLE);
          }
          else if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE && !isBlocked){
            float f1 =paramMotionEvent.getX();
            float f2 =paramMotionEvent.getY();  
            // When the finger leaves the widget, the fold tip is held 10.01 px inside the edge it
            // crossed.
            if(f1>screenWidth){
            	touchPoint.x =screenWidth-10.01f;
            }
            else if(f1<0){
            	touchPoint.x=10.01f;
            }
            else{
            	touchPoint.x=f1;
            }
            if(f2>screenHeight){
            	touchPoint.y=screenHeight-10.01f;
            }
            else if(f2<0.0f){
            	touchPoint.y=10.01f;
            }
            else{
            	touchPoint.y=f2;
            }
            postInvalidate();
            
          } 
        }
      }
      handled = true;
    }
    
    return handled;
  } 
  
  /**
   * Routes each child: the current page is drawn outside the curl, any other visible child is
   * drawn as the next page inside it, and hidden children are skipped.
   */
  @Override
  protected boolean drawChild(Canvas canvas, View child, long drawingTime){
	if(child.equals(currentView)){
		drawCurrentPage(canvas, child);
	}
	else if(child!=null && child.getVisibility()==View.VISIBLE){
		drawNextPage(canvas,child);
	}
    return true;
  }
  
 
  /**
   * Records the size and the four corner points on a measure where screenWidth is still 0.
   * getWidth reports the last layout, so if it is still 0 the block runs again on the next
   * measure.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (this.screenWidth == 0)
    {
      this.screenWidth = getWidth();
      this.screenHeight=getHeight();
      this.touchPoint.x = 0.01f;
      this.touchPoint.y = 0.01f;
      
      this.topLeft.x=0;
      this.topLeft.y=0;
      this.bottomLeft.x=0;
      this.bottomLeft.y=screenHeight;
      this.topRight.x=screenWidth;
      this.topRight.y=0;
      this.bottomRight.x=screenWidth;
      this.bottomRight.y=screenHeight;
      
      this.diagonal = (float)Math.hypot(this.screenWidth, this.screenHeight);
    }
  }

 
  /**
   * Replaces all children with the page at startIndex, which is not range-checked, and returns to
   * the rest state. With more than one page, it posts a PageViewInflater to run later on the UI
   * thread. With no pages, currentIndex becomes -1 and no view is added.
   */
  public void setAdapter(BaseAdapter pageAdapter,int startIndex){
    adapter = pageAdapter;
    pageCount=adapter.getCount();
    currentView=null;
    frontView=null;
    backView=null;
	removeAllViews();
    if(pageCount!=0){
        currentIndex=startIndex;
        currentView = adapter.getView(currentIndex,null,null);
        this.addView(currentView);
        if(pageCount>1){
        	post(new PageViewInflater(this));
        }
    }
    else{
        currentIndex=-1;
    }
    this.touchPoint.x = 0.01f;
    this.touchPoint.y = 0.01f;
    cornerX = 0;
    cornerY = 0;
	postInvalidate();
	if(pageTurnListener!=null){
		pageTurnListener.onPageMove(pageCount, currentIndex);
	}
  }
  
  /**
   * Animates one page toward index. Only the sign of index - currentIndex matters, because
   * computeScroll moves by a single page when the animation ends; an equal index just redraws.
   */
  public void setCurrentIndex(int index){
	  if(index>currentIndex){
		  isAnimating=true;
	      cornerX=30;
		  startAnimation(50);
	  }
	  else if(index<currentIndex){
		  isAnimating=true;
	      cornerX=-30;
		  startAnimation(50);
	  }
	  postInvalidate();  
  }
  
  public void setOnPageTurnListener(PageFlipListener listener)
  {
	this.pageTurnListener=listener;
  }
  
  /**
   * Sets only the size used for corner choice, thresholds and clamping; the corner points and
   * diagonal are set only in onMeasure.
   */
  public void setScreen(int screenWidth,int screenHeight){
	  this.screenWidth=screenWidth;
	  this.screenHeight=screenHeight;
  }
  
 
 
}
