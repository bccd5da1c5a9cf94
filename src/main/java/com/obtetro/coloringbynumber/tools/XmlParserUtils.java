package com.obtetro.coloringbynumber.tools;

import com.obtetro.coloringbynumber.svg.SvgEntity;

import app.prefs.SvgParser;
import svg.SvgDocument;

/**
 * The older callers' entry to SvgParser: parses a stored SVG into an SvgEntity.
 */
public class XmlParserUtils {

    /**
     * Raised around a parse; it is handed to SvgParser.keepParsing when the parse starts.
     */
    public static volatile boolean sStartParseSvg;

    /**
     * Parses files/<name>/<name>.svg (or files/<name>.svg) into the entity, whose texture flag
     * picks colour or pattern blocks. preview: collect the colour blocks too.
     */
    public static void parseSvg(SvgEntity entity, String name, boolean preview) throws Exception {
        SvgParser.keepParsing = sStartParseSvg;
        if (entity instanceof SvgDocument) {
            SvgParser.parseSvgFile((SvgDocument) entity, name, preview);
            return;
        }
        SvgDocument document = new SvgDocument();
        document.setTexture(entity.isTexture());
        SvgParser.parseSvgFile(document, name, preview);
        entity.setStartX(document.getStartX());
        entity.setStartY(document.getStartY());
        entity.setWidth(document.getWidth());
        entity.setHeight(document.getHeight());
        entity.setOpacity(document.getOpacity());
        entity.setSvgBlockPathWrapperList(document.getSvgBlockPathWrapperList());
        entity.setSvgLinePathWrapperList(document.getSvgLinePathWrapperList());
        entity.setSvgDecorationPathWrapperList(document.getSvgDecorationPathWrapperList());
        entity.setSvgColorInfoList(document.getSvgColorInfoList());
        entity.setSvgWrapperCountMap(document.getSvgWrapperCountMap());
    }
}
