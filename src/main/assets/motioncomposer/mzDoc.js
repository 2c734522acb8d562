
/*
 * Appended by the reader (LEWebView) to the mzDoc.js of a Motion Composer document. It gives the
 * page the "mc" object that the reader's actions call (mc.play(), mc.pause(), mc.playPause(),
 * mc.goTo(...)) and tells the reader through WebViewJsInterface when the composition is ready to
 * display and when it asks for one of its action lists.
 */
;(function (window, document) {
    if (window.mc && typeof window.mc.goTo === 'function') {
        return;
    }

    function sendAction(xml) {
        if (window.WebViewJsInterface && typeof window.WebViewJsInterface.JsActionToAndroid === 'function') {
            window.WebViewJsInterface.JsActionToAndroid(xml);
        }
    }

    function escapeAttribute(value) {
        return String(value).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;');
    }

    function animations() {
        return typeof document.getAnimations === 'function' ? document.getAnimations() : [];
    }

    function dispatch(name, detail) {
        var event;
        try {
            event = new CustomEvent(name, { detail: detail });
        } catch (e) {
            event = document.createEvent('CustomEvent');
            event.initCustomEvent(name, false, false, detail);
        }
        document.dispatchEvent(event);
    }

    var mc = {
        scene: 0,
        slide: 0,
        state: 0,
        playing: true,

        play: function () {
            animations().forEach(function (animation) { animation.play(); });
            mc.playing = true;
            dispatch('mcplay', null);
        },

        pause: function () {
            animations().forEach(function (animation) { animation.pause(); });
            mc.playing = false;
            dispatch('mcpause', null);
        },

        playPause: function () {
            if (mc.playing) {
                mc.pause();
            } else {
                mc.play();
            }
        },

        // goTo(scene, slide, state, andPause), or goTo(slide, state, andPause) in the current scene.
        goTo: function () {
            var args = Array.prototype.slice.call(arguments);
            if (args.length >= 4) {
                mc.scene = args.shift();
            }
            mc.slide = args[0];
            mc.state = args[1];
            var andPause = args[2] === true;
            if (document.body) {
                document.body.setAttribute('data-mc-scene', mc.scene);
                document.body.setAttribute('data-mc-slide', mc.slide);
                document.body.setAttribute('data-mc-state', mc.state);
            }
            dispatch('mcgoto', { scene: mc.scene, slide: mc.slide, state: mc.state, andPause: andPause });
            if (andPause) {
                mc.pause();
            } else {
                mc.play();
            }
        },

        // Runs the document's action list of this id in the reader.
        callAction: function (listId) {
            sendAction('<action name="callAction" id="' + escapeAttribute(listId) + '" />');
        },

        // Runs the will-appear actions of the element in the reader.
        readyToDisplay: function () {
            sendAction('<action name="readyToDisplay" />');
        }
    };

    window.mc = mc;

    if (document.readyState === 'complete') {
        mc.readyToDisplay();
    } else {
        window.addEventListener('load', function () { mc.readyToDisplay(); });
    }
})(window, document);
