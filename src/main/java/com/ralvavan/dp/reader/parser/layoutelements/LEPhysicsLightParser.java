/*
 * Reads a physicsLight element into an LEPhysicsLightDescription: world settings from the root
 * tag, then bodies with their shapes and collision filters, then collision actions with their
 * action lists. LEParser runs first in each callback and handles the common frame attributes,
 * after which this class fills temporary body, shape and collision action fields as their tags
 * open and close. Nested actions blocks go to an AVEActionsParser until it reports done, and its
 * result is stored with the most recent collision action. isParsingChildLayoutElement is always
 * false, so the base class reads every tag.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import static com.ralvavan.dp.reader.model.Constants.parseBoolean;
import static com.ralvavan.dp.reader.model.Constants.parseFloat;
import static com.ralvavan.dp.reader.model.Constants.parseInt;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEPhysicsLightParser extends LEParser<LEPhysicsLightDescription>
{
    /**
     * Body being built; objectReference, shapeDef and collideWith tags use it, so a body tag must
     * come before them.
     */
    private PhysicsBody _tempBody;
    private PhysicsShape _tempShape;
    private PhysicsCollisionAction _tempCollisionAction;
    /**
     * Running sum of collisionNumFilter values inside one collideWith block; reset to 0 when the
     * block closes.
     */
    private int _filterList = 0;
    private AVEActionsParser<?> _actionsParser;


    public LEPhysicsLightParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    /**
     * Creates the description once with a document-unique id; the base constructor calls this, so
     * only base fields may be used here.
     */
    @Override
    public LEPhysicsLightDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEPhysicsLightDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }


    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);

        // While an actions block is open, every start tag goes to it, even ones named body or
        // shape.
        if (_actionsParser != null)
        {
            _actionsParser.startElement(uri, localName, name, attributes);
        } else
        {
            if (localName.contentEquals("physicsLight"))
            {

                // Debug is on when either the engine constant or the element's debug attribute is
                // true.
                boolean debug = ReaderEngineConstants.DEBUG_PHYSICS ? true : false;
                debug = (parseBoolean(attributes.getValue("debug"), false) || debug);
                _layoutElementDescription.setDebugActivate(debug);
                _layoutElementDescription.setGravity(parseFloat(attributes.getValue("gravity")));
                _layoutElementDescription.setAccelerometer(parseBoolean(attributes.getValue("accelerometer"), false));
                _layoutElementDescription.setIdWorld(attributes.getValue("id"));

            } else if (localName.contentEquals("body"))
            {

                _tempBody = new PhysicsBody();
                _tempBody.setBodyName(attributes.getValue("name"));
                _tempBody.setEnable(parseBoolean(attributes.getValue("enable"), true));
                _tempBody.setWasEnable(parseBoolean(attributes.getValue("enable"), true));
                _tempBody.setDraggable(parseBoolean(attributes.getValue("isDragable"), false));
                _tempBody.setDropable(parseBoolean(attributes.getValue("isDropable"), false));
                _tempBody.setStatic(parseBoolean(attributes.getValue("isStatic"), false));

                _tempBody.setBullet(parseBoolean(attributes.getValue("isBullet"), false));
                _tempBody.setFixedRot(parseBoolean(attributes.getValue("fixedRotation"), false));
                _tempBody.setGravityScale(parseFloat(attributes.getValue("gravityScale")));
                _tempBody.setLinearDamping(parseFloat(attributes.getValue("damping")));
                _tempBody.setCollisionType(parseInt(attributes.getValue("collisionNum")));//un num par column

            } else if (localName.contentEquals("objectReference") && _tempBody.getIdImg() == null)
            {

                _tempBody.setIdImg(attributes.getValue("id"));

            } else if (localName.contentEquals("shapeDef"))
            {

                // A simple shape is complete here and is added to the body at once; other typeId
                // values are ignored.
                if (attributes.getValue("typeId").equals("local.shapeSimpleDef"))
                {
                    _tempShape = new PhysicsShape();
                    _tempShape.setType(parseInt(attributes.getValue("typeShape")));
                    _tempShape.setDensity(parseFloat(attributes.getValue("density")));
                    _tempShape.setElasticity(parseFloat(attributes.getValue("elasticity")));
                    _tempShape.setFriction(parseFloat(attributes.getValue("friction")));
                    _tempShape.setIsSensor(parseBoolean(attributes.getValue("isSensor"), false));
                    _tempShape.setIsCompound(false);

                    _tempBody.addToShapeList(_tempShape);
                }

            } else if (localName.contentEquals("shape"))
            {

                // A compound shape is not added yet; it joins the body only when its
                // objectReference supplies the frame id.
                _tempShape = new PhysicsShape();
                _tempShape.setType(parseInt(attributes.getValue("typeShape")));
                _tempShape.setDensity(parseFloat(attributes.getValue("density")));
                _tempShape.setElasticity(parseFloat(attributes.getValue("elasticity")));
                _tempShape.setFriction(parseFloat(attributes.getValue("friction")));
                _tempShape.setIsSensor(parseBoolean(attributes.getValue("isSensor"), false));
                _tempShape.setIsCompound(true);

            } else if (localName.contentEquals("objectReference") && _tempShape.getIdFrame() == null)
            {

                _tempShape.setIdFrame(attributes.getValue("id"));
                _tempBody.addToShapeList(_tempShape);

            } else if (localName.contentEquals("collisionAction"))
            {

                // The collision action is listed now; its actions are attached when the next
                // actions block finishes.
                _tempCollisionAction = new PhysicsCollisionAction();
                _tempCollisionAction.setCollisionActionName(attributes.getValue("collisionActionName"));
                _tempCollisionAction.setCollisionType(attributes.getValue("typeCollision"));
                _tempCollisionAction.setNameBodyA(attributes.getValue("bodyA"));
                _tempCollisionAction.setNameBodyB(attributes.getValue("bodyB"));

                _layoutElementDescription.addToCollisionList(_tempCollisionAction);
            } else if (localName.contentEquals("actions"))
            {
                if (_actionsParser == null)
                {
                    // The actions parser gets this parser as its parent and is fed the opening tag
                    // it was created for.
                    _actionsParser = new AVEActionsParser<>(_aveDocument, this);
                    _actionsParser.startElement(uri, localName, name, attributes);
                }
            } else if (localName.contains("filter"))
            {
                _filterList = _filterList + parseInt(attributes.getValue("collisionNumFilter"));
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
    {
        // The base class runs first so depth and its own nested parsers are updated before this
        // class reacts.
        super.endElement(uri, localName, name);

        // The body is stored on close, after all its shapes have been added.
        if (localName.contentEquals("body"))
        {
            _layoutElementDescription.addBody(_tempBody);
        } else if (localName.contentEquals("collideWith"))
        {
            if (_filterList == 0)
                _filterList = 1;//collide with nothing -> have to collide with all
            // Example: a collideWith block with no filter tags stores 1, and one with filters 2
            // and 4 stores 6.
            _tempBody.setFilterList(_filterList);
            _filterList = 0;
        } else if (localName.contentEquals("actions") && _actionsParser != null)
        {
            // Nested actions tags may close first, so the list is only attached once the parser
            // reports done; clearing both fields lets the next collision action start fresh.
            _actionsParser.endElement(uri, localName, name);
            if (_actionsParser.isDone())
            {
                _layoutElementDescription.addAction(_tempCollisionAction, _actionsParser.getAveActions());
                _actionsParser = null;
                _tempCollisionAction = null;
            }
        } else if (_actionsParser != null)
        {
            _actionsParser.endElement(uri, localName, name);
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        super.characters(ch, start, length);

        if (_actionsParser != null)
        {
            _actionsParser.characters(ch, start, length);
        }

    }

    /**
     * Always false, so LEParser never stops reading tags for this element.
     */
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }
}
