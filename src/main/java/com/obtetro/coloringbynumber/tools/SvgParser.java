package com.obtetro.coloringbynumber.tools;

import svg.SvgDocument;

/**
 * The tutorial's entry to app.prefs.SvgParser.
 */
public class SvgParser {

    /**
     * Set while the tutorial parses its picture: that parse is never cut short.
     */
    public static volatile boolean isNoviceTeach;

    /**
     * Parses files/<id>/<id>.svg (or files/<id>.svg) into the document.
     */
    public static void parse(Object document, String id, boolean preview) throws Exception {
        if (isNoviceTeach) {
            app.prefs.SvgParser.keepParsing = true;
        }
        app.prefs.SvgParser.parseSvgFile((SvgDocument) document, id, preview);
    }
}
