import com.codename1.ui.util.EditableResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the app's language files from the readable sources beside this file:
 *
 *   solver/strings*.txt              ("key=text" a line)      -> src/main/resources/strings*.xml
 *   ui/SolverLocalization_<code>.txt ("English|||text" a line) -> src/main/resources/lang.res,
 *                                      L10N bundle "SolverLocalization", one locale per code
 *
 * The XML files are written in plain ASCII (every other character as a numeric character
 * reference) because Localizer reads them with the platform's default charset. In the .txt
 * sources a line starting with # is a comment and "\n" stands for a line break.
 *
 * Run from the project root with designer_1.jar, the jar inside Codename One's designer artifact
 * (com.codenameone:codenameone-designer:7.0.220, classifier jar-with-dependencies), which holds
 * EditableResources:
 *   unzip -o -j ~/.m2/repository/com/codenameone/codenameone-designer/7.0.220/codenameone-designer-7.0.220-jar-with-dependencies.jar designer_1.jar -d /tmp
 *   java -Djava.awt.headless=true -cp /tmp/designer_1.jar src/main/l10n/MakeL10n.java
 */
public class MakeL10n {

    public static void main(String[] args) throws Exception {
        File base = new File("src/main/l10n");
        File out = new File("src/main/resources");

        // Files are handled in name order, so each run writes and reports them in the same order.
        for (File f : sorted(new File(base, "solver"))) {
            Map<String, String> texts = read(f, "=");
            String name = f.getName().replace(".txt", ".xml");
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            sb.append("  <!-- made by src/main/l10n/MakeL10n.java from src/main/l10n/solver/")
              .append(f.getName()).append("; edit that file, not this one -->\n");
            // read returns a LinkedHashMap, so the XML keeps the order of the source lines.
            for (Map.Entry<String, String> e : texts.entrySet()) {
                sb.append("  <string name=\"").append(e.getKey()).append("\">")
                  .append(xml(e.getValue())).append("</string>\n");
            }
            sb.append("</resources>\n");
            // US-ASCII loses nothing here, because xml() has already turned every character
            // outside 32..126 into a reference.
            Files.write(new File(out, name).toPath(), sb.toString().getBytes(StandardCharsets.US_ASCII));
            System.out.println(name + ": " + texts.size() + " texts");
        }

        Hashtable<String, Hashtable<String, String>> bundle = new Hashtable<>();
        for (File f : sorted(new File(base, "ui"))) {
            // For example, "SolverLocalization_de.txt" gives the code "de".
            String code = f.getName().replace("SolverLocalization_", "").replace(".txt", "");
            // setL10N takes Hashtables, so each locale's map is copied into one.
            bundle.put(code, new Hashtable<>(read(f, "|||")));
            System.out.println("lang.res SolverLocalization/" + code + ": " + bundle.get(code).size() + " texts");
        }
        EditableResources res = new EditableResources();
        res.setL10N("SolverLocalization", bundle);
        // All locales go into one lang.res, which is overwritten on each run.
        try (OutputStream os = new FileOutputStream(new File(out, "lang.res"))) {
            res.save(os);
        }
    }

    private static File[] sorted(File dir) {
        // The directory must exist: listFiles returns null otherwise, and the sort then throws.
        File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
        java.util.Arrays.sort(files);
        return files;
    }

    private static Map<String, String> read(File f, String sep) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Only the first separator splits the line; later ones stay in the text. For example,
            // "a=b=c" gives key "a" and text "b=c".
            int i = line.indexOf(sep);
            if (i < 0) throw new IllegalArgumentException(f + ": no " + sep + " in: " + line);
            // Keys also turn "\n" into a line break, so a text that spans lines can be its own key
            // in the "English|||text" files.
            String key = line.substring(0, i).replace("\\n", "\n");
            // A repeated key stops the build instead of letting the later line win silently.
            if (m.put(key, line.substring(i + sep.length()).replace("\\n", "\n")) != null) {
                throw new IllegalArgumentException(f + ": twice: " + key);
            }
        }
        return m;
    }

    private static String xml(String s) {
        StringBuilder sb = new StringBuilder();
        // Working by code point makes a character beyond U+FFFF one reference, such as &#128512;
        // for U+1F600, rather than two surrogate halves.
        s.codePoints().forEach(c -> {
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c < 32 || c > 126) sb.append("&#").append(c).append(';');
            else sb.append((char) c);
        });
        return sb.toString();
    }
}
