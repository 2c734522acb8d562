/*
 * Describes how the reader moves between pages: a transition type, a duration, a fade flag, an id
 * and a parallax setting kept in an inner ParallaxItem. The no-argument constructor seeds the
 * fields with the PDF values, and getDefault then runs initWithDocumentType again with the
 * requested type, so that type's values replace the PDF ones. The outer parallax getters and
 * setters forward to the current ParallaxItem.
 */
package com.ralvavan.dp.reader.model;

public class PageTransition {

    public static enum TransitionType {

        NONE("none"),
        SCROLL("scroll"),
        PUSH("local.typePush"),
        REVEAL("local.typeReveal"),
        MOVE_IN("local.typeMoveIn"),
        DISSOLVE("local.typeDissolve"),
        CROSSFADE("local.typeCrossFade"),
        FADE_THROUGH_BLACK("local.typeFadeThroughBlack"),
        PAGE_CURL("local.typePageCurl"),
        PAGE_CURL_REVERSE("local.typePageCurlReverse"),
        FLIP("local.typeFlip");

        // type as string
        private String _value;

        TransitionType(String _v) {
            this._value = _v;
        }

        /**
         * Scans the constants in declaration order and returns the first whose value equals the
         * argument ignoring case, so "SCROLL" gives SCROLL; an unknown string or null gives null,
         * which callers must handle.
         */
        public static TransitionType getTransitionType(String value) {

            for (TransitionType e : TransitionType.values())
            {
                if (e.getValue().equalsIgnoreCase(value))
                    return e;
            }
            return null;
        }

        public String getValue() {
            return _value;
        }
    };


    public static enum ParallaxType {

        NONE(0),
        SIMPLE(4),
        DOUBLE(5),
        MULTIPLE(6);

        private int _value;

        ParallaxType(int _v) {
            this._value = _v;
        }

        /**
         * Linear scan by code: 5 gives DOUBLE, while a code not listed, such as 1, gives null.
         */
        public static ParallaxType getParallaxType(int value) {

            for (ParallaxType e : ParallaxType.values())
            {
                if (e.getValue() == value)
                    return e;
            }
            return null;
        }

        public int getValue() {
            return _value;
        }
    };


    /**
     * Non-static inner class, so each instance belongs to an enclosing PageTransition and must be
     * created through one, as initWithDocumentType does.
     */
    public class ParallaxItem {

        private ParallaxType _type;
        private float _amplitude;


        public ParallaxItem() {
            setType(ParallaxType.NONE);
            setAmplitude(0.0f);
        }

        public ParallaxItem(ParallaxType type, float amplitude) {
            setType(type);
            setAmplitude(amplitude);
        }

        public ParallaxItem(ParallaxItem copy) {
            setType(copy.getType());
            setAmplitude(copy.getAmplitude());
        }

        public ParallaxType getType() {
            return _type;
        }

        public void setType(ParallaxType type) {
            _type = type;
        }

        public float getAmplitude() {
            return _amplitude;
        }

        public void setAmplitude(float amp) {
            _amplitude = amp;
        }
    }


    /**
     * A document type handled by neither switch case keeps the constructor's PDF values; a null
     * type makes the switch throw NullPointerException.
     */
    public static PageTransition getDefault(Constants.AVEDocumentType type) {

        PageTransition transition = new PageTransition();
        transition.initWithDocumentType(type);

        return transition;
    }

    /**
     * Both cases reset every field and install a fresh NONE item with amplitude 0, so earlier
     * settings are discarded; a magazine gets PUSH over 0.7, a PDF gets SCROLL over 0.0.
     */
    private void initWithDocumentType(Constants.AVEDocumentType docType) {

        switch (docType)
        {
            case AVEDocumentTypeMag:
                _id = "";
                _duration = 0.7f;
                _transitionType = TransitionType.PUSH;
                _useFade = false;

                _parallaxItem = new ParallaxItem();
                break;

            case AVEDocumentTypePdf:
                _id = "";
                _duration = 0.0f;
                _transitionType = TransitionType.SCROLL;
                _useFade = false;

                _parallaxItem = new ParallaxItem();
                break;

            default:
                break;
        }
    }

    private String _id;
    private TransitionType _transitionType;
    /**
     * This initializer runs before the constructor body, so the PDF case's 0.0 overwrites it in
     * every new instance.
     */
    private float _duration = 0.7f;
    private boolean _useFade;
    private ParallaxItem _parallaxItem;

    public PageTransition() {
        initWithDocumentType(Constants.AVEDocumentType.AVEDocumentTypePdf);
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public float getDuration() {
        return _duration;
    }

    public void setDuration(float duration) {
        this._duration = duration;
    }

    public TransitionType getType() {
        return _transitionType;
    }

    public void setType(TransitionType transitionType) {
        this._transitionType = transitionType;
    }

    public boolean isUseFade() {
        return _useFade;
    }

    public void setUseFade(boolean useFade) {
        this._useFade = useFade;
    }

    /**
     * These four accessors go through _parallaxItem and throw NullPointerException after
     * setParallaxItem(null).
     */
    public ParallaxType getParallaxType() {
        return _parallaxItem.getType();

    }

    public void setParallaxType(ParallaxType _type) {
        this._parallaxItem.setType(_type);
    }

    public float getParallaxAmplitude() {
        return _parallaxItem.getAmplitude();
    }

    public void setParallaxAmplitude(float _amplitude) {
        this._parallaxItem.setAmplitude(_amplitude);
    }

    public ParallaxItem getParallaxItem() {
        return _parallaxItem;
    }

    /**
     * Keeps the given item itself, so later calls to the parallax setters here also change that
     * item.
     */
    public void setParallaxItem(ParallaxItem _parallaxItem) {
        this._parallaxItem = _parallaxItem;
    }

}
