package svg;

import androidx.core.graphics.PathParser;

/**
 * The drawing commands of an SVG path's d attribute.
 */
public class PathDataParser {

    final PathParser.PathDataNode[] nodes;

    private PathDataParser(PathParser.PathDataNode[] nodes) {
        this.nodes = nodes;
    }

    /**
     * Malformed data throws a RuntimeException.
     */
    public static PathDataParser parse(String data) {
        return new PathDataParser(PathParser.createNodesFromPathData(data));
    }
}
