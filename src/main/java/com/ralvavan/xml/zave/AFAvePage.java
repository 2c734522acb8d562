/*
 * Holds one page: its id, its size, a background color and an ordered list of scenes whose rects
 * are fractions of the page size. Scenes enter through addScene, which stamps each one with this
 * page's id. Hit testing runs page, then scene, then shot: getSceneShotIndexForPoint finds the
 * scene containing a point, then asks that scene for its nearest shot. getFirstShotCoords and
 * getShotCoords scale a shot's rect inside its scene's rect into a position measured from the page
 * center, plus a depth value.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

import java.util.Vector;

public class AFAvePage {
	public String pageId;
	public Vector<AFAveScene> scenes;
	/**
	 * Both stay zero until setSize is called, so getRatio returns NaN (0/0) before then.
	 */
	public float _width, _height;
	private float[] _backgroundColor = {1.0f, 1.0f, 1.0f};

	    
	public AFAvePage(String pPageId) {
		
		super();
		this.pageId = pPageId;
		this.scenes = new Vector<AFAveScene>();
	}

	public String getPageId() { return this.pageId; }
	public void setPageId(String pPageId) { this.pageId = pPageId; }

	public void setSize(Size pSize) { _width = pSize.width; _height = pSize.height; }
	public float getRatio() { return _width / _height; }
	
	public int sceneCount() {return this.scenes.isEmpty() ? 0 : this.scenes.size();}
	 
	public AFAveScene sceneAtIndex(int i) {
		return (i < this.scenes.size() && i>=0) ? this.scenes.get(i) : null;
	}

	public void addScene(AFAveScene inObj) { 
		if (inObj == null)
			return;
		
		inObj.setPageId(this.pageId); 
		this.scenes.add(inObj);
	}

	public AFAveScene firstScene() {
		return (this.scenes.size() > 0) ? this.scenes.get(0) : null;
	}

	/**
	 * Unlike firstScene, an empty page makes this throw NoSuchElementException, since
	 * Vector.lastElement does not return null.
	 */
	public AFAveScene lastScene() {
		return this.scenes.lastElement();
	}
	
	
	/**
	 * Returns a new Vector, so callers can add or remove entries without changing this page's
	 * list, though the scene objects themselves are shared.
	 */
	public Vector<AFAveScene> scenes() {
		return new Vector<AFAveScene> (this.scenes);
	}
	
	 

	/**
	 * Returns {sceneIndex, shotIndex}, each -1 when nothing matches. The point must be in the same
	 * fractional units as the scene rects. The loop stops at the first containing scene, so
	 * overlapping scenes resolve to the lowest index.
	 */
	public int[] getSceneShotIndexForPoint(float pX, float pY) {
		int index[] = new int[2];
		
		index[0] = -1;
		int i;
		for (i=0; i<this.sceneCount() && index[0]==-1; i++) {
			if (this.sceneAtIndex(i).getSceneRect().contains(pX, pY)) {
				index[0] = i;
			}
		}
		
		index[1] = -1;
		if (index[0] != -1) {
			AFAveScene pScene =  this.sceneAtIndex(index[0]);
			// indexOfShotWithPoint rewrites the PointF it receives into scene-relative values, so
			// a new one is built here.
			index[1] = pScene.indexOfShotWithPoint (new PointF(pX, pY));
		}
		

		return index;
	}
	
	
	public float[] getBackgroundColor() { return _backgroundColor; }
	public void setBackgroundColor(String pColor) { 
		_backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(pColor); 
	}
	public void setBackgroundColor(float[] pColor) {
		_backgroundColor = pColor;
	}

	 
	/**
	 * Example with a 1000x2000 page, scene rect left 0.1, top 0.2, width 0.5, height 0.25, and
	 * first shot rect left 0.2, top 0, width 0.6, height 1: the shot spans 300x500 with its center
	 * at (350, 650). Measured from the page center that gives (-150, -350), and z is 250 if
	 * screenRatio is below 500/300, else 96. An out-of-range scene index, or a scene with no
	 * shots, leads to a NullPointerException.
	 */
	public float[] getFirstShotCoords(int pIndexScene) {
		float coords[] = new float[3]; // x, y, z
		
		AFAveScene pScene = this.sceneAtIndex( pIndexScene);
		float x = pScene.getSceneRect().left * _width;
		float y = pScene.getSceneRect().top * _height;
		AFAveSceneShot pShot = pScene.firstShot();
		x = x + pShot.getShotRect().left * pScene.getSceneRect().width() * _width;
		y = y + pShot.getShotRect().top * pScene.getSceneRect().height() * _height;
		float width = pShot.getShotRect().width() * pScene.getSceneRect().width() * _width;
		float heigth = pShot.getShotRect().height() * pScene.getSceneRect().height() * _height;
		x = x + width/2;
		y = y + heigth/2;
		
		float z = AFAveDevice.screenRatio < (heigth / width) ? heigth*0.5f : width * 0.32f;
		x = x - (_width/2);
		y = y - (_height/2);
		
		coords[0]=x;coords[1]=y;coords[2]=z;
		return coords;
	}
	
	 
	/**
	 * Same computation as getFirstShotCoords, but for a chosen shot. An index at or past shotCount
	 * falls back to shot 0, while a negative index reaches Vector.get and throws.
	 */
	public float[] getShotCoords(int pIndexScene, int pIndexShot) {
		float coords[] = new float[3]; // x, y, z
		
		AFAveScene pScene = this.sceneAtIndex( pIndexScene);
		float x = pScene.getSceneRect().left * _width;
		float y = pScene.getSceneRect().top * _height;
		int indexShot = pIndexShot >= pScene.shotCount() ? 0 : pIndexShot;
		AFAveSceneShot pShot = pScene.shots().get(indexShot);
		x = x + pShot.getShotRect().left * pScene.getSceneRect().width() * _width;
		y = y + pShot.getShotRect().top * pScene.getSceneRect().height() * _height;
		float width = pShot.getShotRect().width() * pScene.getSceneRect().width() * _width;
		float heigth = pShot.getShotRect().height() * pScene.getSceneRect().height() * _height;
		x = x + width/2;
		y = y + heigth/2;
		
		float z = AFAveDevice.screenRatio < (heigth / width) ? heigth*0.5f : width * 0.32f;
		x = x - (_width/2);
		y = y - (_height/2);
		
		coords[0]=x;coords[1]=y;coords[2]=z;
		return coords;
	}
	
	public String toString() {
		return "\n Page id= " + this.pageId + " scenes:\n " + this.scenes.toString();
	}

}
