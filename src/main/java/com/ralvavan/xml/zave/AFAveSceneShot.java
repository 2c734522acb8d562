/*
 * Describes one camera shot inside a scene: a rect in scene fractions, wait, move and zoom times
 * with easing codes, a transition type and an alignment, with the constant groups supplying the
 * alignment and transition codes. getCamCoord combines the shot rect, the scene's width and
 * height, and the page size into a camera position centered on the shot. The depth comes from the
 * shot's height or width, depending on how its height-to-width ratio compares with
 * AFAveDevice.screenRatio. It shifts the position toward an edge when the alignment names one.
 */
package com.ralvavan.xml.zave;

import android.graphics.RectF;

import com.ralvavan.playeranime.AFAveCamCoord;

public class AFAveSceneShot {
	
	 public static final int AFAveSceneShotAlignmentNone = 100;
	 public static final int AFAveSceneShotAlignmentTop = 101;
	 public static final int AFAveSceneShotAlignmentBottom = 102;
	 public static final int AFAveSceneShotAlignmentLeft = 103;
	 public static final int AFAveSceneShotAlignmentRight = 104;
	 public static final int AFAveSceneShotAlignmentMiddle = 105;

	 
	 public static final int AFAveSceneShotParallel = 230;
	 public static final int AFAveSceneShotMove = 231;
	 public static final int AFAveSceneShotZoom = 232;
	 public static final int AFAveSceneShotWait = 233;
	 public static final int AFAveSceneShotZoomAndMove = 234;
	 public static final int AFAveSceneShotMoveAndZoom = 235;


	 public int moveEasing = 1;
	 public int zoomEasing = 1;

	  
	  public float waitTime; 
	  public float moveTime;
	  public float zoomTime;
	  public int transitionType;
	  public RectF shotRect;
	  public int alignment;
	  /**
	   * Zero means not yet computed; once set, later getCamCoord calls reuse it even if they pass
	   * a different scene rect or page.
	   */
	  public float shotRatio = 0.0f;						// size ratio of the shot in the scene, calculated on first getCamCoord call
	  private int _readertype = AFAveCinematic.AFAVE_COMIC_READER;
	 
	  
	  /**
	   * shotRect stays null here, so toString and getCamCoord need setShotRect called first.
	   */
	  public AFAveSceneShot(){
		  waitTime = 500.0f; 
		  moveTime = 500.0f;
		  zoomTime = 500.0f;
		  moveEasing = 1;
		  zoomEasing = 1;
		  transitionType = AFAveSceneShotWait;
		  alignment = AFAveSceneShotAlignmentNone;
	  }
	  
	  /**
	   * shotRect is assigned by reference, so both shots share one RectF. shotRatio and
	   * _readertype are not taken from pShot and keep their defaults.
	   */
	  public AFAveSceneShot(AFAveSceneShot pShot){
		  this.waitTime = pShot.getWaitTime();
		  this.moveTime = pShot.getMoveTime();
		  this.zoomTime = pShot.getZoomTime();
		  this.shotRect = pShot.getShotRect();
		  this.alignment = pShot.getAlignment();
		  this.transitionType = pShot.getTransitionType();
		  this.moveEasing = pShot.getMoveEasing();
		  this.zoomEasing = pShot.getZoomEasing();
	  }
	  
	  public int getTransitionType(){
		  return this.transitionType;
	  }
	  
	  public void setTransitionType(int pTransitionType){
		  this.transitionType = pTransitionType;
	  }
	  
	  public float getWaitTime(){
		  return this.waitTime;
	  }
	  
	  public void setWaitTime(float pWaitTime){
		  this.waitTime = pWaitTime;
	  }
	  
	  public int getMoveEasing(){
		  return this.moveEasing;
	  }
	  
	  public void setMoveEasing(int pMoveEasing){
		  this.moveEasing = pMoveEasing;
	  }
	  
	  public int getZoomEasing(){
		  return this.zoomEasing;
	  }
	  
