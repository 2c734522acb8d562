/*
 * Models one scene: its rect within the page, an ordered list of shots, a text-only flag, a
 * background color and a reader type. AFAvePage adds scenes and sets their page id, and shots are
 * appended in reading order and read by index or through copies. indexOfShotWithPoint maps a page
 * point to the shot that contains it, or else to the shot with the nearest corner.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

import java.util.Enumeration;
import java.util.Vector;

public class AFAveScene {
	public String _sceneId;
	public String _fileName;
	public String _pageId;
	public String nextSceneId;
	public RectF _sceneRect;
	public Vector<AFAveSceneShot> shots; 
	public boolean isTextScene = false;		// scene with only text
	public String textTransition = "";		// transition for scene with only text
	/**
	 * Null means no scene color has been set.
	 */
	private float[] _backgroundColor = null; // scene background color
	private int _readerType = AFAveCinematic.AFAVE_COMIC_READER; // default reader type for all shots in a scene
	private int fileWidth = 0;
	private int fileHeight = 0;
	private float absoluteWidth = 0.0f, absoluteHeight = 0.0f;      // scene size in px
	
	public AFAveScene(String pSceneId) {
		super();
		_sceneId = pSceneId;
		_pageId = null;
		this.shots = new Vector<AFAveSceneShot>(); 
	}

	
	/**
	 * Unlike the one-argument constructor, this leaves shots null, so addShot, shotCount and the
	 * other list methods throw NullPointerException unless the public shots field is assigned
	 * first.
	 */
	public AFAveScene(String pSceneId, String pFileName, String pPageId, RectF pRect) {
		super();
		_sceneId = pSceneId;
		_fileName = pFileName;
		_pageId = pPageId;
		_sceneRect = pRect;		
	}
	
	public String getPageId() { return _pageId; }
	public void setPageId(String pPageId) { _pageId = pPageId; }

	public String getSceneId() { return _sceneId; }
	public void setSceneId (String pSceneId) { _sceneId = pSceneId; }
	
	public String getFileName() { return _fileName; }
	public void setFileName(String pFileName) { _fileName = pFileName; }
	
	public RectF getSceneRect() { return _sceneRect; }
	public void setSceneRect(RectF pSceneRect) { _sceneRect = pSceneRect; }
	
	public void addShot(AFAveSceneShot pShot) {	if (pShot == null) return; this.shots.add(pShot); }

	public Enumeration<AFAveSceneShot> shotEnumerator() {
		return this.shots.elements();}

	public int shotCount() {return this.shots.size(); }

	/**
	 * Returns a new Vector so callers can change the list freely; the shot objects are shared with
	 * this scene.
	 */
	public Vector<AFAveSceneShot> shots() { 
		return new Vector<AFAveSceneShot> (this.shots);
	}

	public AFAveSceneShot firstShot() {
		return (this.shots.size() <= 0) ? null : this.shots.get(0);
	}

	public AFAveSceneShot lastShot() {
		return (this.shots.size() <= 0) ? null : this.shots.get(this.shots.size() - 1);
	}
	

	/**
	 * The point must be in the same units as the scene rect, and it is overwritten in place with
	 * scene-relative fractions. For a scene rect with left 0.1, top 0.2, width 0.5 and height
	 * 0.25, the point (0.35, 0.3) becomes (0.5, 0.4). The first shot rect containing it wins.
	 * Otherwise the shot with the nearest corner is chosen, an earlier shot keeping a tie because
	 * the test is strict. A scene with no shots returns 0.
	 */
	public int indexOfShotWithPoint(PointF pPoint) {
		int index = 0;
		
		RectF pSceneRect = getSceneRect();
		pPoint.x = (pPoint.x - pSceneRect.left)  * (1.0f/pSceneRect.width());
		pPoint.y = (pPoint.y - pSceneRect.top) * (1.0f/pSceneRect.height());
		
		// This local copy hides the shots field for the rest of the method.
		Vector<AFAveSceneShot> shots = shots();
		if (shots!=null && shots.size()>0) 
		{	
			index = 0;							//default index if no shot include point
			
			float lenghtToBeat = Float.MAX_VALUE;
			int i, iMax = shots.size();
			
			for ( i = 0; i < iMax;  i++) {
				
				AFAveSceneShot pShot = shots.get(i);
				RectF rectShot = pShot.getShotRect();
					
				if (rectShot.contains(pPoint.x, pPoint.y))
				{
					return i;
				}
				
				//top left
				PointF pt = new PointF(rectShot.left, rectShot.top);
				
				float dx = pt.x - pPoint.x;
				float dy = pt.y - pPoint.y;

				// Squared distance is enough, since lengths are only compared with one another.
				float length = dx*dx+dy*dy;

				if (length < lenghtToBeat)
				{
					index = i;
					lenghtToBeat = length;
				} 
				
				//top right
				pt = new PointF(rectShot.right, rectShot.top);
				
				dx = pt.x - pPoint.x;
				dy = pt.y - pPoint.y;

				length = dx*dx+dy*dy;

				if (length < lenghtToBeat)
				{
					index = i;
					lenghtToBeat = length;
				}	
				
				//bottom left
				pt = new PointF(rectShot.left, rectShot.bottom);
				
				dx = pt.x - pPoint.x;
				dy = pt.y - pPoint.y;

				length = dx*dx+dy*dy;

				if (length < lenghtToBeat)
				{
					index = i;
					lenghtToBeat = length;
				}
					
				//bottom right
				pt = new PointF(rectShot.right, rectShot.bottom);
				
				
				dx = pt.x - pPoint.x;
				dy = pt.y - pPoint.y;

				length = dx*dx+dy*dy;

				if (length < lenghtToBeat)
				{
					index = i;
					lenghtToBeat = length;
				}

			}
		} 
		
		// Reached only when no shot rect contains the point, because a hit returns earlier.
		Log.w ("indexOfShotWithPoint", "indexOfShotWithPoint, shot = " + index);

		return index;
	}
	 
	public float[] getBackgroundColor() { return _backgroundColor; }
	public void setBackgroundColor(String pColor) { _backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(pColor); }
	public void setBackgroundColor(float[] pColor) { _backgroundColor = pColor; }

	 
	public String toString() {
		return "scene , File =" + getFileName() + " with " + this.shots.size() + " shots and rect: " + _sceneRect.toString() + "\n" + this.shots.toString();
	}
	
	public int getReaderType() { return _readerType; }
	public void setReaderType(int pReaderType) { _readerType = pReaderType; }

	public float getAbsoluteWidth() { return absoluteWidth; }
	public void setAbsoluteWidth(float pAbsoluteWidth) { absoluteWidth = pAbsoluteWidth; }
	public float getAbsoluteHeight() { return absoluteHeight; }
	public void setAbsoluteHeight(float pAbsoluteHeight) { absoluteHeight = pAbsoluteHeight; }
	
	/**
	 * On an empty list, remove(-1) throws ArrayIndexOutOfBoundsException before anything is added.
	 */
	public void replaceLastShot(AFAveSceneShot pShot) {	
		this.shots.remove(this.shots.size()-1);  // remove last element
		this.shots.add(pShot);  // add new object at the end
	}

	/**
	 * Stops scanning at the first AFAveTextShot found.
	 */
	public boolean hasTextShot() 
	{
        boolean found = false;
        
        for (int i = 0; found==false && i < this.shots.size(); i++) {
          AFAveSceneShot pShot = this.shots.get(i);
          if (pShot instanceof AFAveTextShot) { 
        	  found = true;
          }
        }
        return found;
     }

	 
	public int getFileWidth() { return fileWidth; }
	public void setFileWidth(int pFileWidth) { fileWidth = pFileWidth; }
	
	public int getFileHeight() { return fileHeight; }
	public void setFileHeight(int pFileHeight) { fileHeight = pFileHeight; }


}
