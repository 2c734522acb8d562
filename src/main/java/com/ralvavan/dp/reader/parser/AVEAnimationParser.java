/*
 * SAX handler that turns an "animation" element into an AnimationDescription and its pathPoint
 * children into a cubic Bézier Path. Attributes of the animation element set duration, delay,
 * loop, scale, fade and other properties, while each pathPoint is buffered as an anchor plus left
 * and right control points. When the path element closes, the buffered points are joined into
 * curve segments on the path owned by the animation. When the animation closes, the description
 * becomes available from getAnimation.
 */
package com.ralvavan.dp.reader.parser;

import android.graphics.Path;

import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEAnimationParser extends DefaultHandler {
	/**
	 * Buffered points for the current animation; recreated at each animation start, so points from
	 * an earlier animation never carry over.
	 */
	private List<BezierPath> _paths;

	/**
	 * Refers to the animation's own Path object, so curves added here change the description's
	 * path directly; null outside a path.
	 */
	private Path _currentPath;
	private AnimationDescription _currentAnimation;
	/**
	 * Published only when the animation end tag arrives; null before that.
	 */
	private AnimationDescription _animation;

	public AnimationDescription getAnimation() {
		return _animation;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
							 Attributes attributes) throws SAXException {

		if (localName.equals("animation")) {
			_paths = new ArrayList<AVEAnimationParser.BezierPath>();
			_currentAnimation = new AnimationDescription();
			if (attributes.getValue("duration") != null) {
				// Seconds in the document become milliseconds: duration="1.5" gives 1500, and the
				// cast truncates, so 0.0005 gives 0. Delay below is converted the same way.
				_currentAnimation.setDuration((int) (Constants.parseFloat(attributes.getValue("duration"))*1000));
			}
			if (attributes.getValue("loop") != null) {
				_currentAnimation.setLoop(Constants.parseBoolean(attributes.getValue("loop")));
			}
			if (attributes.getValue("autoPlay") != null) {
				_currentAnimation.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay")));
			}
			if (attributes.getValue("xOffset") != null) {
				_currentAnimation.setOffsetX(Constants.parseFloat(attributes.getValue("xOffset")));
			}
			if (attributes.getValue("yOffset") != null) {
				_currentAnimation.setOffsetY(Constants.parseFloat(attributes.getValue("yOffset")));
			}
			if (attributes.getValue("delay") != null) {
				_currentAnimation.setDelay((int) (Constants.parseFloat(attributes.getValue("delay"))*1000));
			}
			if (attributes.getValue("direction") != null) {
				_currentAnimation.setReversed(Constants.parseBoolean(attributes.getValue("direction")));
			}
			if (attributes.getValue("easeFunction") != null) {
				_currentAnimation.setEasin(Constants.parseInt(attributes.getValue("easeFunction")));
			}
			if (attributes.getValue("scaleX") != null) {
				_currentAnimation.setScaleX(Constants.parseFloat(attributes.getValue("scaleX")));
			}
			if (attributes.getValue("scaleY") != null) {
				_currentAnimation.setScaleY(Constants.parseFloat(attributes.getValue("scaleY")));
			}
			if (attributes.getValue("fade") != null) {
				_currentAnimation.setAlphaAnimType(Constants.parseInt(attributes.getValue("fade")));
			}
			if (attributes.getValue("repeat") != null) {
				_currentAnimation.setRepeatCount(Constants.parseInt(attributes.getValue("repeat")));
			}
		} else if (localName.equals("path")) {
			if (_currentAnimation != null) {

				// A path element seen before any animation leaves _currentPath null, so its
				// pathPoint elements are ignored.
				_currentPath = _currentAnimation.getPath();
			}

		} else if (localName.equals("pathPoint")) {

			// Points outside a path of a started animation are dropped.
			if (_currentPath == null) {

				return;
			}


			float anchorX;
			float anchorY;
			float leftDirectionX;
			float leftDirectionY;
			float rightDirectionX;
			float rightDirectionY;

			// Each missing coordinate defaults to 0.
			anchorX = (attributes.getValue("anchorX") != null) ? Constants
					.parseFloat(attributes.getValue("anchorX")) : 0;
			anchorY = (attributes.getValue("anchorY") != null) ? Constants
					.parseFloat(attributes.getValue("anchorY")) : 0;
			leftDirectionX = (attributes.getValue("leftDirectionX") != null) ? Constants
					.parseFloat(attributes.getValue("leftDirectionX")) : 0;
			leftDirectionY = (attributes.getValue("leftDirectionY") != null) ? Constants
					.parseFloat(attributes.getValue("leftDirectionY")) : 0;
			rightDirectionX = (attributes.getValue("rightDirectionX") != null) ? Constants
					.parseFloat(attributes.getValue("rightDirectionX")) : 0;

			rightDirectionY = (attributes.getValue("rightDirectionY") != null) ? Constants
					.parseFloat(attributes.getValue("rightDirectionY")) : 0;

			// Arrival order matters: each point is joined to the one that follows it in the
			// document.
			_paths.add(new BezierPath(anchorX, anchorY, leftDirectionX,
					leftDirectionY, rightDirectionX, rightDirectionY));

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("animation")) {
			_currentPath = null;
			// Publishing on the end tag means getAnimation sees all attributes and the finished
			// path together.
			_animation = _currentAnimation;
		} else if (localName.equals("path")) {

			// At least two points are needed for one segment; a single point adds nothing, not
			// even a moveTo.
			if (_paths.size() > 1 && _currentPath != null) {
				// The curve starts at the first anchor; segment i uses point i's right control,
				// point i+1's left control and ends at point i+1's anchor. Example: points A, B, C
				// give moveTo(A), cubicTo(A.right, B.left, B), cubicTo(B.right, C.left, C).
				_currentPath.moveTo(_paths.get(0).anchorX, _paths.get(0).anchorY);
				for (int i = 0; i < _paths.size()-1; i++) {
					BezierPath point1 = _paths.get(i);
					BezierPath point2 = _paths.get(i+1);
					_currentPath.cubicTo(point1.rightDirectionX, point1.rightDirectionY, point2.leftDirectionX, point2.leftDirectionY, point2.anchorX, point2.anchorY);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

	}

	/**
	 * One path point: the anchor the curve passes through, the left control shaping the incoming
	 * segment and the right control shaping the outgoing one.
	 */
	private class BezierPath {
		float anchorX;
		float anchorY;
		float leftDirectionX;
		float leftDirectionY;
		float rightDirectionX;
		float rightDirectionY;

		public BezierPath(float anchorX, float anchorY, float leftDirectionX,
						  float leftDirectionY, float rightDirectionX,
						  float rightDirectionY) {
			this.anchorX = anchorX;
			this.anchorY = anchorY;
			this.leftDirectionX = leftDirectionX;
			this.leftDirectionY = leftDirectionY;
			this.rightDirectionX = rightDirectionX;
			this.rightDirectionY = rightDirectionY;
		}
	}
}
