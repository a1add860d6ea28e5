/*
 * One shared instance unpacks a zip into a folder and reads a whole file as UTF-8 text. unzip
 * streams each entry through one 8 KB buffer, so memory use does not grow with entry size.
 */
package zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files and reads text files.
 */
public final class ZipUtils {
    private static final ZipUtils INSTANCE = new ZipUtils();

    private ZipUtils() {
    }

    public static ZipUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Extracts every file of the zip into dir, keeping the paths inside the zip.
     */
    public void unzip(String dir, File zipFile) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            String base = new File(dir).getCanonicalPath();
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(dir, entry.getName());
                String outPath = out.getCanonicalPath();
                // Canonical paths resolve .. and links; comparing against base plus a separator
                // also rejects a sibling such as /data/app2 when dir is /data/app.
                if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry is outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An entry's file can come before, or without, an entry for its folder.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int read;
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((read = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * The whole file is held in memory; malformed UTF-8 bytes become replacement characters
     * instead of raising an error.
     */
    public String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
