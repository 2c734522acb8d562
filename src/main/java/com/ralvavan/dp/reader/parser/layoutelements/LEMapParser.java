/*
 * Reads a map layout element from SAX events: the optional map attributes, a start position,
 * toolbar items and image buttons, and pin annotations. Boolean flags record which element is
 * open, so that a fileSource child is assigned either to the map itself or to the right image
 * button. While the base parser holds an action parser, this class ignores both start and end
 * events.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapCoordinatesGPS;
import com.ralvavan.dp.reader.model.layoutelements.map.MapImageButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapStartPosition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMapParser extends LEParser<LEMapDescription>
{

    /**
     * Set when map starts and cleared by the first fileSource taken as the map source.
     */
    boolean _isMap = false;
    /**
     * Button flags are set at a button's start tag and cleared at its end tag; they select the
     * target of a nested fileSource.
     */
    boolean _isImageButton = false;
    boolean _isImageButtonFullScreen = false;
    boolean _isImageButtonQuitFullScreen = false;

    public LEMapParser(AVEDocument document)
    {
        super(document);
    }

    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    @Override
    public LEMapDescription getLayoutElementDescription()
    {
        if (_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEMapDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }

        return _layoutElementDescription;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);

        // All map handling is skipped while `_actionParser` is set.
        if (_actionParser != null)
            return;

        if (localName.contentEquals("map"))
        {
            _isMap = true;

            // Each map attribute is applied only when present, so the description keeps its own
            // value for any attribute that is missing.
            if (attributes.getValue("mapType") != null)
            {
                int type = Constants.parseInt(attributes.getValue("mapType"));
                // The numeric mapType is turned into an enum value by getMapType.
                LEMapDescription.LEMapType mapType = LEMapDescription.LEMapType.getMapType(type);
                _layoutElementDescription.setMapType(mapType);
            }

            if (attributes.getValue("panEnabled") != null)
            {
                boolean pan = Constants.parseBoolean(attributes.getValue("panEnabled"));
                _layoutElementDescription.setPanEnabl(pan);
            }

            if (attributes.getValue("showUserLocation") != null)
            {
                boolean location = Constants.parseBoolean(attributes.getValue("showUserLocation"));
                _layoutElementDescription.setShowUserLocation(location);
            }

            if (attributes.getValue("zoomEnabled") != null)
            {
                boolean zoom = Constants.parseBoolean(attributes.getValue("zoomEnabled"));
                _layoutElementDescription.setZoomEnabl(zoom);
            }
        }
        else if (localName.contentEquals("startPosition"))
        {
            // Latitude, longitude, the meter spans and zoom are all read without presence checks.
            MapCoordinatesGPS latLng = new MapCoordinatesGPS();
            latLng.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
            latLng.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));

            MapStartPosition startPosition = new MapStartPosition();
            startPosition.setLatLng(latLng);
            startPosition.setLatitudinalMeters(Constants.parseFloat(attributes.getValue("latitudinalMeters")));
            startPosition.setLongitudinalMeters(Constants.parseFloat(attributes.getValue("longitudinalMeters")));
            startPosition.setZoom(Constants.parseInt(attributes.getValue("zoom")));

            _layoutElementDescription.setStartPosition(startPosition);
        }
        else if (localName.contentEquals("imageButton"))
        {
            _isImageButton = true;

            MapImageButtonDescription imageButtonDescription = new MapImageButtonDescription();
            // A new button object replaces the toolbar button, and its image comes from the
            // fileSource that follows.
            _layoutElementDescription.setToolBarImageButton(imageButtonDescription);

        }
        else if (localName.contentEquals("item"))
        {
            int itemType = Constants.parseInt(attributes.getValue("mapItem"));
            LEMapDescription.LEMapItems mapItems = LEMapDescription.LEMapItems.getMapItem(itemType);

            _layoutElementDescription.setToolBarItems(mapItems);
        }
        else if (localName.contentEquals("imageButtonFullScreen"))
        {
            _isImageButtonFullScreen = true;

            MapImageButtonDescription imageButtonFullScreen = new MapImageButtonDescription();
            _layoutElementDescription.setImageButtonFullScreen(imageButtonFullScreen);
        }
        else if (localName.contentEquals("imageButtonQuitFullScreen"))
        {
            _isImageButtonQuitFullScreen = true;

            MapImageButtonDescription imageButtonQuitFullScreen = new MapImageButtonDescription();
            _layoutElementDescription.setImageButtonQuitFullScreen(imageButtonQuitFullScreen);
        }
        else if (localName.contentEquals("annotation"))
        {
            MapCoordinatesGPS latLng = new MapCoordinatesGPS();
            latLng.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
            latLng.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));

            MapAnnotationDescription annotation = new MapAnnotationDescription();
            annotation.setLatLng(latLng);

            int pinColor = Constants.parseInt(attributes.getValue("pinColor"));
            MapAnnotationDescription.MapPinColor pinColorType = MapAnnotationDescription.MapPinColor.getPinColor(pinColor);

            annotation.setPinColor(pinColorType);

            annotation.setTitle(attributes.getValue("title"));
            annotation.setSubTitle(attributes.getValue("subtitle"));
            annotation.setShowCallOut(Constants.parseBoolean(attributes.getValue("showCallOut")));

            // Annotations are appended to the description's list, so several annotation tags
            // accumulate in document order.
            _layoutElementDescription.getAnnotations().add(annotation);
        }
        else if (localName.contentEquals("fileSource"))
        {
            // The map takes the source only when no button flag is set; otherwise the first set
            // flag wins, in the order imageButton, full screen, quit full screen. A fileSource
            // inside imageButtonFullScreen therefore goes to that button even while `_isMap` is
            // still true.
            if (_isMap && !_isImageButton && !_isImageButtonFullScreen && !_isImageButtonQuitFullScreen)
            {
                FileSource fileSource = parserFileSource(attributes);
                _layoutElementDescription.setFileSource(fileSource);
                // After this, any further fileSource outside a button is ignored.
                _isMap = false;
            }
            else if (_isImageButton)
            {
                FileSource fileSource = parserFileSource(attributes);
                // This relies on the imageButton start tag having created the button object.
                _layoutElementDescription.getToolBarImageButton().setFileSource(fileSource);
            }
            else if (_isImageButtonFullScreen)
            {
                FileSource fileSource = parserFileSource(attributes);
                _layoutElementDescription.getImageButtonFullScreen().setFileSource(fileSource);
            }
            else if (_isImageButtonQuitFullScreen)
            {
                FileSource fileSource = parserFileSource(attributes);
                _layoutElementDescription.getImageButtonQuitFullScreen().setFileSource(fileSource);
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);

        if (_actionParser != null)
            return;

        // Only the button flags are cleared here; the map flag is cleared by its fileSource.
        if (localName.contentEquals("imageButton"))
        {
            _isImageButton = false;
        }
        else if (localName.contentEquals("imageButtonFullScreen"))
        {
            _isImageButtonFullScreen = false;
        }
        else if (localName.contentEquals("imageButtonQuitFullScreen"))
        {
            _isImageButtonQuitFullScreen = false;
        }

    }
}
