package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

/**
 * Utility class for camera computations.
 * 
 */
public class AFCameraUtil
{
	/**
	 * Returns the top-left corner of the view in page pixels so the shot is centred, clamped so no
	 * empty area shows beside a page larger than the view; on an axis where the page is smaller
	 * than the view it is centred and x or y comes out negative.
	 */
	public static Point centerCameraPlayer(Rect boundsShotMatrixPx, Rect sceneBoundsMatrixPx, Rect slicePageDimensionPx, double sliceScale)
	{
		int x = boundsShotMatrixPx.left;
		int y = boundsShotMatrixPx.top;

		// Compute the position of the image inside the view.
		// Since the image takes a piece of the view, calculation must be based on image,
		// but at the end we only need the coordinates of the top-left corner of the view.
		// Thus, we apply an offset corresponding to the top-left corner of the image
		x -= (sceneBoundsMatrixPx.width() - boundsShotMatrixPx.width()) / 2;
		// Example: scene width 800 and shot width 400 move x back by 200, so the 400 px shot sits
		// in the middle of the 800 px view.
		y -= (sceneBoundsMatrixPx.height() - boundsShotMatrixPx.height()) / 2;

		// The page size is scaled by sliceScale here, while the scene and shot bounds are taken as
		// already in those pixels.
		if (slicePageDimensionPx.width() * sliceScale > sceneBoundsMatrixPx.width())
		{
			// the image is larger than the view

			if (x < sceneBoundsMatrixPx.left)
			{
				// the image covers all the view width, but a free part of the screen is shown on the left
				// let's fix that
				x = sceneBoundsMatrixPx.left;
			}
			else if (-x + slicePageDimensionPx.width() * sliceScale < sceneBoundsMatrixPx.left + sceneBoundsMatrixPx.width())
			{
				// the image covers all the view width, but a free part of the screen is shown on the right
				// let's fix that
				x = (int) (slicePageDimensionPx.width() * sliceScale - sceneBoundsMatrixPx.width());
			}
		}
		else
		{
			// the image is smaller than (or equal to) the view -> center it
			x = (int) -((sceneBoundsMatrixPx.width() - (slicePageDimensionPx.width() * sliceScale)) / 2);
		}

		// Same rules as for x, applied to the vertical axis.
		if (slicePageDimensionPx.height() * sliceScale > sceneBoundsMatrixPx.height())
		{
			// the image is larger than the view

			if (y < sceneBoundsMatrixPx.top)
			{
				// the image covers all the view height, but a free part of the screen is shown in the top
				// let's fix that
				y = sceneBoundsMatrixPx.top;
			}
			else if (-y + slicePageDimensionPx.height() * sliceScale < sceneBoundsMatrixPx.top + sceneBoundsMatrixPx.height())
			{
				// the image covers all the view height, but a free part of the screen is shown in the bottom
				// let's fix that
				y = (int) (slicePageDimensionPx.height() * sliceScale - sceneBoundsMatrixPx.height());
			}
		}
		else
		{
			// the image is smaller than (or equal to) the view -> center it
			y = (int) -((sceneBoundsMatrixPx.height() - (slicePageDimensionPx.height() * sliceScale)) / 2);
		}

		return new Point(x, y);
	}
	
	/**
	 * Like centerCameraPlayer, but the shot bounds are first divided by displayDensity and
	 * multiplied by sliceScale, then the result is clamped to the shot and lastly to the page.
	 */
	public static Point centerCameraPlayer2(Rect boundsSceneModulo, Rect boundsShotMatrixPx, Rect viewMatrixPx, Rect slicePageDimensionPx, double sliceScale, float displayDensity)
	{
		int x = boundsSceneModulo.left;
		int y = boundsSceneModulo.top;
		
		x -= (viewMatrixPx.width() - boundsSceneModulo.width()) / 2;
		y -= (viewMatrixPx.height() - boundsSceneModulo.height()) / 2;

		// Example: a shot left of 300 with density 1.5 and sliceScale 2 becomes 400.
		Rect realShotModuloSizePx = new Rect((int) ((boundsShotMatrixPx.left / displayDensity) * sliceScale), (int) ((boundsShotMatrixPx.top / displayDensity) * sliceScale), (int) ((boundsShotMatrixPx.right / displayDensity) * sliceScale), (int) ((boundsShotMatrixPx.bottom / displayDensity) * sliceScale));
		if (realShotModuloSizePx.width() < viewMatrixPx.width())
		{
			// the shot is smaller than the view -> center it
			x = realShotModuloSizePx.left - ((viewMatrixPx.width() - realShotModuloSizePx.width()) / 2);
		}
		else
		{
			//the shot is bigger than the screen -> fix x in shot bounds
			if (x < realShotModuloSizePx.left && viewMatrixPx.width() + x < realShotModuloSizePx.left + realShotModuloSizePx.width())
			{
				x = realShotModuloSizePx.left;
			}
			// Not an else: after the first clamp this second check can still move x so the right
			// edge of the view matches the right edge of the shot.
			if (x > realShotModuloSizePx.left && viewMatrixPx.width() + x > realShotModuloSizePx.left + realShotModuloSizePx.width())
			{
				x = realShotModuloSizePx.left + realShotModuloSizePx.width() - viewMatrixPx.width();
			}
		}
		// A negative x falls back to the shot's left edge, not to 0.
		if (x < 0)
		{
			x = realShotModuloSizePx.left;
		}
		// Applied last, so keeping the view inside the page wins over every earlier rule.
		if (viewMatrixPx.width() + x > slicePageDimensionPx.width() * sliceScale)
		{
			x = (int) (slicePageDimensionPx.width() * sliceScale - viewMatrixPx.width());
		}

		if (realShotModuloSizePx.height() < viewMatrixPx.height())
		{
			// the shot is smaller than the view -> center it
			y = realShotModuloSizePx.top - ((viewMatrixPx.height() - realShotModuloSizePx.height()) / 2);
		}
		else
		{
			//the shot is bigger than the screen -> fix y in shot bounds
			if (y < realShotModuloSizePx.top && viewMatrixPx.height() + y < realShotModuloSizePx.top + realShotModuloSizePx.height())
			{
				y = realShotModuloSizePx.top;
			}
			if (y > realShotModuloSizePx.top && viewMatrixPx.height() + y > realShotModuloSizePx.top + realShotModuloSizePx.height())
			{
				y = realShotModuloSizePx.top + realShotModuloSizePx.height() - viewMatrixPx.height();
			}
		}		
		// Same fallback as for x: a negative y snaps to the shot's top edge.
		if (y < 0)
		{
			y = realShotModuloSizePx.top;
		}
		if (viewMatrixPx.height() + y > slicePageDimensionPx.height() * sliceScale)
		{
			y = (int) (slicePageDimensionPx.height() * sliceScale - viewMatrixPx.height());
		}

		return new Point(x, y);
	}

