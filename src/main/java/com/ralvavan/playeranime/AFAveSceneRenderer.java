package com.ralvavan.playeranime;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAvePageReference;
import com.ralvavan.xml.zave.AFAveScene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Builds the quad, texture coordinates and index buffers for one page or one scene, and tracks the
 * GL texture id bound to it.
 */
public class AFAveSceneRenderer
{
	
	private static final int _VERTS = 4;

	
	private FloatBuffer _mFVertexBuffer;
	private FloatBuffer _mTexBuffer;
	private ShortBuffer _mIndexBuffer;
	
	public boolean hasThumbnailLoaded = false;
		
/**
 * Page constructor: the quad is centred on the origin and scaled to one tenth of the page size.
 */
public AFAveSceneRenderer(AFAveComic comic, int pageRef)
	{
		_currentScene=null;
		// Pages are looked up by the decimal string of the page number.
		_currentPageRef=comic._pagesRef.get(String.valueOf(pageRef));
		_fileName = _currentPageRef.getFileName();
		
		//The page size is scaled down to OpenGl units
		_height	= _currentPageRef.getPageSize().getHeight() * 0.1f;
		_width 	= _currentPageRef.getPageSize().getWidth()  * 0.1f;
		// Ratio is height over width, compared later with the screen ratio in getMaxZ.
		_ratio	= _height/_width;
		
		float[] vertices = new float[] 
		                             {
										-(_width/2), -(_height/2), 	0.0f,
										 (_width/2), -(_height/2),	0.0f,
										 (_width/2), _height/2, 		0.0f,
										-(_width/2),_height/2,         0.0f,
									};
		
		//Calculate necessary size for Openlg picture Buffer.
		if (_currentPageRef.getPageSize().getHeight()<=512 && _currentPageRef.getPageSize().getWidth()<=512)		{pictureResPO2 = 512;}
		else if  (_currentPageRef.getPageSize().getHeight()<=1024 && _currentPageRef.getPageSize().getWidth()<=1024)	{ pictureResPO2 = 1024;}
		else {pictureResPO2 = 2048;}
		
		// Fraction of the power-of-two texture that the picture covers; for example a 799 pixel
		// wide page in a 1024 texture gives r = 798/1024, about 0.78.
		float r = (_currentPageRef.getPageSize().width-1) 	/ (1.0f*pictureResPO2);
		float t = (_currentPageRef.getPageSize().height-1) 	/ (1.0f*pictureResPO2);
		
			float [] textures = {0,t, r,t, r,0,  
					 0,0, r,t, r,0 
				};
		
		// Two triangles, 3-0-1 and 3-2-1, cover the quad; drawing uses 6 indices.
		Short[] indices = {3,0,1,3,2,1};
		
      
          
        //
        // Setup vertex array buffer. Vertices in float. A float has 4 bytes
        // Allocate a direct block of memory on the native heap,
        //     size in bytes is specified by : [number_of_vertex_components] * [number_of_vertexes] * [number_of_bytes_per_float]
        //     Vertex will have 3 components (x,y,z), room is made for as many vertexes as indices
        //     Each float takes 4 bytes
        // Then set it to use native byte order since we will share data
        // with native code
        // Last, create a Java Float buffer view into that byte buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(indices.length * 3 * 4);
        vbb.order(ByteOrder.nativeOrder());
        _mFVertexBuffer = vbb.asFloatBuffer();
        
        //
        // Setup texture map array buffer. Texture map coordinates are floats
        // Allocate a direct block of memory on the native heap,
        //     size in bytes is specified by : [number_of_coordinates_per_texture] * [number_of_vertexes] * [number_of_bytes_per_float]
        //     Texture coordinate will have 2 components (x,y), room is made for as many values as indices
        //     Each float takes 4 bytes
        // Again do the same operations as for the vertex array
        vbb = ByteBuffer.allocateDirect(indices.length * 2 * 4);
        vbb.order(ByteOrder.nativeOrder());
        _mTexBuffer = vbb.asFloatBuffer();
         
        //
        // Setup index array buffer. Indices in byte. A short is used, it contains 2 bytes
        // Allocate a direct block of memory on the native heap
        // Again do the same operations as for the vertex array
        vbb = ByteBuffer.allocateDirect(textures.length * 2 *4);
        vbb.order(ByteOrder.nativeOrder());
        _mIndexBuffer = vbb.asShortBuffer();

        //
        // Put the data into the buffers
        _mFVertexBuffer.put(vertices);
        _mTexBuffer.put(textures);
        for (int i = 0; i < indices.length; i++) 
        {
        	_mIndexBuffer.put(indices[i]);
        }
        
        ((Buffer) _mFVertexBuffer).position(0);
        ((Buffer) _mTexBuffer).position(0);
        ((Buffer) _mIndexBuffer).position(0);
        
		
	}
	
