/*
 * Builds a maze physics description from SAX events: the mazePhysics element sets world flags, and
 * each cursor, wall or zone element opens a PhysicsBody that collects shapes from nested shapeDef,
 * shape, zoneShape and objectReference elements, then is added to the description when the element
 * closes. Density, elasticity and friction read on a cursor or wall are held in fields and copied
 * into each shape made before that body closes. Collision elements pair the body named "cursor"
 * with the current body. An actions or contactActions block hands every event to an
 * AVEActionsParser until it reports done, then its actions are attached to the last collision
 * action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for maze physics description.<br/>
 */
public class LEMazePhysicsParser extends LEParser<LEPhysicsLightDescription> {

	/**
	 * Last collision action created; it receives the actions of the next finished actions block
	 * and is then cleared.
	 */
	private PhysicsCollisionAction _tempCollisionAction;
	/**
	 * Body being built between a cursor, wall or zone start tag and its end tag; nested handlers
	 * dereference it, so shapes, references and collisions must sit inside such a body.
	 */
	private PhysicsBody _tempBody;
	/**
	 * Shape being built; a shape or zoneShape is added to the body only when a later
	 * objectReference gives it a frame id.
	 */
	private PhysicsShape _tempShape;
	/**
	 * Shared by walls and zones: the first one is named "0", the next "1", and so on.
	 */
	private int _zoneId = 0;

	/**
	 * Material values from the current cursor or wall, reset to 0 when that body closes, so zone
	 * shapes made from a shapeDef get 0.
	 */
	private float _lastDensity;
	private float _lastElasticity;
	private float _lastFriction;

	/**
	 * Stays true until a zone's first zoneShape records its type; reset when the zone closes so
	 * each zone records its own.
	 */
	private boolean _first=true;
	/**
	 * Type of the first zoneShape in a zone, reused for the sensor shape added when the zone
	 * closes.
	 */
	private LEPhysicsLightDescription.ShapeType _lastTypeShape;


	/**
	 * Child parser that gets all events while an actions block is open; null otherwise.
	 */
	private AVEActionsParser<?> _actionsParser;

