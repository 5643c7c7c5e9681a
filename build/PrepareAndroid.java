/*
 * Build step (run by Maven in generate-sources): unpacks the AARs that the dependency plugin
 * listed, puts their classes on the compile or test class path, runs Debian's aapt to make R and
 * the resource package, and writes the test_config.properties that Robolectric reads.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PrepareAndroid {

    /**
     * Passed to aapt with -I, so the app's resources can refer to the platform's own resources and
     * ids without packaging them.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // The project folder comes from the first argument, or the working folder when none is
        // given; making it absolute keeps the paths handed to aapt and written into the properties
        // file usable from any working folder.
        Path base = Path.of(args.length > 0 ? args[0] : ".").toAbsolutePath();
        Path target = base.resolve("target");
        // A missing list file yields an empty list, so a build with no AARs still runs aapt on the
        // app's own resources.
        List<String> compile = readList(target.resolve("aars-compile.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));

        // The app's own manifest and res folder come first, and each main AAR's res folder is
        // appended later with a further -S; --auto-add-overlay lets those later folders add new
        // resources, not only override existing ones.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        // Insertion order is kept, and a package named by two AARs is passed to aapt once.
        Set<String> packages = new LinkedHashSet<>();
        int index = 0;
        // Only AARs named in the test list are handled. One counts as main when the compile list
        // names it too: its classes then go to target/classes and its resources to aapt. Any other
        // AAR only adds classes to target/test-classes.
        for (String aar : test) {
            boolean main = compile.contains(aar);
            // The running index keeps two AARs with the same file name apart, e.g.
            // target/aars/0-core.aar and target/aars/3-core.aar.
            Path dir = target.resolve("aars").resolve(index++ + "-" + new File(aar).getName());
            unzip(Path.of(aar), dir);
            Path classes = target.resolve(main ? "classes" : "test-classes");
            for (Path jar : jars(dir)) unzip(jar, classes);
            Path res = dir.resolve("res");
            if (main && Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // A non-empty R.txt marks a library with resources of its own; the first package="..."
            // in its manifest is collected so that aapt also writes an R class under that package.
            if (main && Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path ap = target.resolve("resources.ap_");
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            // Packages are joined with colons, e.g. "a.b:c.d".
            command.add(String.join(":", packages));
        }
        command.addAll(List.of("-J", rDir.toString(), "-F", ap.toString()));
        // inheritIO sends aapt's output to the build log; a non-zero exit stops the build before
        // the properties file is written.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Points the tests at the resource package just built and at the app manifest as it
        // stands, and sets the package that R lives in.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + ap + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=br.com.prirorex.nsgames\n");
    }

    /**
     * Splits the trimmed file on the platform path separator (':' on Linux, ';' on Windows) and
     * drops empty pieces.
     */
    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (Files.exists(file))
            for (String s : Files.readString(file).trim().split(File.pathSeparator))
                if (!s.isEmpty()) list.add(s);
        return list;
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> list = new ArrayList<>();
        // classes.jar comes first, then the jars in libs in the order Files.list returns them.
        if (Files.exists(dir.resolve("classes.jar"))) list.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs))
            try (var s = Files.list(libs)) {
                s.filter(f -> f.toString().endsWith(".jar")).forEach(list::add);
            }
        return list;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipFile zf = new ZipFile(zip.toFile())) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                // Each entry is resolved under dir and normalized. An entry whose path would leave
                // dir, such as "../x", is skipped, as is everything under META-INF/.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for each file because a zip need not hold entries
                    // for its directories.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        // REPLACE_EXISTING lets a rerun of the build, or a later jar, overwrite
                        // files already unpacked.
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
