/*
 * The build step puts each AAR's jars into the class folders and copies its resources out. It then
 * builds a single aapt command over the app's resources followed by the libraries'. Main AARs are
 * taken in name order and contribute both classes and resources, with their manifest package added
 * to the extra packages. Test AARs contribute only classes to test-classes, and they are skipped
 * when a main AAR has the same file name. A non-zero aapt exit stops the build with the full
 * command in the message.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): merges each AAR's classes into the
 * class folders, gathers their res/ folders, and runs Debian's aapt to write R for the app and the
 * libraries and the resource APK that Robolectric reads. Also makes the device root the tests run in.
 * Usage: java tools/Aars.java BASEDIR TARGET FRAMEWORK_RES_APK
 */
public class Aars {
    public static void main(String[] args) throws Exception {
        File base = new File(args[0]);
        File target = new File(args[1]);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        Set<String> mainNames = new LinkedHashSet<>();
        // listAars sorts by name. That fixes the order of the -S folders and decides which AAR's
        // copy of a class file survives, since a later one overwrites an earlier one.
        File[] main = listAars(new File(target, "aar/main"));
        for (File aar : main) {
            mainNames.add(aar.getName());
            unpack(aar, new File(target, "classes"), new File(target, "aar-res/" + aar.getName()), resDirs, packages);
        }
        for (File aar : listAars(new File(target, "aar/test"))) {
            if (!mainNames.contains(aar.getName())) {
                // The null arguments are never touched, because a null resOut skips the res branch
                // and hasRes stays false.
                unpack(aar, new File(target, "test-classes"), null, null, null);
            }
        }
        new File(target, "device").mkdirs();
        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        List<String> cmd = new ArrayList<>();
        cmd.add("aapt");
        cmd.add("package");
        cmd.add("-f");
        cmd.add("-m");
        // Without this flag, aapt rejects a resource that a later -S folder adds when the folders
        // before it lack it.
        cmd.add("--auto-add-overlay");
        cmd.add("-M");
        cmd.add(new File(base, "src/main/AndroidManifest.xml").getPath());
        cmd.add("-I");
        cmd.add(args[2]);
        cmd.add("-S");
        cmd.add(new File(base, "src/main/res").getPath());
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.add("--extra-packages");
        // When no AAR has resources, this argument is an empty string.
        cmd.add(String.join(":", packages));
        cmd.add("-J");
        cmd.add(rDir.getPath());
        cmd.add("-F");
        cmd.add(new File(target, "resources.ap_").getPath());
        Process process = new ProcessBuilder(cmd).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + cmd);
        }
    }

    private static File[] listAars(File dir) {
        // listFiles gives null for a missing folder, so an absent aar/test folder just yields
        // nothing.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".aar"));
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    private static void unpack(File aar, File classes, File resOut, List<String> resDirs, Set<String> packages)
            throws IOException {
        boolean hasRes = false;
        // If the AAR has no manifest, the regex finds nothing, so its res folder is still added
        // but no package is added for it.
        String manifest = "";
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        mergeJar(in, classes);
                    }
                } else if (resOut != null && name.startsWith("res/")) {
                    File out = new File(resOut, name);
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    hasRes = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
        }
        if (hasRes) {
            // Entries keep their "res/" prefix when copied, so the folder to pass to aapt is
            // resOut/res.
            resDirs.add(new File(resOut, "res").getPath());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
    }

    private static void mergeJar(InputStream jar, File classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        ZipEntry entry;
        while ((entry = zin.getNextEntry()) != null) {
            // META-INF entries of every jar are left out of the merged class folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            File out = new File(classes, entry.getName());
            out.getParentFile().mkdirs();
            // Files.copy reads the ZipInputStream only up to the end of the current entry, so the
            // loop can go on to the next one.
            Files.copy(zin, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
