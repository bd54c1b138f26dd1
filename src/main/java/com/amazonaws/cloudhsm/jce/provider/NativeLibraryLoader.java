/*
 * Extracts the platform's JNI library from the "native" classpath folder into a new temporary
 * directory and loads it into the JVM. loadLibrary runs every step under the class lock: it makes
 * the directory, picks the file name from os.name, copies the resource bytes in, makes the file
 * and directory read-only, calls System.load, and only then sets the loaded flag. Once a load
 * succeeds, later calls do nothing. A missing resource, a failed copy or a directory that cannot
 * be made writable raises InternalException.
 */
package com.amazonaws.cloudhsm.jce.provider;

import com.amazonaws.cloudhsm.jce.jni.exception.InternalException;
import com.amazonaws.cloudhsm.jce.jni.exception.InternalExceptionCause;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

class NativeLibraryLoader {
    /**
     * Set only after System.load returns, so a failed load leaves it false and the next call
     * starts again in a new temporary directory.
     */
    private static volatile boolean jniLoaded = false;
    private static String jceLibraryFileName;

    private static final String WINDOWS = "Windows";
    private static final String NATIVE_FOLDER = "native";
    private static final String LINUX_LIBRARY_FILENAME = "libcloudhsm_jce.so";
    private static final String WINDOWS_LIBRARY_FILENAME = "cloudhsm_jce.dll";
    private static final String CLOUDHSM_TEMPORARY_DIRECTORY = "CloudHsmNativeLibraryTemporaryDir";
    private static final int BYTE_CHUNKS = 10240;


    static synchronized void loadLibrary() throws IOException, UnsatisfiedLinkError {
        if (!isJniLibraryLoaded()) {
            File tempNativeLibraryDir = createTempDirectory(CLOUDHSM_TEMPORARY_DIRECTORY);
            File tempNativeLibraryFile = new File(tempNativeLibraryDir, getJceLibraryResourceFileName());

            tempNativeLibraryFile.createNewFile();
            // File.deleteOnExit deletes in reverse order of registration, and the directory was
            // registered first in createTempDirectory, so the file is removed before its
            // directory.
            tempNativeLibraryFile.deleteOnExit();

            try (InputStream nativeLibrary = getJceLibraryResourceFile()) {
                copyStreamToFile(nativeLibrary, tempNativeLibraryFile);
            }

            // Both stay read-only while System.load runs; only the directory is made writable
            // again afterwards.
            tempNativeLibraryFile.setReadOnly();
            tempNativeLibraryDir.setReadOnly();

            System.load(tempNativeLibraryFile.getAbsolutePath());
            // writable again, so that the library file and then the directory can be deleted on exit
            tempNativeLibraryDir.setWritable(true, true);
            setJniLoaded(true);
        }
    }

    static synchronized boolean isJniLibraryLoaded() {
        return jniLoaded;
    }

    private static synchronized void setJniLoaded(boolean jniLoadedValue) {
        jniLoaded = jniLoadedValue;
    }

    private static String getJceLibraryResourceFileName() {
        String osName = System.getProperty("os.name");
        // Only names starting with "Windows" get the DLL; every other OS gets the .so name.
        if (osName.startsWith(WINDOWS)) {
            return WINDOWS_LIBRARY_FILENAME;
        }
        return LINUX_LIBRARY_FILENAME;
    }

    private static File createTempDirectory(String prefix) throws IOException {
        Path tempDirPath = Files.createTempDirectory(prefix);
        File generatedDir = new File(tempDirPath.toString());

        // The directory is only removed on exit if it is empty by then, i.e. after the
        // library file inside it has been deleted.
        generatedDir.deleteOnExit();

        // Throws only when the directory is neither writable nor able to be made writable by its
        // owner.
        if (!Files.isWritable(generatedDir.toPath()) && !generatedDir.setWritable(true, true)) {
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR,
                    MessageFormat.format(ErrorMessages.UNABLE_TO_SET_PERMISSION.getMessage(), tempDirPath));
        }
        return generatedDir;
    }

    private static InputStream getJceLibraryResourceFile() {
        // The leading slash makes the lookup absolute from the classpath root, e.g.
        // "/native/libcloudhsm_jce.so" on Linux.
        String resourcePath = "/" + NATIVE_FOLDER + "/" + getJceLibraryResourceFileName();

        InputStream resource = NativeLibraryLoader.class.getResourceAsStream(resourcePath);

        if (resource == null) {
            String errorMessage =
                    MessageFormat.format(ErrorMessages.PROVIDER_RESOURCE_NOT_FOUND.getMessage(), resourcePath);
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, errorMessage);
        }

        return resource;
    }

    private static void copyStreamToFile(InputStream sourceStream, File destinationFile) {
        try (FileOutputStream outputStream = new FileOutputStream(destinationFile)) {
            byte[] bytes = new byte[BYTE_CHUNKS];
            while (sourceStream.available() > 0) {
                int bytesRead = sourceStream.read(bytes);
                // Writes only bytesRead bytes of the buffer, so a final read of 300 bytes writes
                // 300, not 10240.
                outputStream.write(bytes, 0, bytesRead);
            }
            // Not closing stream explicitly, try-with-resource will handle that.
        } catch (IOException ex) {
            String errorMessage =
                    MessageFormat.format(ErrorMessages.PROVIDER_ERROR_COPYING_NATIVE_FILE.getMessage(),
                            ex.toString());
            // The IOException text goes into the message and the exception itself is kept as the
            // cause.
            throw new InternalException(InternalExceptionCause.INTERNAL_ERROR, errorMessage, ex);
        }
    }
}