	/**
	 * Scene constructor: the scene is marked invalid when missing, when it has a text shot, or
	 * when its reader type is 711.
	 */
	public AFAveSceneRenderer(AFAveComic comic, int page, int pageScene)
	{
		_currentScene=comic.cinematicForDevice(AFAveDevice.deviceID).sceneForPageSceneIndex(page, pageScene);
		
		// The invalid case leaves the buffers unset, so callers must check isValid before drawing.
		if (_currentScene==null || _currentScene.hasTextShot() || _currentScene.getReaderType()==AFAveCinematic.AFAVE_TEXT_READER)
		{
			
			setValid(false);
		}
		else
		{
		
			_fileName = _currentScene.getFileName();
			// The page reference comes from the real page mapped from the page and scene index,
			// not from the page index itself.
			_currentPageRef=comic._pagesRef.get(String.valueOf(comic.cinematicForDevice(AFAveDevice.deviceID).realPageForPageSceneIndex(page, pageScene)));
			RectF rec;
			try{
				
				rec=_currentScene.getSceneRect();
			}
			catch(NullPointerException e)
			{
				Log.e("SceneRenderer", "currentScene = "+_currentScene+".  _page = "+page+", scene = "+pageScene);
				Log.e("SceneRenderer", e.toString());
				e.printStackTrace();
				// On a missing scene rect the constructor marks the renderer invalid and returns
				// with buffers unset.
				setValid(false);
				return;
			}
			
			//The scene size is given in page coordinates
			_height	= rec.height()*_currentPageRef.getPageSize().getHeight();
			_width 	= rec.width() *_currentPageRef.getPageSize().getWidth();
			_ratio	= _height/_width;
			
			float height	= rec.height()*_currentPageRef.getPageSize().getHeight();
			float width 	= rec.width() *_currentPageRef.getPageSize().getWidth();
			
			float[] vertices = new float[] 
			                             {
											0,					-height,		0.0f,
											-width,				-height,		0.0f,
											-width,				0,  			0.0f,
											0,					0,             	0.0f,
										};
			
			//Calculate necessary size for Openlg picture Buffer.
			if (_currentScene.getFileWidth()<=512 && _currentScene.getFileHeight()<=512)		{pictureResPO2 = 512;}
			else if  (_currentScene.getFileWidth()<=1024 && _currentScene.getFileHeight()<=1024)	{ pictureResPO2 = 1024;}
			else {pictureResPO2 = 2048;}
			
			float r = (_currentScene.getFileWidth()-1) 	/ (1.0f*pictureResPO2);
			float t = (_currentScene.getFileHeight()-1) 	/ (1.0f*pictureResPO2);
			
			float [] textures = {0,t, r,t, r,0,  
								 0,0, r,t, r,0 
							};
			
			Short[] indices = {3,0,1,3,2,1};
			
	      
	          
	        //
	        // Setup vertex array buffer. Vertices in float. A float has 4 bytes
	        // Allocate a direct block of memory on the native heap,
	        //     size in bytes is specified by : [number_of_vertex_components] * [number_of_vertexes] * [number_of_bytes_per_float]
	        //     Vertex will have 3 components (x,y,z), room is made for as many vertexes as indices
	        //     Each float takes 4 bytes
	        // Then set it to use native byte order since we will share data
	        // with native code
	        // Last, create a Java Float buffer view into that byte buffer
	        ByteBuffer vbb = ByteBuffer.allocateDirect(indices.length * 3 * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        _mFVertexBuffer = vbb.asFloatBuffer();
	        
	        //
	        // Setup texture map array buffer. Texture map coordinates are floats
	        // Allocate a direct block of memory on the native heap,
	        //     size in bytes is specified by : [number_of_coordinates_per_texture] * [number_of_vertexes] * [number_of_bytes_per_float]
	        //     Texture coordinate will have 2 components (x,y), room is made for as many values as indices
	        //     Each float takes 4 bytes
	        // Again do the same operations as for the vertex array
	        vbb = ByteBuffer.allocateDirect(indices.length * 2 * 4);
	        vbb.order(ByteOrder.nativeOrder());
	        _mTexBuffer = vbb.asFloatBuffer();
	         
	        //
	        // Setup index array buffer. Indices in byte. A short is used, it contains 2 bytes
	        // Allocate a direct block of memory on the native heap
	        // Again do the same operations as for the vertex array
	        vbb = ByteBuffer.allocateDirect(textures.length * 2 *4);
	        vbb.order(ByteOrder.nativeOrder());
	        _mIndexBuffer = vbb.asShortBuffer();

	        //
	        // Put the data into the buffers
	        _mFVertexBuffer.put(vertices);
	        _mTexBuffer.put(textures);
	        for (int i = 0; i < indices.length; i++) 
	        {
	        	_mIndexBuffer.put(indices[i]);
	        }
	        
	        ((Buffer) _mFVertexBuffer).position(0);
	        ((Buffer) _mTexBuffer).position(0);
	        ((Buffer) _mIndexBuffer).position(0);
	        
		}
		
	}
	
	
	/**
	 * Get the width of the Rectangle use for that renderer
	 * @return Float
	 */
	public float getWidth()
	{
		return _width;
	}
	
	/**
	 * Get the Height of the Rectangle use for that renderer
	 * @return Float
	 */
	public float getHeight()
	{
		return _height;
	}
	
	/**
	 * Ratio defined by the Scene in XML 
	 * @return Float
	 */
	public float getRatio()
	{
		return _ratio;
	}
	
	
	
	
	/**
	 * Return de TextureID use to CALL the texture 
	 * @return Int
	 */
	public int getTextureId()
	{
		return _textureId;
	}
	
	
	/**
	 * Set The texture that will be call in
	 * @param textManager AFAvePlayerRenderer.TexturesManager
	 * @param t int
	 */
	public void setTextureId(AFAvePlayerRenderer.TexturesManager textManager, int t)
	{
		
		if(t==-1){
			recycleTexture(textManager);
		} else {
			try{
				if((textManager._ids.get(_fileName)==null || t==textManager._ids.get(_fileName))){
					if(t!=_textureId ){
						// The previous texture is released only when it differs from the new one
						// and is a real id, not -1 or 0.
						if(_textureId!=-1 && _textureId!=0){
							recycleTexture(textManager);
						}
					}
					_textureId = t;
				}
			}catch (Exception e){
				Log.w("setTextureID", e.toString());
			}
			
		}
	}
	

	/**
	 * The maximun Z to turn without haveing the page desolate
	 * A formule is applied to know if it s possible
	 * @return Float
	 */
	public float getMaxZ()
	{
		float f;
		
		if (AFAveDevice.screenRatio < _ratio)
		{
			f = (_height*0.5f) ;
		}
		else
		{
			f = (_width*0.32f);
		}
		return f;
	}
	
	
	/**
	 * Give the Max Y possible as a function of the z
	 * A triangle formule (it is like "Fly square") is used.
	 * @param z float
	 * @return y float
	 */
	public float getMaxY(float z)
	{
		// Scales half the height linearly with distance from -maxZ; at z = 0 this gives half the
		// height, at z = -maxZ it gives 0.
		return (_height/2 * Math.abs(z+getMaxZ())/getMaxZ());
	}
	
	/**
	 * Give the Max X possible as a function of the z
	 * A triangle formule (it is like "Fly square") is used.
	 * @param z float
	 * @return x float
	 */
	public float getMaxX(float z)
	{
		return (_width/2 *Math.abs(z+getMaxZ())/getMaxZ());
	}
	
	
	/**
	 * Give the drawing of the Renderer
	 * A grey colour is drawn if texture is missing.
	 * Return true if a texture is bound and no thumbnail was loaded
	 * @param gl : GL11
	 * @param op : opacity
	 * @return Boolean
	 */
	public boolean drawTextured(GL11 gl, float op)
	{
		// -1 means no texture and is turned into 0 so the grey placeholder is drawn.
		if (_textureId==-1)
		{
			_textureId=0;
		}
		
		if (_textureId!=0)
		{
	        gl.glColor4f(1.0f,1.0f,1.0f,op);
	        gl.glBindTexture(GL11.GL_TEXTURE_2D, _textureId);
		}
		else 
		{
	        gl.glColor4f(.5f,.5f,.5f,op);
	        // 7777 is bound both as the placeholder and after drawing, to leave the real texture
	        // unbound.
	        gl.glBindTexture(GL11.GL_TEXTURE_2D, 7777);
	    }
	    
		gl.glFrontFace(GL11.GL_CW);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, _mFVertexBuffer);
       	
		gl.glEnable(GL11.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, _mTexBuffer);
		
		gl.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_SHORT, _mIndexBuffer);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, 7777);
        
        gl.glColor4f(.5f,.5f,.5f,1f);
		
        // True only when a real texture was drawn and no thumbnail had been loaded.
        return (_textureId!=0 && !hasThumbnailLoaded);
        
	}
	
	
	/**
	 * Draw the Renderer with the currently bound texture
	 * @param gl : GL11
	 */
	public void draw(GL11 gl)
	{
		gl.glFrontFace(GL11.GL_CW);
		
		gl.glVertexPointer(3, GL11.GL_FLOAT, 0, _mFVertexBuffer);
       	
		gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, _mTexBuffer);
		
		gl.glDrawElements(GL11.GL_TRIANGLES, 6, GL11.GL_UNSIGNED_SHORT, _mIndexBuffer);
        
	}
	
	
	/**
	 * Clean textureID (free it for another uses)
	 * USE TextureManager
	 * @param tm : TextureMananger
	 * 
	 */
	public void recycleTexture(AFAvePlayerRenderer.TexturesManager tm)
	{
		// Exceptions from the manager are ignored so the id is always reset to -1.
		if (_textureId!=-1)
		{
			try
			{
				if (tm!=null)tm.eraseTexture(this);
			}
			catch(Exception e){}
			
			_textureId=-1;	
			
		}
	}
		
	private boolean valid = true;
	public String _fileName = "";
	
	private AFAveScene 			_currentScene 	= null;
	private AFAvePageReference 	_currentPageRef = null;
	
	private int _textureId = -1;
	
	private float _height;
	private float _width;
	private float _ratio;
	
	/**
	 * Tell if it s valid
	 * @return boolean
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Tell to the renderer to be valid or not
	 * @param valid boolean
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * The real gl-Ready size of pictures.
	 * @return Int
	 */
	public int getPictureResPO2()
	{
		return pictureResPO2;
	}

	/**
	 * Set Real gl-Readly picture size
	 * @param pictureResPO2 int
	 */
	public void setPictureResPO2(int pictureResPO2) {
		this.pictureResPO2 = pictureResPO2;
	}


	private int pictureResPO2 = 512;
}
