/*
 * Rewrites XML resource files under the directories given as arguments so that aapt1 accepts them,
 * in two passes over one shared list of every .xml file found. The first pass parses only files in
 * folders whose name starts with values, edits the root's top-level elements in a DOM, and writes
 * back only the files it changed. Along the way it collects the removed macro definitions into one
 * map shared by all directories. The second pass runs only when a macro was found; it rereads
 * every file from disk, including those the first pass rewrote, and replaces macro references as
 * plain text.
 */
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Rewrites, in place, the res/ folders of unpacked AARs (written for aapt2) into what Debian's
 * aapt (aapt1) accepts. Run as a single-file program: java tools/AarResFix.java RESDIR...
 *
 * - values: {@code <id name="x"/>} becomes {@code <item type="id" name="x"/>}
 * - values: {@code <macro>} (aapt2 only) is removed and every {@code @macro/name} in any res file
 *   is replaced by the macro's text
 * - values: a {@code <declare-styleable>} that lists the same attr twice keeps the first one, and
 *   an android: attr in it loses its format (aapt1 takes that as redefining the framework attr)
 * - values: {@code <dimen>30%</dimen>} becomes {@code <item type="dimen" format="fraction">}
 * - values: {@code <overlayable>} and {@code <staging-public-group*>} (aapt2 only) are removed
 */
public class AarResFix {
    public static void main(String[] args) throws Exception {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        // Filled by every values file before pass 2 starts, so a reference can use a macro defined
        // in any directory given. A later definition with the same name overwrites an earlier one.
        Map<String, String> macros = new LinkedHashMap<>();
        List<Path> allFiles = new ArrayList<>();
        int changed = 0;
        for (String a : args) {
            Path res = Paths.get(a);
            // Arguments that are not directories are skipped silently, so a mistyped path leaves
            // no trace except a lower count.
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                allFiles.addAll(s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()));
            }
        }
        // pass 1: values files
        for (Path f : allFiles) {
            // Matches values, values-v21, values-night and other qualified folders by their
            // prefix.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            String text = Files.readString(f, StandardCharsets.UTF_8);
            // A cheap text check that skips files with nothing to change, so those files are never
            // reparsed or reserialized by the Transformer.
            if (!(text.contains("<id ") || text.contains("<macro") || text.contains("<declare-styleable")
                    || text.contains("<overlayable") || text.contains("<staging-public-group")
                    || text.contains("%</dimen>") || text.contains("%p</dimen>"))) continue;
            Document doc = db.parse(f.toFile());
            Element root = doc.getDocumentElement();
            boolean dirty = false;
            List<Node> kids = new ArrayList<>();
            // Children are copied into a list first because the loop replaces and removes them,
            // which would break a walk that follows getNextSibling. Only direct children of the
            // root are examined.
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) kids.add(n);
            for (Node n : kids) {
                if (!(n instanceof Element)) continue;
                Element e = (Element) n;
                switch (e.getTagName()) {
                    case "id": {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "id");
                        item.setAttribute("name", e.getAttribute("name"));
                        root.replaceChild(item, e);
                        dirty = true;
                        break;
                    }
                    case "dimen": {
                        String v = e.getTextContent().trim();
                        // For example, 30% and 50%p both become an item with type dimen and format
                        // fraction, keeping the same name and text.
                        if (v.endsWith("%") || v.endsWith("%p")) {
                            Element item = doc.createElement("item");
                            item.setAttribute("type", "dimen");
                            item.setAttribute("format", "fraction");
                            item.setAttribute("name", e.getAttribute("name"));
                            item.setTextContent(v);
                            root.replaceChild(item, e);
                            dirty = true;
                        }
                        break;
                    }
                    case "macro":
                        // The trimmed text is the replacement value. The definition itself is
                        // dropped because aapt1 does not know the tag.
                        macros.put(e.getAttribute("name"), e.getTextContent().trim());
                        root.removeChild(e);
                        dirty = true;
                        break;
                    case "overlayable":
                    case "staging-public-group":
                    case "staging-public-group-final":
                        root.removeChild(e);
                        dirty = true;
                        break;
                    case "declare-styleable": {
                        Set<String> seen = new HashSet<>();
                        // getElementsByTagName finds attr elements at any depth and returns a live
                        // list. After the duplicates are removed below, the second loop sees only
                        // the survivors.
                        NodeList attrs = e.getElementsByTagName("attr");
                        List<Element> dups = new ArrayList<>();
                        for (int i = 0; i < attrs.getLength(); i++) {
                            Element at = (Element) attrs.item(i);
                            // Set.add returns false for a name already seen, so the first
                            // occurrence stays and later ones are removed.
                            if (!seen.add(at.getAttribute("name"))) dups.add(at);
                        }
                        for (Element d : dups) { d.getParentNode().removeChild(d); dirty = true; }
                        // aapt1: an android: attr in a styleable may not carry a format (it would redefine it)
                        for (int i = 0; i < attrs.getLength(); i++) {
                            Element at = (Element) attrs.item(i);
                            if (at.getAttribute("name").startsWith("android:") && at.hasAttribute("format")) {
                                at.removeAttribute("format");
                                while (at.getFirstChild() != null) at.removeChild(at.getFirstChild());
                                dirty = true;
                            }
                        }
                        break;
                    }
                    default:
                }
            }
            // Only changed documents are written, and the Transformer reserializes the whole file
            // rather than patching text.
            if (dirty) {
                StringWriter w = new StringWriter();
                tf.transform(new DOMSource(doc), new StreamResult(w));
                Files.writeString(f, w.toString(), StandardCharsets.UTF_8);
                changed++;
            }
        }
        // pass 2: @macro/name references, anywhere (values, layouts, drawables, colors ...)
        if (!macros.isEmpty()) {
            // Names may contain letters, digits, underscores and dots. Anything after those
            // characters ends the match.
            Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
            for (Path f : allFiles) {
                String text = Files.readString(f, StandardCharsets.UTF_8);
                if (!text.contains("@macro/")) continue;
                // macros may point at other macros
                for (int round = 0; round < 5 && text.contains("@macro/"); round++) {
                    // Each round replaces every reference once. Because a macro's text may itself
                    // hold references, up to five rounds run, and any reference left after that is
                    // written unchanged.
                    Matcher m = ref.matcher(text);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) {
                        String v = macros.get(m.group(1));
                        // An unresolved name aborts the whole run with the file path. Files
                        // already rewritten stay rewritten.
                        if (v == null) throw new IOException(f + ": unknown macro " + m.group(1));
                        // quoteReplacement keeps a dollar sign or backslash in the macro text
                        // literal instead of treating it as a group reference.
                        m.appendReplacement(sb, Matcher.quoteReplacement(v));
                    }
                    m.appendTail(sb);
                    text = sb.toString();
                }
                Files.writeString(f, text, StandardCharsets.UTF_8);
                // A file written in both passes adds two to the count.
                changed++;
            }
        }
        System.out.println("AarResFix: " + changed + " files rewritten, " + macros.size() + " macros inlined");
    }
}
