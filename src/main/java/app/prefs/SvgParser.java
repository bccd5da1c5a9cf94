/*
 * Reads the stored SVG for an id with an XmlPullParser and fills an SvgDocument with the viewBox,
 * group opacity and three path lists: block, line and shadow paths. A `<g>` element's id chooses
 * the current group for the shapes that follow. Inside the block group, shapes are numbered either
 * by fill color or by pattern name, and each new key gets the next 1-based index in order of first
 * appearance, along with a count of its shapes. The numbering tables are static and cleared at the
 * start of every parse, and parseSvgFile is synchronized so only one parse uses them at a time.
 * Setting the volatile keepParsing flag to false from another thread stops a parse, and the
 * document is then left without the path results.
 */
package app.prefs;

import android.graphics.Color;
import android.text.TextUtils;

import svg.PathBuilder;
import svg.PathDataParser;
import svg.SvgDocument;
import svg.SvgDocument.BlockEntry;
import svg.SvgPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser {

    /**
     * Block entries in order of first appearance; an entry's block index equals its list position
     * plus one.
     */
    private static ArrayList<BlockEntry> blocks = new ArrayList<>();

    /**
     * Fill colors that already have a block entry; addIdBlock checks this list to find repeats.
     */
    private static ArrayList<Integer> blockIds = new ArrayList<>();

    /**
     * Fill color to its 1-based block index.
     */
    private static HashMap<Integer, Integer> idToIndex = new HashMap<>();

    /**
     * Block index to the number of shapes given that index; this map is handed to the document as
     * it stands.
     */
    private static HashMap<Integer, Integer> indexCounts = new HashMap<>();

    /**
     * Pattern names that already have a block entry, the named-pattern counterpart of blockIds.
     */
    private static ArrayList<String> blockNames = new ArrayList<>();

    /**
     * Pattern name to its 1-based block index.
     */
    private static HashMap<String, Integer> nameToIndex = new HashMap<>();

    /**
     * Read once per loop pass, so clearing it from another thread stops the current parse before
     * the next XML event is handled.
     */
    public static volatile boolean keepParsing = true;

    /**
     * A block-group shape gets a block index only when normal is true and patterns are enabled,
     * and only then is it added to blocksList. For example, pattern names "a", "b", "a" give
     * indices 1, 2, 1 and counts {1:2, 2:1}. Line and shadow shapes are collected whatever normal
     * is.
     */
    private static void addNamedBlock(List<SvgPath> normals, List<SvgPath> blocksList, SvgPath p, boolean normal, String currentGroup, String name, HashMap<Integer, Integer> indexCounts, ArrayList<BlockEntry> blocks, boolean pattern, List<SvgPath> shadows) {
        if (normal) {
            if ("block".equalsIgnoreCase(currentGroup)) {
                if (pattern) {
                    if (!blockNames.contains(name)) {
                        blockNames.add(name);
                        BlockEntry blockEntry = new BlockEntry(name, blocks.size() + 1);
                        blocks.add(blockEntry);
                        nameToIndex.put(name, blocks.size());
                    }

                    if (nameToIndex.containsKey(name)) {
                        int index = nameToIndex.get(name);
                        p.setBlockIndex(index);

                        if (indexCounts.get(index) == null)
                            indexCounts.put(index, 1);
                        else
                            indexCounts.put(index, indexCounts.get(index) + 1);
                    }
                    blocksList.add(p);
                }


            }
        }

        if ("line".equalsIgnoreCase(currentGroup)) {
            normals.add(p);
        }
        if ("shadow".equalsIgnoreCase(currentGroup)) {
            shadows.add(p);
        }
    }

    /**
     * Works like addNamedBlock but is keyed by an int id, which the callers pass as the fill
     * color, so shapes of the same color share one block. Colors red, blue, red give indices 1, 2,
     * 1 and counts {1:2, 2:1}. Shapes with no style keep the default -1 and share a single block.
     */
    private static void addIdBlock(List<SvgPath> normals, List<SvgPath> blocksList, SvgPath p, boolean normal, String currentGroup, ArrayList<Integer> blockIds, HashMap<Integer, Integer> idToIndex, int id, HashMap<Integer, Integer> indexCounts, ArrayList<BlockEntry> blocks, List<SvgPath> shadows) {
        if (normal) {
            if ("block".equalsIgnoreCase(currentGroup)) {
                if (!blockIds.contains(id)) {
                    blockIds.add(id);
                    BlockEntry blockEntry = new BlockEntry(id, blocks.size() + 1);
                    blocks.add(blockEntry);
                    idToIndex.put(id, blocks.size());
                }
                if (idToIndex.containsKey(id)) {
                    int index = idToIndex.get(id);
                    p.setBlockIndex(index);

                    if (indexCounts.get(index) == null)
                        indexCounts.put(index, 1);
                    else
                        indexCounts.put(index, indexCounts.get(index) + 1);
                }else{
                    // Only logged; the shape is still added to blocksList, keeping the index it
                    // had before.
                    LogUtils.log("XYZ==parseXML","not contains");
                }
                blocksList.add(p);

            }
        }
        if ("line".equalsIgnoreCase(currentGroup)) {
            normals.add(p);
        }
        if ("shadow".equalsIgnoreCase(currentGroup)) {
            shadows.add(p);
        }
    }

    /**
     * Accepts "#rrggbb" as is, and expands "#rgb" by doubling each digit, so "#f80" becomes
     * "#ff8800". Any other length, or text that Color.parseColor rejects, gives Color.BLUE.
     */
    private static int parseFillColor(String value) {
        try {
            if (value.length() == 7) {
                return Color.parseColor(value);
            } else if (value.length() == 4) {
                StringBuilder sb = new StringBuilder();
                sb.append("#");
                for (int i = 1; i < 4; i++) {
                    sb.append(value.charAt(i));
                    sb.append(value.charAt(i));
                }
                return Color.parseColor(sb.toString());
            }
        } catch (Exception ignored) {
        }
        return Color.BLUE;
    }


    public synchronized static void parseSvgFile(SvgDocument sdm, String id, boolean preview) throws Exception {
        FileInputStream fi = null;
        // The unzipped location filesDir/id/id.svg is tried first, then filesDir/id.svg; these are
        // the two places ImageFileUtil.saveStreamToFiles leaves a file.
        if (new File(PackageChecker.getAppContext().getFilesDir().getAbsolutePath() + "/" + id + "/" + id + ".svg").exists()) {
            fi = new FileInputStream(PackageChecker.getAppContext().getFilesDir().getAbsolutePath() + "/" + id + "/" + id + ".svg");
        } else {
            fi = PackageChecker.getAppContext().openFileInput(id + ".svg");
        }
        try {
        // The static tables still hold the previous parse's keys, so they must be emptied before
        // numbering restarts at 1.
        blocks.clear();
        blockIds.clear();
        idToIndex.clear();
        indexCounts.clear();
        blockNames.clear();
        nameToIndex.clear();
        // This local list hides the static field of the same name, so the static block entries are
        // reached as SvgParser.blocks below.
        List<SvgPath> blocks = new ArrayList<>();
        ArrayList<SvgPath> shadows = new ArrayList<>();
        List<SvgPath> normals = new ArrayList<>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new InputStreamReader(fi, "UTF-8"));
        int eventType = parser.getEventType();
        String currentGroup = "";
        // the flag value seen when the loop stops decides whether results are published
        boolean parsing;
        // The assignment keeps the flag value that ended the loop, so a stop request is told apart
        // from reaching END_DOCUMENT.
        while ((parsing = keepParsing) && eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("svg".equalsIgnoreCase(name)) {
                        int size = parser.getAttributeCount();
                        for (int i = 0; i < size; i++) {
                            if ("viewBox".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // The viewBox is split on single spaces into four integers, so "0
                                // 0 800 600" sets start (0,0) and size 800x600. Decimal or
                                // comma-separated values throw NumberFormatException out of this
                                // method.
                                String[] array = parser.getAttributeValue(i).split(" ");
                                int startX = Integer.parseInt(array[0]);
                                int startY = Integer.parseInt(array[1]);
                                int width = Integer.parseInt(array[2]);
                                int height = Integer.parseInt(array[3]);
                                sdm.setStartX(startX);
                                sdm.setStartY(startY);
                                sdm.setWidth(width);
                                sdm.setHeight(height);
                                break;
                            }
                        }
                    } else if ("path".equalsIgnoreCase(name)) {
                        SvgPath path = new SvgPath();
                        int size = parser.getAttributeCount();
                        int fillColor = -1;
                        String pattren = "";
                        for (int i = 0; i < size; i++) {
                            if ("d".equalsIgnoreCase(parser.getAttributeName(i))) {
                                PathDataParser parsers = PathDataParser.parse(parser.getAttributeValue(i));
                                PathBuilder pathBuilder = new PathBuilder(parsers);
                                path.setPath(pathBuilder.build());
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // A style holding "fill:" is read as a color. Any other style is
                                // taken as a pattern name after stripping "pattren:" and ".png",
                                // so "pattren:leaf.png" gives "leaf".
                                if (parser.getAttributeValue(i).contains("fill:")) {
                                    fillColor = parseFillColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                    path.setFillColor(fillColor);
                                } else {
                                    pattren = parser.getAttributeValue(i).replace("pattren:", "").trim().replace(".png", "");
                                    path.setPattern(pattren);

                                }
                            } else if ("block".equalsIgnoreCase(currentGroup)) {
                                if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    path.setId(parser.getAttributeValue(i));
                                }
                            }
                        }
                        // A path with no pattern name is numbered by fill color; a named one goes
                        // through addNamedBlock, which numbers it only when the document has
                        // patterns enabled.
                        if (TextUtils.isEmpty(pattren))
                            addIdBlock(normals, blocks, path, preview, currentGroup, blockIds, idToIndex, fillColor, indexCounts, SvgParser.blocks, shadows);
                        else
                            addNamedBlock(normals, blocks, path, preview, currentGroup, pattren, indexCounts, SvgParser.blocks, sdm.isPatternEnabled(), shadows);
                    } else if ("polygon".equalsIgnoreCase(name)) {
                        SvgPath path = new SvgPath();
                        int size = parser.getAttributeCount();
                        int fillColor = -1;
                        for (int i = 0; i < size; i++) {
                            if ("points".equalsIgnoreCase(parser.getAttributeName(i))) {
                                path.setPoints(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // Polygon, circle and rect styles are always read as a fill color,
                                // never as a pattern.
                                fillColor = parseFillColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                path.setFillColor(fillColor);
                            } else if ("block".equalsIgnoreCase(currentGroup)) {
                                if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    path.setId(parser.getAttributeValue(i));
                                }
                            }
                        }
                        addIdBlock(normals, blocks, path, preview, currentGroup, blockIds, idToIndex, fillColor, indexCounts, SvgParser.blocks, shadows);
                    } else if ("circle".equalsIgnoreCase(name)) {
                        SvgPath path = new SvgPath();
                        int size = parser.getAttributeCount();
                        float cx = 0;
                        float cy = 0;
                        float r = 0;
                        int fillColor = -1;
                        for (int i = 0; i < size; i++) {
                            if ("cx".equalsIgnoreCase(parser.getAttributeName(i))) {
                                cx = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("cy".equalsIgnoreCase(parser.getAttributeName(i))) {
                                cy = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("r".equalsIgnoreCase(parser.getAttributeName(i))) {
                                r = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                fillColor = parseFillColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                path.setFillColor(fillColor);
                            } else if ("block".equalsIgnoreCase(currentGroup)) {
                                if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    path.setId(parser.getAttributeValue(i));
                                }
                            }
                        }
                        // A missing cx, cy or r keeps its 0 default.
                        path.setCircle(cx, cy, r);
                        addIdBlock(normals, blocks, path, preview, currentGroup, blockIds, idToIndex, fillColor, indexCounts, SvgParser.blocks, shadows);
                    } else if ("rect".equalsIgnoreCase(name)) {
                        SvgPath path = new SvgPath();
                        int size = parser.getAttributeCount();
                        float x = 0;
                        float y = 0;
                        float width = 0;
                        float height = 0;
                        int fillColor = -1;
                        for (int i = 0; i < size; i++) {
                            if ("x".equalsIgnoreCase(parser.getAttributeName(i))) {
                                x = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("y".equalsIgnoreCase(parser.getAttributeName(i))) {
                                y = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("width".equalsIgnoreCase(parser.getAttributeName(i))) {
                                width = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("height".equalsIgnoreCase(parser.getAttributeName(i))) {
                                height = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                fillColor = parseFillColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                path.setFillColor(fillColor);
                            } else if ("block".equalsIgnoreCase(currentGroup)) {
                                if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                    path.setId(parser.getAttributeValue(i));
                                }
                            }
                        }
                        path.setRect(x, y, width, height);
                        addIdBlock(normals, blocks, path, preview, currentGroup, blockIds, idToIndex, fillColor, indexCounts, SvgParser.blocks, shadows);
                    } else if ("g".equalsIgnoreCase(name)) {
                        int size = parser.getAttributeCount();
                        for (int i = 0; i < size; i++) {
                            if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {

                                if ("block".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    currentGroup = "block";
                                } else if ("line".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    currentGroup = "line";
                                } else if ("decoration".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    // A "decoration" group feeds the shadow list; any other id
                                    // leaves the current group unchanged.
                                    currentGroup = "shadow";
                                }
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // The whole style text must reduce to a number, so "opacity:0.5"
                                // sets 0.5, and any other style content throws
                                // NumberFormatException.
                                sdm.setOpacity(Float.parseFloat(parser.getAttributeValue(i).replace("opacity:", "").trim()));
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }

            eventType = parser.next();
        }
        // A stopped parse publishes nothing, so the document keeps whatever it held before.
        if (parsing) {
            sdm.setIndexCounts(indexCounts);
            sdm.setBlocks(SvgParser.blocks);
            sdm.setBlockPaths(blocks);
            sdm.setLinePaths(normals);
            sdm.setShadowPaths(shadows);

        }
        indexCounts.clear();
        SvgParser.blocks.clear();
        blocks.clear();
        normals.clear();
        } finally {
            // The input stream is closed on every exit, including exceptions from the parser or
            // number parsing.
            PackageChecker.close(fi);
        }


    }

}
