package svg;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Draws the commands of a path's d attribute into an android Path.
 */
public class PathBuilder {

    private final PathDataParser data;

    public PathBuilder(PathDataParser data) {
        this.data = data;
    }

    public Path build() {
        Path path = new Path();
        PathParser.PathDataNode.nodesToPath(data.nodes, path);
        return path;
    }
}
