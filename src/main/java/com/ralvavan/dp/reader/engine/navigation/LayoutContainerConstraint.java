package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public class LayoutContainerConstraint {

	/**
	 * The one shared result point is overwritten on every call, so callers must copy its values
	 * before calling again and must not call from several threads.
	 */
	private static Constants.Point sPointResult = new Constants.Point();

	/**
	 * Wider layout: x snaps only when an edge would leave a gap. E.g. bounds at 0 wide 100, layout
	 * wide 150 at x=-80 gives x=-50; at x=20 gives x=0.
	 */
	public static Constants.Point getContrainedRectangleTopLeft(Constants.Rect rectangle, Constants.Rect bounds) {
		sPointResult.x = (rectangle.origin.x);
		sPointResult.y = (rectangle.origin.y);

		/*
		 * Si la largeur du layout est plus grande que celle du conteneur...
		 */
		if (rectangle.size.width > bounds.size.width) {
			/*
			 * Si le bord droit du layout est en deçà du bord droit du
			 * conteneur, on l'aligne à droite...
			 */
			if ((rectangle.origin.x - bounds.origin.x) < (bounds.size.width - rectangle.size.width)) {
				sPointResult.x = (Math.round(bounds.origin.x + (bounds.size.width - rectangle.size.width)));
			}

			/*
			 * Si le bord gauche du layout est au-delà du bord gauche du
			 * conteneur, on l'aligne à gauche...
			 */
			if (rectangle.origin.x > bounds.origin.x) {
				sPointResult.x = (Math.round(bounds.origin.x));
			}
		} else {
			// Narrower layout is centred, unrounded: bounds at 0 wide 100, layout wide 60 gives
			// x=20.
			sPointResult.x = (bounds.origin.x + ((bounds.size.width / 2.0) - (rectangle.size.width / 2.0)));
		}

		/*
		 * Si la hauteur du layout est plus grande que celle du conteneur...
		 */
		if (rectangle.size.height > bounds.size.height) {
			/*
			 * Si le bord bas du layout est en deçà du bord bas du
			 * conteneur, on l'aligne en bas...
			 */
			if ((rectangle.origin.y - bounds.origin.y) < (bounds.size.height - rectangle.size.height)) {
				sPointResult.y = (Math.round(bounds.origin.y + (bounds.size.height - rectangle.size.height)));
			}

			/*
			 * Si le bord haut du layout est au-delà du bord haut du
			 * conteneur, on l'aligne en haut...
			 */
			if (rectangle.origin.y > bounds.origin.y) {
				sPointResult.y = (Math.round(bounds.origin.y));
			}
		} else {
			// Same centring on the vertical axis, e.g. bounds at 10 high 200, layout high 100
			// gives y=60.
			sPointResult.y = (bounds.origin.y + ((bounds.size.height / 2.0) - (rectangle.size.height / 2.0)));
		}

		return sPointResult;
	}

}
