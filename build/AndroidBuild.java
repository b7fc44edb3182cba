// The Android part of the Maven build, run by exec-maven-plugin at generate-sources as
// `java build/AndroidBuild.java <basedir> <build dir> <aapt> <framework-res.apk>`.
// Its outputs are written only when they change, so that two builds in one folder do not trip each other.
// 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/<scope>/: their classes.jar and libs/*.jar go
//    into target/classes (test scope: target/test-classes), their res/ into target/aar-res/<name>/ with the few text
//    rewrites that Debian's aapt 1 needs.
// 2. Links src/main/res with every library's res by aapt: the app's R.java, the resources file and R.txt.
// 3. Writes each library's R.java (its R.txt names, with the ids of the linked table), and the test config that
//    Robolectric reads to find the manifest and the resources.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * Absolute project and build directories, set once at the start of main; every output path
     * below is resolved from them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String aapt = args[2], framework = args[3];
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resOut = target.resolve("aar-res"), gen = target.resolve("generated-sources/r"), symbols = target.resolve("r-txt");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // The scratch directory lives inside target, so the moves in update stay on one file
        // system, where ATOMIC_MOVE can work. A fresh name per run keeps two concurrent builds
        // apart.
        Path tmp = Files.createTempDirectory(target, "aapt");

        // 1. unpack
        List<String[]> libs = new ArrayList<>(); // {package, R.txt}
        List<Path> libRes = new ArrayList<>();
        Path aars = target.resolve("aar");
        if (Files.isDirectory(aars)) {
            List<Path> all;
            try (Stream<Path> s = Files.walk(aars)) {
                // Sorting fixes the order of the -S arguments and of libs, so identical inputs
                // give identical aapt output and update leaves the files alone.
                all = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : all) {
                // Scope comes from the parent folder's name: only an AAR whose folder is named
                // "test" counts as test scope.
                boolean test = aar.getParent().getFileName().toString().equals("test");
                Path dest = test ? testClasses : classes;
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                String pkg = null, rtxt = null;
                Path res = resOut.resolve(name), stamp = resOut.resolve(name + ".txt");
                // The stamp marks an AAR as already unpacked. Its first line is the package, or
                // empty when the manifest package or R.txt was missing, and the rest is the R.txt
                // text. A stamped AAR's jars are not unpacked again.
                if (Files.exists(stamp)) {
                    // The limit of 2 keeps the newlines of R.txt inside f[1]. Every stamp holds at
                    // least one newline, so f always has two elements.
                    String[] f = Files.readString(stamp).split("\n", 2);
                    if (Files.isDirectory(res)) libRes.add(res);
                    if (!test && !f[0].isEmpty()) libs.add(new String[]{f[0], f[1]});
                    continue;
                }
                // Clears any resources left by an earlier run that stopped before writing its
                // stamp.
                deleteTree(res);
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) { unjar(in, dest); }
                        } else if (n.equals("AndroidManifest.xml")) {
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip, e));
                            if (m.find()) pkg = m.group(1);
                        } else if (n.equals("R.txt")) {
                            rtxt = read(zip, e);
                        } else if (n.startsWith("res/") && !test) {
                            Path out = res.resolve(n.substring(4));
                            Files.createDirectories(out.getParent());
                            byte[] data;
                            try (InputStream in = zip.getInputStream(e)) { data = in.readAllBytes(); }
                            // Only XML is rewritten. Images and other files are copied byte for
                            // byte.
                            if (n.endsWith(".xml")) data = fixLibraryXml(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                            Files.write(out, data);
                        }
                    }
                }
                if (Files.isDirectory(res)) libRes.add(res);
                if (pkg != null && rtxt != null && !test) libs.add(new String[]{pkg, rtxt});
                Files.createDirectories(resOut);
                // The stamp is written last, so an unpack that fails midway leaves no stamp and is
                // redone on the next run.
                Files.writeString(stamp, (pkg == null || rtxt == null ? "" : pkg) + "\n" + (rtxt == null ? "" : rtxt));
            }
        }

        // 2. aapt
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        // One -S per library resource folder, in the sorted order of the AAR paths.
        for (Path r : libRes) { cmd.add("-S"); cmd.add(r.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The -J option writes R.java under its package path in tmp, -F the resource package, and
        // --output-text-symbols writes R.txt into tmp.
        cmd.addAll(List.of("-J", tmp.toString(), "-F", tmp.resolve("resources.ap_").toString(),
                "--output-text-symbols", tmp.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failed link throws before any output in target is replaced.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Each output is replaced only when its bytes differ, so unchanged files keep their
        // timestamps.
        update(tmp.resolve("R.txt"), symbols.resolve("R.txt"));
        update(tmp.resolve("com/obtedor/alibabafood/R.java"), gen.resolve("com/obtedor/alibabafood/R.java"));
        update(tmp.resolve("resources.ap_"), target.resolve("resources.ap_"));

        // 3. library R classes from the app's linked ids
        Map<String, String> ids = new HashMap<>();
        // A line such as "int string app_name 0x7f0b0001" maps key "string app_name" to "int
        // 0x7f0b0001". The limit of 4 keeps a styleable array such as "{ 0x1, 0x2 }" whole in
        // f[3].
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        // Seeding the app's package stops a library from overwriting the app's R.java. Because add
        // returns false on a repeat, the first library with a given package wins.
        Set<String> done = new HashSet<>(Set.of("com.obtedor.alibabafood"));
        for (String[] lib : libs) {
            if (!done.add(lib[0])) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : lib[1].split("\n")) {
                // The trim removes a trailing carriage return, so R.txt files with Windows line
                // ends still split into four fields.
                String[] f = line.trim().split(" ", 4);
                if (f.length < 4) continue;
                String known = ids.get(f[1] + " " + f[2]);
                String type = f[0], value = f[3];
                if (known == null) continue; // not in the linked table
                // The library's own id is discarded in favour of the linked one: known "int
                // 0x7f0b0001" gives "0x7f0b0001".
                value = known.substring(known.indexOf(' ') + 1);
                // The TreeMap orders the nested classes alphabetically. Fields keep their R.txt
                // order.
                types.computeIfAbsent(f[1], k -> new StringBuilder())
                        .append("    public static ").append(type.equals("int[]") ? "int[]" : "int").append(' ').append(f[2])
                        .append(" = ").append(value).append(";\n");
            }
            // The fields are static but not final, so they are not compile-time constants and
            // library code reads them at run time.
            StringBuilder src = new StringBuilder("package " + lib[0] + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> src.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
            src.append("}\n");
            // Every library reuses one scratch name. update either moves or deletes it each time,
            // so the name is free again for the next library.
            Path out = gen.resolve(lib[0].replace('.', '/')).resolve("R.java"), next = tmp.resolve("lib-R.java");
            Files.writeString(next, src);
            update(next, out);
        }

        Path config = tmp.resolve("test_config.properties");
        // Absolute paths, so Robolectric finds the manifest and resource package from any working
        // directory.
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.obtedor.alibabafood\n");
        update(config, testClasses.resolve("com/android/tools/test_config.properties"));
        // Reached only on success, because an earlier exception skips the cleanup.
        deleteTree(tmp);
    }

    /** Moves a new output over the old one, atomically and only when its content changed. */
    static void update(Path next, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        // Both files are read whole into memory for the comparison.
        if (Files.exists(out) && Arrays.equals(Files.readAllBytes(out), Files.readAllBytes(next))) {
            Files.delete(next);
            return;
        }
        Files.move(next, out, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The rewrites that let aapt 1 link newer library resources. */
    static String fixLibraryXml(String name, String xml) {
        if (name.startsWith("res/values")) {
            // In values files the format attribute is dropped from declarations of android:
            // attributes, in either attribute order. For example, <attr format="color"
            // name="android:textColor" becomes <attr name="android:textColor". A self-closing <id
            // name="x"/> becomes <item type="id" name="x"/>.
            xml = xml.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                     .replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"")
                     .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        }
        // In layouts every "@id/ reference becomes "@+id/, which declares the id where it is used.
        if (name.startsWith("res/layout")) xml = xml.replace("\"@id/", "\"@+id/");
        return xml;
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        // The ZipInputStream is not closed here. The caller owns and closes the underlying stream.
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF entries are skipped, so manifests and signatures from several jars do not
            // collide in the classes folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path out = dest.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copies the current entry only, up to its end, and overwrites a class of the same
            // name from an earlier jar.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String read(ZipFile zip, ZipEntry e) throws IOException {
        try (InputStream in = zip.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parents. A missing directory is a
            // no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
