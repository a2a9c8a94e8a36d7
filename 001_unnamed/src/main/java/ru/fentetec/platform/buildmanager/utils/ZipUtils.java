/*
 * Copies a collection of files into an existing zip or jar archive by opening the archive as a zip
 * file system through a "jar:" URI. Each entry name is the file's path with the prefix directory
 * and a separator removed. Any missing parent directories are created inside the archive before
 * the copy. Errors are logged and rethrown, and the file system is closed in every case; the zip
 * provider writes the changes out at that point.
 */
package ru.fentetec.platform.buildmanager.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ZipUtils {

    static private Logger logger = Logger.getLogger(ZipUtils.class);

    private ZipUtils(){}

    public static void addFilesToZip(File modelJar, Collection<File> relocatableFiles, String prefix) throws IOException {

         URI zipDisk = URI.create("jar:" + modelJar.toURI().toString());

         Map<String, String> zipProperties = new HashMap<String, String>();

         File sourceDir = new File(prefix);
         FileSystem zipfs = null;
         try {
             zipfs = FileSystems.newFileSystem(zipDisk, zipProperties);
             for (File file : relocatableFiles) {
                 // Example: prefix "build" and file build/com/a/A.class give entry com/a/A.class;
                 // every occurrence of the prefix plus separator is removed, not only a leading
                 // one.
                 Path zipEntry = zipfs.getPath(StringUtils.remove(file.getPath(), sourceDir.getPath() + File.separator));
                 Path addNewFile = Paths.get(file.getAbsolutePath());

                 if (zipEntry.getParent() != null && !Files.exists(zipEntry.getParent())) {
                     Files.createDirectories(zipEntry.getParent());
                 }
                 Files.copy(addNewFile, zipEntry, StandardCopyOption.REPLACE_EXISTING);
             }
         }catch(Exception e){
             logger.error(e.getMessage(), e);
             throw e;
         }
         finally {
             try {
                 zipfs.close();
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
    }
}
