/*
 * Generates build inputs in one pass of main, which uses the static helpers in order: copySources
 * mirrors the sources, deleteTree clears output folders, unzip and jars pull classes out of each
 * AAR, and fixRes patches an AAR's resources once, at its first unpack. Lists of resource folders
 * and library packages are gathered while walking the AARs and then become aapt arguments. Any
 * failing step throws, which stops the build.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (java tools/AarTool.java BASEDIR "EXCLUDES").
 * 1. copies src/main/java to target/src, less the pom's exclude list;
 * 2. unpacks every AAR of target/aars.txt: its classes.jar and libs/*.jar into target/classes, its res/ for aapt;
 * 3. runs Debian's aapt over src/main/res and the AARs' res: R.java of the app and of each library, and
 *    target/resources.ap_;
 * 4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
 */
public class AarTool {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        // Excludes are whitespace-separated paths relative to src/main/java with '/' separators,
        // e.g. "a/b/C.java".
        Set<String> excludes = new HashSet<>(Arrays.asList(args.length > 1 ? args[1].trim().split("\\s+") : new String[0]));
        Path target = base.resolve("target");
        copySources(base.resolve("src/main/java"), target.resolve("src"), excludes);

        // Fresh every build, so that no class of a file now excluded stays behind from an earlier one.
        deleteTree(target.resolve("classes"));
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = target.resolve("aar");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        String list = Files.readString(target.resolve("aars.txt")).trim();
        // aars.txt holds one line of AAR paths joined by the platform path separator; an empty
        // file means no AARs.
        for (String aar : list.isEmpty() ? new String[0] : list.split(File.pathSeparator)) {
            // E.g. "/repo/core-1.0.aar" gives the folder name "core-1.0".
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // An existing folder is reused as is, so fixRes runs only on the first unpack of each
            // AAR.
            if (!Files.exists(dir)) {
                unzip(Paths.get(aar), dir);
                fixRes(dir.resolve("res"));
            }
            // Runs every build, because target/classes was just deleted.
            for (Path jar : jars(dir)) unzip(jar, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            Path rtxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get their own R class through
            // --extra-packages; duplicate packages are added once.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                // androidx.cardview.R stands in src/main/java with its own ids
                if (m.find() && !m.group(1).equals("androidx.cardview") && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }

        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under package folders in -J, and -f overwrites earlier output.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        for (String res : resDirs) cmd.addAll(List.of("-S", res));
        // E.g. two libraries give "a.b:c.d".
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt fails the build step.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = Files.createDirectories(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=src/main/AndroidManifest.xml\n"
                + "android_resource_apk=target/resources.ap_\n"
                + "android_custom_package=com.pelvomex.officemessenger\n");
    }

    static void copySources(Path from, Path to, Set<String> excludes) throws IOException {
        // Clearing first keeps files that were deleted or newly excluded from lingering in
        // target/src.
        deleteTree(to);
        try (Stream<Path> files = Files.walk(from)) {
            // The stream's iterator is used as an Iterable so the checked IOException from copy
            // can leave the loop, which a lambda could not throw.
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Separators become '/', so exclude entries match on any platform.
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (excludes.contains(rel)) continue;
                Path dest = to.resolve(rel);
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    /** aapt v1 reads less than aapt2: rewrite what it rejects in the AARs' res (ids in values, formats on android: attrs, forward @id). */
    static void fixRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) {
                // The folder name carries qualifiers, e.g. values-v21 or layout-land, hence the
                // prefix checks.
                String dir = f.getParent().getFileName().toString(), text = Files.readString(f), fixed = text;
                if (dir.startsWith("values")) {
                    // E.g. <id name="x"/> becomes <item type="id" name="x"/>, and format is
                    // dropped from android: attrs in either attribute order.
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
                } else if (dir.startsWith("layout")) {
                    // "@id/foo" becomes "@+id/foo", so an id referenced before its definition is
                    // declared there.
                    fixed = fixed.replaceAll("\"@id/", "\"@+id/");
                }
                // Files are written only when a rewrite changed them.
                if (!fixed.equals(text)) Files.writeString(f, fixed);
            }
        }
    }

    /**
     * Collects classes.jar, if present, and every .jar directly inside libs.
     */
    static List<Path> jars(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) out.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(out::add); }
        return out;
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // && binds tighter than ||: skips folders, META-INF except META-INF/services, and
                // any module-info.class.
                if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") || n.endsWith("module-info.class")) continue;
                Path dest = to.resolve(n).normalize();
                // Entries whose normalized path would land outside the target folder are skipped.
                if (!dest.startsWith(to)) continue;
                Files.createDirectories(dest.getParent());
                // Overwrites, since several jars may hold the same path; the last one unpacked
                // wins.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        // A missing folder is a no-op.
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is empty by the
            // time it is deleted.
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
