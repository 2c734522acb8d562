/*
 * Builds a physics-light description for a drag-and-drop maze from SAX events. Each cursor or
 * actionZone element assembles a temporary body with one shape, which is added to the description
 * at its end tag. An actionZone also registers a collision action between the bodies named cursor
 * and zone. A following actions block is passed to a nested AVEActionsParser, and the parsed
 * actions are attached to that pending collision action.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEDragNDropParser extends LEParser<LEPhysicsLightDescription>
{
	
	/**
	 * Body being assembled between a cursor or actionZone start tag and its matching end tag.
	 */
	private PhysicsBody _tempBody;
	private PhysicsShape _tempShape;
	/**
	 * Collision action of the latest actionZone: it is already registered and waits for the
	 * actions block whose results get attached to it.
	 */
	private PhysicsCollisionAction _tempCollisionAction;
	
    // The action parser to use when parsing actions
    private AVEActionsParser<?> _actionsParser;

    public LEDragNDropParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    @Override 
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
    
    @Override
    public LEPhysicsLightDescription getLayoutElementDescription()
    {
        if(_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEPhysicsLightDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        
		// While an actions block is open, every start tag goes to the nested parser, so element
		// names inside it are not interpreted here.
		if (_actionsParser != null)
		{
			// Send the startElement event to the actions parser
			_actionsParser.startElement(uri, localName, qName, attributes);
		}
        else if(localName.contentEquals("simpleMaze2")){

        	// A maze world is forced to zero gravity with the accelerometer off, whatever its
        	// attributes say.
        	_layoutElementDescription.setIsMaze(true);
        	_layoutElementDescription.setIsDragNDrop(true);
            _layoutElementDescription.setGravity(0.0f);
            _layoutElementDescription.setAccelerometer(false);
            _layoutElementDescription.setIdWorld(attributes.getValue("id"));
            _layoutElementDescription.setBGroundColor(attributes.getValue("backgroundColor"));
            
            // startBounceSize is optional; when present it is parsed with Float.parseFloat, so a
            // non-numeric value throws NumberFormatException out of startElement.
            if(attributes.getValue("startBounceSize") != null)
            {
                _layoutElementDescription.setStartBounceSize(Float.parseFloat(attributes.getValue("startBounceSize")));
            }
        }
        else if (localName.contentEquals("cursor"))
		{
			// The cursor is the draggable, dynamic body, with gravity scale 1 and bullet mode
			// taken from isBullet.
			_tempBody = new PhysicsBody();
			_tempBody.setBodyName("cursor");
			_tempBody.setEnable(true);
			_tempBody.setWasEnable(true);
			_tempBody.setDraggable(true);
			_tempBody.setDropable(false);
			_tempBody.setStatic(false);
			_tempBody.setBullet(Constants.parseBoolean(attributes.getValue("isBullet"), false));
			_tempBody.setFixedRot(false);
			_tempBody.setGravityScale(1.0f);
			
			//create a shape for this body
			_tempShape = new PhysicsShape();
			_tempShape.setType(2);
			_tempShape.setDensity(0.0f);
			_tempShape.setElasticity(0.0f);
			_tempShape.setFriction(0.0f);
			_tempShape.setIsSensor(false);
			_tempShape.setIsCompound(false);
			
			//store the shape
			_tempBody.addToShapeList(_tempShape);

		} 
        else if (localName.contentEquals("actionZone")) 
        {
			// A zone is a static, non-draggable body whose single shape is marked as a sensor.
			_tempBody = new PhysicsBody();
			_tempBody.setBodyName("zone");
			_tempBody.setEnable(true);
			_tempBody.setWasEnable(true);
			_tempBody.setDraggable(false);
			_tempBody.setDropable(false);
			_tempBody.setStatic(true);
			_tempBody.setBullet(false);
			
			//create a shape for this body
			_tempShape = new PhysicsShape();
			_tempShape.setType(2);
			_tempShape.setDensity(0.0f);
			_tempShape.setElasticity(0.0f);
			_tempShape.setFriction(0.0f);
			_tempShape.setIsSensor(true);
			_tempShape.setIsCompound(false);
			
			_tempBody.addToShapeList(_tempShape);
		
			_tempCollisionAction = new PhysicsCollisionAction();
			// The name appends the body name, which was set to "zone" just above, so every zone's
			// action gets the same name.
			_tempCollisionAction.setCollisionActionName("Action n\u00b0" + _tempBody.getBodyName());
			// A mode of exactly 0 selects contact triggering; any other value, such as 1, selects
			// a tap.
			if (Constants.parseFloat(attributes.getValue("mode")) == 0.0f) {
				
				//contact
				_tempCollisionAction.setCollisionType("contact");
			}
			else
			{
				//tap
				_tempCollisionAction.setCollisionType("TouchUpInside");
			}
			_tempCollisionAction.setNameBodyA("cursor");
			_tempCollisionAction.setNameBodyB("zone");
			_layoutElementDescription.addToCollisionList(_tempCollisionAction);
		}
		else if (localName.contentEquals("objectReference") && _tempBody.getIdImg() == null)
        {
            _tempBody.setIdImg(attributes.getValue("id"));
        }	
        else if (localName.contentEquals("actions") && _actionsParser == null)
        {
            _actionsParser = new AVEActionsParser<>(this._aveDocument, this);
            _actionsParser.startElement(uri, localName, qName, attributes);
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        
        if(localName.contentEquals("cursor")){
        	
        	_layoutElementDescription.addBody(_tempBody);
        	
        }
        else if(localName.contentEquals("actionZone")){
        	
        	_layoutElementDescription.addBody(_tempBody);
        	
        }
        else if (localName.contentEquals("actions") && _actionsParser != null)
        {
            // Tell the actions parser that it's parsing its end.
            _actionsParser.endElement(uri, localName, qName);
            
            // The nested parser reports done only at the close of its outermost actions tag; its
            // actions are then linked to the pending collision action, and both references are
            // cleared for the next zone.
            if(_actionsParser.isDone())
        	{
				_layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
                // Reset the action Parser
                _actionsParser = null;
                _tempCollisionAction = null;
        	}
        }
        else if(_actionsParser != null)
        {
            // The actionsParser is busy
            _actionsParser.endElement(uri, localName, qName);
        }
    }
  
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
    	super.characters(ch, start, length);

        // Text matters only to the nested actions parser; this class reads none itself.
        if(_actionsParser != null)
        {
            _actionsParser.characters(ch, start, length);
        }
    }
}
