/*
 * Lets the user drag an image with one finger and pinch it larger or smaller with two, by moving
 * and resizing the view's own bounds rather than the image inside them. onTouchEvent keeps a mode
 * of NONE, DRAG or ZOOM across events. ACTION_DOWN starts a drag, a second finger far enough away
 * starts a zoom, and lifting any finger ends both. Drags go through setPosition and zoom steps
 * through setScale. After setImageBitmap, the first touch while Valdero.isori is set enlarges the
 * view once instead of being handled as a gesture.
 */
package ValdeRo.Fcomic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchView extends ImageView {
	static final int NONE = 0; //初始状态  
    static final int DRAG = 1; //拖动  
    static final int ZOOM = 2; //缩放 
    private int mode = NONE; 
    private int start_x, start_y, stop_x, stop_y;  //按下的坐标x,y  ,移动时的坐标x,y
    private float beforeLenght;  //两根手指缩放前距离  
    private float afterLenght;   //两根手指缩放后距离 
    static final int BIGGER = 3;  
    static final int SMALLER = 4;  
    /**
     * Each zoom step moves every edge by this fraction of the view's current size.
     */
    private float scale = 0.04f;//缩放比率  
    /**
     * True until setImageBitmap gives a new bitmap, so a view touched before that is not fitted.
     */
    Boolean isFitted = true;
    private int screenW; //屏幕宽度
    private int screenH; //屏幕高度
	public TouchView(Context context, AttributeSet attrs) {  
	       super(context, attrs);  
	   }  
	  
	public  TouchView(Context context ) {  
	         super(context  );  
	        
	}
	/**
	 * Zero padding lets the image fill the bounds that drag and zoom move.
	 */
	public TouchView(Context context,int w,int h) {
		super(context);
		this.setPadding(0, 0, 0, 0);
		screenW=w;
		screenH=h;
	}
	//计算两根手指间的距离  
    private float spacing(MotionEvent e) {  
        float x = e.getX(0) - e.getX(1);  
        float y = e.getY(0) - e.getY(1);  
        // Distance between the first two pointers: (0,0) and (30,40) give 50. Every caller has at
        // least two pointers down.
        return (float) Math.sqrt(x * x + y * y);  
    }
	public boolean onTouchEvent(MotionEvent event){ 
		 if(isFitted==false&&Valdero.isori) {//第一次进到这来
        	 // The ratio is the screen width left beside the view over its height: with screenw
        	 // 480, width 240 and height 400 it is 0.6. setScale then moves each side edge 144 px
        	 // and each top/bottom edge 240 px outward. This touch is used up by the fitting and
        	 // starts no gesture.
        	 float tempscale=((float)(Valdero.screenw-this.getWidth()))/this.getHeight();
        	 this.setScale(tempscale,TouchView.BIGGER);
        	 isFitted=true;
         }
         else
         /**主要就是用到了onTouchEvent()事件，每个动作执行一次：
         * 
         * MotionEvent.ACTION_DOWN  是手指接触屏幕的事件
         * getRawY()  获取点x,y的值  ，每次的x,y值都是固定的
         * mode = DRAG 下次移动执行MotionEvent.ACTION_MOVE  
         * 多点触摸的情况移动 getPointerCount() = 2 
         *  ImagvView的形状：

-----------------第一点-----------------
|                                      |
|                                      |
|                                    第二点                
------------------------------------------
          第n点...  getRawX()

         MotionEvent.ACTION_MOVE 手指在屏幕滑动的时候
         * DRAG 单点触摸  为移动点的位置
         *  ZOOM 双点触摸，为获取两根手指之间的距离
         *  2.两根手指之间的距离改变图片的相当于放大或者缩小
         * pointCount  大于 1 ，为多点触摸
         * float afterLenght = spacing(event);//获取当前两根手指之间距离
         *float gapLenght = afterLenght - beforeLenght ;//前后距离相减，大于0图片即放大
         *
         *MotionEvent.ACTION_UP  非触动事件
         *mode = NONE 指手指离开的时候图片处于拖动结束状态
         * 
         * 

         *多点触控  ACTION_POINTER_DOWN
         *触点数量 getPointCount()
         */
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            // ACTION_MASK drops the pointer index bits, so another finger's down or up arrives as
            // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
            case MotionEvent.ACTION_DOWN: 
                mode = DRAG;
                // stop_* holds the finger's screen point and start_* that point's offset inside
                // the view, so stop minus start is where the left and top edges belong.
                stop_x = (int) event.getRawX();
                stop_y = (int) event.getRawY();
                start_x = (int) event.getX();
                start_y = stop_y - this.getTop();  
                if(event.getPointerCount() == 2){  //多点触控
                //当两根手指按在屏幕触发
                beforeLenght = spacing(event);
                }
                    break;
            case MotionEvent.ACTION_POINTER_DOWN://多点触碰          
                   // Fingers 10 px or closer start no zoom, and mode stays DRAG.
                   if (spacing(event) > 10f) {  
                        mode = ZOOM;
                        //两根手指之间距离
                        beforeLenght = spacing(event);
                        //计算两根手指的距离，大于10开始缩放
                   }
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            // Lifting one of several fingers ends the zoom, and the finger left down does not drag
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP://多点保持
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // With start_x 50, getLeft 100 and stop_x 180, 180-50-100 is 30, under 88, so the
                // view moves to left 130. The view is placed from the point saved on the previous
                // event, then stop_* takes the current one.
                if (mode == DRAG) {//单点触摸
                //防止和OnLongClick的事件完全冲动了。  
                if(Math.abs(stop_x - start_x-this.getLeft())<88&&Math.abs(stop_y - start_y-this.getTop())<85){  
                //重新界定位置
                    this.setPosition(stop_x - start_x, stop_y - start_y, stop_x + getWidth() - start_x, stop_y - start_y + this.getHeight());
                                         
                stop_x = (int) event.getRawX(); //当即点的位置赋与滑动 位置
                stop_y = (int) event.getRawY();                   
                } else {
                    // A step this long is not followed; the drag goes on from the new point, as
                    // after ACTION_DOWN.
                    stop_x = (int) event.getRawX();
                    stop_y = (int) event.getRawY();
                    start_x = stop_x - this.getLeft();
                    start_y = stop_y - this.getTop();
                }
                break;
                } //移动时缩放  
                else if (mode == ZOOM) {  
                    //先判断两个手指的距离,避免IllegalArgumentException
                    if(spacing(event)>10f){
                            // beforeLenght only advances when a step is taken, so small changes
                            // add up: 200 to 204 is ignored, and a later 207 gives gap 7, one
                            // BIGGER step and a new base of 207.
                            afterLenght = spacing(event);  
                            float gapLenght = afterLenght - beforeLenght;  
                            if (gapLenght == 0) {  
                                break;  
                            } else if (Math.abs(gapLenght) > 5f) {  
                                if (gapLenght> 0) {  
                                    this.setScale(scale,TouchView.BIGGER);  
                                } else {  
                                    this.setScale(scale,TouchView.SMALLER);  
                                }  
                                beforeLenght = afterLenght;  
                            }  
                    }  
                } 
                break;
      }  
   return true; 
}
	//实现setScale功能  
    private void setScale(float scale,int type){  
       // Offsets are scale times the current size, cast to int: at width 500 each side moves 20
       // px, giving 540 or 460. Below 25 px the offset truncates to 0 and that size stops
       // changing.
       if(type==TouchView.BIGGER){//放大  
            this.setFrame(this.getLeft() - (int) (scale * this.getWidth()),  
            this.getTop() - (int) (scale * this.getHeight()),  
            this.getRight() + (int) (scale * this.getWidth()),  
            this.getBottom() + (int) (scale * this.getHeight()));  
        }else if (type==TouchView.SMALLER) {//缩小  
             this.setFrame(this.getLeft() + (int) (scale * this.getWidth()),  
            this.getTop() + (int) (scale * this.getHeight()),  
            this.getRight() - (int) (scale * this.getWidth()),  
            this.getBottom() - (int) (scale * this.getHeight()));  
        }  
    }  
	private void setPosition(int left, int top, int right, int bottom) {  
  
        // The size is kept because every caller passes right and bottom as left and top plus the
        // current width and height.
        this.layout(left, top, right, bottom);  
    }
	public void setImageBitmap(Bitmap bm){
		isFitted=false;
		super.setImageBitmap(bm);
	}
}
