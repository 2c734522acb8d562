/*
 * Wraps caller-supplied markup in a complete HTML page for a WebView, with styling taken from a
 * TextStyle. generateHtml puts together the head (viewport meta, script, CSS) and then nested divs
 * around the data. The script and CSS work as a pair: an empty animation on #box ends almost at
 * once, and its end event calls window.JsInterface.onMutation. HtmlRenderer registers that object
 * and answers by drawing the WebView into a bitmap.
 */
package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import com.ralvavan.dp.reader.model.TextStyle;

import org.apache.commons.lang.StringUtils;

/**
 * Simple HtmlHelper to help you build HTML page to display
 *
 */
public class HtmlHelper {
    /**
     * Generate a HTML page thanks to {@link TextStyle}
     *
     * @param data
     * @param textStyle
     * @return String representing an HTML page
     */
    public static String generateHtml(String data, int widthWebView, int heightWebView, TextStyle textStyle) {
        // The page is built by string concatenation in a fixed order, so the head parts must be
        // added before the body is opened.
        String html = "<html>";
        html += "<head>";
        html += getMeta(widthWebView);
        html += getScript();
        html += getCSS(textStyle);
        html += "</head>";
        html += "<body>";

        //Content
        html += "<div  id=\"box\" class=\"text-div\" style=\"width: 100%; height: 100%; transform: translateZ(0px);/* display: none; */\">";

        // Central alignment
        html += "<div style=\"position: initial;display:table;width:100%;height:100%;\">";
        // The innermost div is a table cell inside a full-size table, which lets vertical-align
        // place the content. Each property is written only when its TextStyle value is non-empty,
        // or positive for the size.
        html += "<div style=\"position: initial;display:table-cell;";
        if (StringUtils.isNotEmpty(textStyle.getTextFont())) {
            html += "font-family:" + textStyle.getTextFont() + ";";
        }
        if (textStyle.getTextSize() > 0) {
            // The cast drops any fraction, so a size of 14.7 is written as "font-size:14px;".
            html += "font-size:" + (int) textStyle.getTextSize() + "px;";
        }

        if (StringUtils.isNotEmpty(textStyle.getHorizontalTextAlignment())) {
            html += "text-align:" + textStyle.getHorizontalTextAlignment() + ";";
        }
        if (StringUtils.isNotEmpty(textStyle.getVerticalTextAlignment())) {
            html += "vertical-align:" + textStyle.getVerticalTextAlignment() + ";";
        }
        if (StringUtils.isNotEmpty(textStyle.getTextColor())) {
            html += "color:" + textStyle.getTextColor() + ";";
        }
        html += "\">";

        // The data is inserted as it is, so it may carry its own markup.
        html += data;

        // These close the three divs opened above, innermost first.
        html += "</div>";
        html += "</div>";
        html += "</div>";
        html += "</body>";
        html += "</html>";
        return html;
    }

    /**
     * The viewport is fixed to the given width with zooming off; a width of 800 gives "width=800,
     * user-scalable=no".
     */
    private static String getMeta(int widthWebView) {
        return  "<meta charset=\"UTF-8\"/>" +
                "<meta name=\"viewport\" content=\"width=" + widthWebView  + ", user-scalable=no\">";
    }

    private static String getCSS(TextStyle textStyle) {
        String css = "<style>";

        // Import fonts
        if (StringUtils.isNotEmpty(textStyle.getName()) && StringUtils.isNotEmpty(textStyle.getFontFaceCSSDeclaration())) {
            // When both values are set, css is reassigned to add an @font-face rule that loads
            // fonts/<name>.ttf from the app assets. Only the presence of the font-face declaration
            // is checked; its content is never written.
            css = "<style>" +
                    "@font-face {" +
                    "font-family:" + textStyle.getName() + ";" +
                    "src: url(\"file:///android_asset/fonts/" + textStyle.getName() + ".ttf\")" +
                    "}";
        }

        // Margins and padding are cleared so the content fills the whole view.
        css += "p, html, body{margin: 0;padding: 0;}";

        // Use to trigger animationend event when renduring is finished
        css += "#box{" +
                "-webkit-animation: myfirst 0.01s;" +
                "-webkit-animation-fill-mode:forwards;" +
                "animation: myfirst 0.01s;" +
                "animation-fill-mode:forwards;" +
                "}" +
                "@-webkit-keyframes myfirst {" +
                "0%   {}" +
                "100% {}" +
                "}" +
                "@keyframes myfirst {" +
                "0%   {}" +
                "100% {}" +
                "}";

        css += "</style>";
        return css;
    }

    /**
     * On load, AnimationListener is attached to #box for both the standard and the webkit end
     * event. The setTimeout with 0 delays the native callback until the animation handling has
     * run.
     */
    private static String getScript() {
        return  "<script type=\"text/javascript\">" +
                "function AnimationListener()" +
                "{" +
                //Execute after js related to animation
                    "setTimeout(function(){" +
                        "window.JsInterface.onMutation()" +
                    "}, 0);" +
                "}" +
                "window.onload = function()" +
                "{" +
                "var target = document.querySelector('body');" +
                "var anim = document.getElementById(\"box\");" +
                "anim.addEventListener(\"animationend\", AnimationListener, false);" +
                "anim.addEventListener(\"webkitAnimationEnd\", AnimationListener, false);" +
                "}" +
                "</script>";
    }
}