	  public void setZoomEasing(int pZoomEasing){
		  this.zoomEasing = pZoomEasing;
	  }
	  
	  public float getMoveTime(){
		  return this.moveTime;
	  }
	  
	  public void setMoveTime(float pMoveTime){
		  this.moveTime = pMoveTime;
	  }
	  
	  public float getZoomTime(){
		  return this.zoomTime;
	  }
	  
	  public void setZoomTime(float pZoomTime){
		  this.zoomTime = pZoomTime;
	  }
	  
	  public RectF getShotRect(){
		  return this.shotRect;
	  }
	  
	  public void setShotRect(RectF pShotRect){
		  this.shotRect = pShotRect;
	  }
	  
	  public int getAlignment(){
		  return this.alignment;
	  }
	  
	  public void setAlignment(int pAlignment){
		  this.alignment = pAlignment;
	  }
	  
	  public String toString(){
		  return "Shot " + this.getShotRect().toString() + " wait=" + this.getWaitTime() + "  move=" + this.getMoveTime() + " (easing=" + moveEasing + ")" + "  zoom=" + this.getZoomTime() + " (easing=" + zoomEasing + ")" + "  type=" + transitionType;
	  }
	  
	  /**
	   * Example with a 1000x2000 page, scene width 0.5, height 0.25, and shot left 0.2, top 0,
	   * width 0.6, height 1: the shot is 300x500, shotRatio is about 1.667, and x = y = -250. With
	   * screenRatio 1.5, z is -250 and right alignment adds (500/1.5 - 300)/2, about 16.7, to x.
	   * With screenRatio 2.0, z is -99 and top alignment subtracts (300*2 - 500)/2 = 50 from y.
	   */
	  public AFAveCamCoord getCamCoord(RectF pSceneRect, AFAvePageReference pPage) {
		  	
		  	float x, y, z;
		  	if (shotRatio == 0.0f) shotRatio = (shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight())/(shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth());
		  	
			// Only the width and height of pSceneRect are used, so x and y are measured from the
			// scene's own origin, then negated.
			x = -(shotRect.width()/2.0f + shotRect.left) * pSceneRect.width() * pPage.getPageSize().getWidth() ;
			y = -(shotRect.height()/2.0f + shotRect.top) * pSceneRect.height() * pPage.getPageSize().getHeight() ;
			if (AFAveDevice.screenRatio < shotRatio) {			// screen more reactangular than shot 
				z = -shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight() * 0.5f;
				// Shifts x by half the gap between the width the screen shows at this height and
				// the shot's width, so the shot sits against the named side.
				if (alignment == AFAveSceneShotAlignmentRight) 
					x += ((shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight() * (1/AFAveDevice.screenRatio)) - (shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth()) )/2;
				else if (alignment == AFAveSceneShotAlignmentLeft) 
					x -= ((shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight() * (1/AFAveDevice.screenRatio)) - (shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth()) )/2;
			} else {			// shot more reactangular than screen
				z = -shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth() * 0.33f;
				// Shifts y by half the gap between the height the screen shows at this width and
				// the shot's height, moving the shot toward the named edge.
				if (alignment == AFAveSceneShotAlignmentTop) 
					y -= ((shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth() * AFAveDevice.screenRatio) - (shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight()) )/2;
				else if (alignment == AFAveSceneShotAlignmentBottom) 
					y += ((shotRect.width() * pSceneRect.width() * pPage.getPageSize().getWidth() * AFAveDevice.screenRatio) - (shotRect.height() * pSceneRect.height() * pPage.getPageSize().getHeight()) )/2;
			}

			AFAveCamCoord camCoord = new AFAveCamCoord(x, y, z);
			
			return camCoord;
		}

	  
	  public int getReadertype() { return _readertype; }
	  public void setReadertype(int pReadertype) { _readertype = pReadertype; }

}