	/**
	 * Constructor
	 * @param aveDocument the parent document
	 */
	public LEMazePhysicsParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	/**
	 * Creates the description on first call with an id from the document and returns the same
	 * instance afterwards.
	 */
	@Override
	public LEPhysicsLightDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEPhysicsLightDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While a child actions parser is active every start tag goes to it, so tags inside an
		// actions block are never matched below.
		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, attributes);
		}
		else {


			if (localName.contentEquals("mazePhysics")) {
				_layoutElementDescription.setIsMaze(true);
				// Debug drawing is on if the attribute says so or the global physics debug
				// constant is set.
				_layoutElementDescription.setDebugActivate(Constants.parseBoolean(attributes.getValue("debug"), false) || ReaderEngineConstants.DEBUG_PHYSICS);
				_layoutElementDescription.setGravity(0);
				_layoutElementDescription.setAccelerometer(Constants.parseBoolean(attributes.getValue("accelerometer"), false));
				_layoutElementDescription.setIdWorld(attributes.getValue("id"));
			}

			else if(localName.contentEquals("cursor")){
				_tempBody = new PhysicsBody();
				_tempBody.setBodyName("cursor");
				_tempBody.setEnable(true);
				_tempBody.setWasEnable(true);
				// The cursor is draggable unless isDragable is given as false.
				_tempBody.setDraggable(Constants.parseBoolean(attributes.getValue("isDragable"), true));

				_lastDensity=Constants.parseFloat(attributes.getValue("density"), 0f);
				_lastElasticity=Constants.parseFloat(attributes.getValue("elasticity"), 0f);
				_lastFriction=Constants.parseFloat(attributes.getValue("friction"), 0f);

				_tempBody.setDropable(Constants.parseBoolean(attributes.getValue("isDropable"), false));
				_tempBody.setStatic(false);
				_tempBody.setLinearDamping(0.4f);
				_tempBody.setBullet(Constants.parseBoolean(attributes.getValue("isBullet"), false));
				_tempBody.setFixedRot(Constants.parseBoolean(attributes.getValue("fixedRotation"), false));
				_tempBody.setGravityScale(1);
			}


			else if(localName.contentEquals("wall")){
				_tempBody = new PhysicsBody();
				// Body name is the counter's current value, e.g. the third wall or zone is named
				// "2".
				_tempBody.setBodyName(""+_zoneId);
				_zoneId++;

				_lastDensity=Constants.parseFloat(attributes.getValue("density"), 0f);
				_lastElasticity=Constants.parseFloat(attributes.getValue("elasticity"), 0f);
				_lastFriction=Constants.parseFloat(attributes.getValue("friction"), 0f);

				_tempBody.setEnable(true);
				_tempBody.setWasEnable(true);
				_tempBody.setDraggable(false);
				_tempBody.setDropable(false);
				_tempBody.setStatic(true);
				_tempBody.setBullet(false);
			}
			else if(localName.contentEquals("zone")){
				_tempBody = new PhysicsBody();
				_tempBody.setBodyName(""+_zoneId);
				_zoneId++;
				_tempBody.setEnable(true);
				_tempBody.setWasEnable(true);
				_tempBody.setDraggable(false);
				_tempBody.setDropable(false);
				_tempBody.setStatic(true);
				_tempBody.setBullet(false);
			}

			else if(localName.contentEquals("objectReference") && _tempBody.getIdImg()==null){
				_tempBody.setIdImg(attributes.getValue("id"));

			}
			else if(localName.contentEquals("shapeDef")){
				// typeId picks a solid shape or a sensor zone shape; any other value adds nothing.
				// These shapes are non-compound and added to the body at once.
				String ref_id = attributes.getValue("typeId");
				if(ref_id.equals("local.shapeSimpleDef")) {
					_tempShape= new PhysicsShape();
					_tempShape.setType(LEPhysicsLightDescription.ShapeType.decodeShape(Constants.parseInt(attributes.getValue("typeShape"))));
					_tempShape.setDensity(_lastDensity);
					_tempShape.setElasticity(_lastElasticity);
					_tempShape.setFriction(_lastFriction);
					_tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), false));
					_tempShape.setIsCompound(false);

					_tempBody.addToShapeList(_tempShape);

				}else if(ref_id.equals("local.zoneSimpleDef")){
					_tempShape= new PhysicsShape();
					_tempShape.setType(LEPhysicsLightDescription.ShapeType.decodeShape(Constants.parseInt(attributes.getValue("typeShape"))));
					_tempShape.setDensity(_lastDensity);
					_tempShape.setElasticity(_lastElasticity);
					_tempShape.setFriction(_lastFriction);
					_tempShape.setIsSensor(true);
					_tempShape.setIsCompound(false);

					_tempBody.addToShapeList(_tempShape);
				}
			}

			else if(localName.contentEquals("shape")){
				_tempShape= new PhysicsShape();
				// typeShape defaults to 2 when absent.
				_tempShape.setType(LEPhysicsLightDescription.ShapeType.decodeShape(Constants.parseInt(attributes.getValue("typeShape"),2)));
				_tempShape.setDensity(_lastDensity);
				_tempShape.setElasticity(_lastElasticity);
				_tempShape.setFriction(_lastFriction);
				_tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), false));
				_tempShape.setIsCompound(true);

			}
			else if(localName.contentEquals("zoneShape")){
				_tempShape= new PhysicsShape();
				_tempShape.setType(LEPhysicsLightDescription.ShapeType.decodeShape(Constants.parseInt(attributes.getValue("typeShape"),2)));

				// Only the first zoneShape of a zone sets the type used for the zone's closing
				// sensor shape.
				if(_first){
					_first=false;
					_lastTypeShape=_tempShape.getType();
				}

				// Zone shapes are sensors unless isSensor is false; no material values are copied
				// to them.
				_tempShape.setIsSensor(Constants.parseBoolean(attributes.getValue("isSensor"), true));
				_tempShape.setIsCompound(true);

			}
			else if(localName.contentEquals("objectReference") && _tempShape.getIdFrame()==null){
				// Gives the pending shape its frame and adds it to the body; further references
				// are ignored until a new shape starts.
				_tempShape.setIdFrame(attributes.getValue("id"));
				_tempBody.addToShapeList(_tempShape);

			}
			else if(localName.contentEquals("collisionActionList") || localName.contentEquals("collisionContactAction")){
				//nouvelle collision
				_tempCollisionAction = new PhysicsCollisionAction();
				// Named from the body, e.g. "Action n°3"; collisionActionList is handled like
				// collisionContactAction.
				_tempCollisionAction.setCollisionActionName("Action n°"+_tempBody.getBodyName());
				_tempCollisionAction.setCollisionType("contact");

				_tempCollisionAction.setNameBodyA("cursor");
				_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());

				_layoutElementDescription.addToCollisionList(_tempCollisionAction);
			}
			else if(localName.contentEquals("collisionEndAction")){
				_tempCollisionAction = new PhysicsCollisionAction();
				_tempCollisionAction.setCollisionActionName("Action n°"+_tempBody.getBodyName());
				_tempCollisionAction.setCollisionType("contactEnd");

				_tempCollisionAction.setNameBodyA("cursor");
				_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());

				_layoutElementDescription.addToCollisionList(_tempCollisionAction);
			}
			else if(localName.contentEquals("touchUpInsideAction")){
				_tempCollisionAction = new PhysicsCollisionAction();
				_tempCollisionAction.setCollisionActionName("Action n°"+_tempBody.getBodyName());
				_tempCollisionAction.setCollisionType("TouchUpInside");

				_tempCollisionAction.setNameBodyA("cursor");
				_tempCollisionAction.setNameBodyB(_tempBody.getBodyName());

				_layoutElementDescription.addToCollisionList(_tempCollisionAction);
			}

			else if(localName.contentEquals("contactActions")) {

				// The opening tag is passed on so the child parser can match the block's closing
				// tag.
				if (_actionsParser == null) {
					_actionsParser = new AVEActionsParser<>(_aveDocument, this);
					_actionsParser.startElement(uri, localName, qName, attributes);

				}
			}
			// Parse layoutElement actions
			else if (localName.contentEquals("actions")) {

				if (_actionsParser == null) {

					// Actions (common to al layout elements)
					_actionsParser = new AVEActionsParser<>(_aveDocument, this);
					_actionsParser.startElement(uri, localName, qName, attributes);
				}
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Cursor, wall and zone end tags are checked before any child parser forwarding.
		if(localName.contentEquals("cursor")){
			_layoutElementDescription.addBody(_tempBody);
			_lastDensity=0;
			_lastElasticity=0;
			_lastFriction=0;

		}else if(localName.contentEquals("wall")){

			// Walls get a compound shape of type 2 whose frame is the body's image id.
			_tempShape= new PhysicsShape();
			_tempShape.setType(2);
			_tempShape.setIdFrame(_tempBody.getIdImg());
			_tempShape.setIsCompound(true);
			_tempBody.addToShapeList(_tempShape);

			_layoutElementDescription.addBody(_tempBody);
			_lastDensity=0;
			_lastElasticity=0;
			_lastFriction=0;

		}else if(localName.contentEquals("zone")){

			_tempShape= new PhysicsShape();
			// If a zone had no zoneShape, the type kept from the previous zone is used.
			_tempShape.setType(_lastTypeShape);
			_tempShape.setIsSensor(true);
			_tempShape.setIdFrame(_tempBody.getIdImg());
			_tempShape.setIsCompound(true);
			_tempBody.addToShapeList(_tempShape);

			_layoutElementDescription.addBody(_tempBody);
			_lastDensity=0;
			_lastElasticity=0;
			_lastFriction=0;
			_first=true;
		}
		else if(localName.contentEquals("contactActions") && _actionsParser !=null){
			_actionsParser.endElement(uri, localName, qName);

			// On completion the actions go to the last collision action and both are cleared, so
			// the next block needs a new collision element.
			if(_actionsParser.isDone()) {
				_layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
				_actionsParser = null;
				_tempCollisionAction =null;
			}
		}
		else if(localName.contentEquals("actions") && _actionsParser !=null){
			_actionsParser.endElement(uri, localName, qName);

			if(_actionsParser.isDone()) {
				_layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
				_actionsParser = null;
				_tempCollisionAction =null;
			}
		}
		else if(_actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
		}


	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is used only by the child actions parser.
		if (_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		}
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

}