	/**
	 * Scene bounds are fractions of the page; multiplying by the page size and sliceScale gives
	 * pixels. Example: left 0.25 on a 1000 wide page at scale 2 gives 500.
	 */
	public static Rect getReelBoundsScene(AveScene scene, AvePage slicePage, double sliceScale)
	{
		Rect sceneRect = new Rect();
		RectF sceneBounds = scene.getSceneBounds();
		sceneRect.left = (int) ((sceneBounds.left * slicePage.getWidth()) * sliceScale);
		sceneRect.top = (int) ((sceneBounds.top * slicePage.getHeight()) * sliceScale);
		sceneRect.right = (int) ((sceneBounds.right * slicePage.getWidth()) * sliceScale);
		sceneRect.bottom = (int) ((sceneBounds.bottom * slicePage.getHeight()) * sliceScale);
		return sceneRect;
	}

	/**
	 * Shot bounds are fractions of the scene, so they are first placed in page fractions through
	 * the scene origin and size, then scaled like the scene.
	 */
	public static Rect getReelBoundsShot(AveShot shot, AveScene scene, AvePage slicePage, double sliceScale)
	{
		Rect shotRect = new Rect();
		RectF sceneBounds = scene.getSceneBounds();
		RectF shotBounds = shot.getShotBounds();
		shotRect.left = (int) ((sceneBounds.left + shotBounds.left * sceneBounds.width()) * slicePage.getWidth() * sliceScale);
		shotRect.top = (int) ((sceneBounds.top + shotBounds.top * sceneBounds.height()) * slicePage.getHeight() * sliceScale);
		shotRect.right = (int) ((sceneBounds.left + shotBounds.right * sceneBounds.width()) * slicePage.getWidth() * sliceScale);
		shotRect.bottom = (int) ((sceneBounds.top + shotBounds.bottom * sceneBounds.height()) * slicePage.getHeight() * sliceScale);
		return shotRect;
	}

	public static float determineZoomBoundsSceneInScreen(AveScene sceneToCompute, AvePage slicePage, Rect rectScreenPx, float currentZoom)
	{
		// Scale 1 keeps the bounds in unscaled page pixels, so the zoom found is relative to the
		// page size.
		Rect boundsSceneModulo = AFCameraUtil.getReelBoundsScene(sceneToCompute, slicePage, 1);
		return determineZoomBoundsInScreen(boundsSceneModulo, rectScreenPx, currentZoom);
	}

	public static float determineZoomBoundsShotInScreen(AveShot currentShot, AveScene currentScene, AvePage slicePage, Rect rectScreenPx, float currentZoom)
	{
		Rect boundsShotModulo = AFCameraUtil.getReelBoundsShot(currentShot, currentScene, slicePage, 1);
		return determineZoomBoundsInScreen(boundsShotModulo, rectScreenPx, currentZoom);
	}
	
	/**
	 * Returns the zoom that fits the bounds on screen, never above currentZoom; if the bounds
	 * already fit and currentZoom is at most 1, currentZoom is kept.
	 */
	private static float determineZoomBoundsInScreen(Rect boundsModulo, Rect rectScreenPx, float currentZoom)
	{
		float zoom;
		if (boundsModulo.width() <= rectScreenPx.width() && boundsModulo.height() <= rectScreenPx.height() && !(currentZoom > 1))
		{
			zoom = currentZoom;
		}
		else
		{
			// Bounds with zero width or height make these divisions infinite or NaN; infinity is
			// then capped by the check below.
			zoom = (float) rectScreenPx.width() / (float) boundsModulo.width();
			float zoomHeight = (float) rectScreenPx.height() / (float) boundsModulo.height();
			// The smaller of the two ratios keeps both sides on screen. Example: ratios 2.0 and
			// 1.5 give 1.5.
			if (zoom > zoomHeight)
			{
				zoom = zoomHeight;
			}
		}
		if (zoom > currentZoom)
		{
			// do not zoom more than the current zoom
			return currentZoom;
		}
		return zoom;
	}
}
