/*
 * Each .aar in the folder, taken in name order, is opened once: its jars are unpacked straight
 * into the class output, and its R.txt and manifest package are kept. rClassBody turns the R.txt
 * into neutral lines through id(), which keeps the static maps below across all AARs, so ids
 * depend on the AAR order and on each R.txt's line order. Lines from AARs with the same package
 * are joined, and writeR makes one R.java for each package. aapt runs last, writing the app's own
 * R into the same generated source folder.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by Maven with `java`): puts each AAR's classes.jar and libs/*.jar into the class output,
 * writes an R class for each AAR from its R.txt and manifest package (ids unique across them), and runs
 * Debian's aapt on the app's manifest, res/ and assets/ to make the app's R and the resource apk.
 * Arguments: aar folder, class output folder, generated source folder, resource apk path.
 */
public class UnpackAars {
    /**
     * Key "type/name" to its assigned id, so a name asked for again gets the same id from any AAR.
     */
    static Map<String, Integer> ids = new HashMap<>();
    /**
     * Last entry number handed out per type, starting at 1.
     */
    static Map<String, Integer> typeCounts = new HashMap<>();
    /**
     * Types in order of first use; a type's index here picks its id block.
     */
    static List<String> types = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]), classes = Paths.get(args[1]), gen = Paths.get(args[2]);
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        Map<String, StringBuilder> rFiles = new TreeMap<>();
        // The folder must exist: listFiles gives null otherwise and the sort below fails.
        File[] list = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles has no set order, so sorting keeps the id numbering the same from one build to
        // the next.
        Arrays.sort(list);
        for (File aar : list) {
            String pkg = null;
            List<String> rTxt = new ArrayList<>();
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String name = e.getName();
                    // Class files go in flat; when two AARs hold the same path, the later one in
                    // name order overwrites the earlier.
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (name.equals("R.txt")) {
                        rTxt = new BufferedReader(new InputStreamReader(zip.getInputStream(e))).lines().toList();
                    } else if (name.equals("AndroidManifest.xml")) {
                        String manifest = new String(zip.getInputStream(e).readAllBytes());
                        // Only the first package attribute found in the manifest text is used.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            // An AAR with no package or no R.txt still gets its classes unpacked but no R class.
            if (pkg != null && !rTxt.isEmpty()) {
                // AARs sharing a package add to one builder, so they end up in a single R.java.
                rFiles.computeIfAbsent(pkg, k -> new StringBuilder()).append(rClassBody(rTxt));
            }
        }
        for (Map.Entry<String, StringBuilder> r : rFiles.entrySet()) {
            writeR(gen, r.getKey(), r.getValue().toString());
        }
        // The library R files have to be in place first, because aapt writes into the same folder.
        aapt(gen, args[3]);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Every jar has this manifest, so it is skipped and none of them overwrites the
            // others.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            // Copies from the jar stream only up to the end of the current entry, then the loop
            // moves on to the next one.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** One id per type and name, shared by every AAR that names it, as a merged R would have it. */
    static int id(String type, String name) {
        return ids.computeIfAbsent(type + "/" + name, k -> {
            if (!types.contains(type)) types.add(type);
            int entry = typeCounts.merge(type, 1, Integer::sum);
            // Example: the first type ever seen has index 0 and its first name gets entry 1, so
            // 0x7f000000 | (0x40 << 16) | 1 = 0x7f400001; the first name of the second type
            // becomes 0x7f410001.
            return 0x7f000000 | ((0x40 + types.indexOf(type)) << 16) | entry;
        });
    }

    /** Maps an R.txt into lines "type name value", attribute references in styleables renumbered. */
    static String rClassBody(List<String> rTxt) {
        // The first pass maps each attr's old value to its name, so the styleable arrays can be
        // renumbered in the second pass.
        Map<String, String> attrNames = new HashMap<>();
        for (String line : rTxt) {
            // The limit of 4 keeps the brace list of an int[] line whole in p[3].
            String[] p = line.split(" ", 4);
            // Old values are lowercased here and when looked up, so 0x7F010001 and 0x7f010001
            // match.
            if (p.length == 4 && p[1].equals("attr")) attrNames.put(p[3].toLowerCase(), p[2]);
        }
        StringBuilder out = new StringBuilder();
        for (String line : rTxt) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            String value;
            if (p[0].equals("int[]")) {
                StringBuilder v = new StringBuilder("{");
                // Example: "{ 0x7f010001, 0x1 }" gives the refs "0x7f010001" and "0x1"; the first
                // becomes its attr's new id and the second stays as it is, giving "{ 0x7f410001,
                // 0x1 }".
                for (String ref : p[3].replaceAll("[{}]", "").trim().split("\\s*,\\s*")) {
                    if (ref.isEmpty()) continue;
                    String attr = attrNames.get(ref.toLowerCase());
                    // Only the first element is written after a plain space; every later one
                    // follows ", ".
                    v.append(v.length() > 1 ? ", " : " ").append(attr != null ? "0x" + Integer.toHexString(id("attr", attr)) : ref);
                }
                value = v.append(" }").toString();
            } else if (p[1].equals("styleable")) {
                // A plain styleable int is an index into its array, not an id, so it keeps the
                // value from R.txt.
                value = p[3];
            } else {
                value = "0x" + Integer.toHexString(id(p[1], p[2]));
            }
            // The kind is moved to the front so writeR can group fields by it; the Java type comes
            // next.
            out.append(p[1]).append(' ').append(p[0]).append(' ').append(p[2]).append(' ').append(value).append('\n');
        }
        return out.toString();
    }

    static void writeR(Path gen, String pkg, String lines) throws IOException {
        // TreeMaps sort both the nested classes and their fields by name; a name repeated inside
        // one package keeps the last line seen.
        Map<String, Map<String, String>> byType = new TreeMap<>();
        for (String line : lines.split("\n")) {
            String[] p = line.split(" ", 4);
            byType.computeIfAbsent(p[0], k -> new TreeMap<>()).put(p[2], "public static " + p[1] + " " + p[2] + " = " + p[3] + ";");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String>> type : byType.entrySet()) {
            src.append("    public static final class ").append(type.getKey()).append(" {\n");
            for (String field : type.getValue().values()) src.append("        ").append(field).append('\n');
            src.append("    }\n");
        }
        // The path follows the package, so a.b gives a/b/R.java under the generated folder.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.append("}\n").toString());
    }

    static void aapt(Path gen, String apk) throws Exception {
        // The manifest, res and framework paths are relative to the working directory or fixed, so
        // the build has to run from the project root.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", gen.toString(),
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk));
        // The assets folder is optional, and -A is added only when it exists.
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt fails the whole build step, and the message lists the command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }
}
